/*
 * Drives the character manager end to end under Robolectric: a new sheet is filled in and saved
 * with back or Up, then read back through DndDatabase.loadCharacters into ContentIndex.entries and
 * reopened by list position. The sheetCtl field is shared by the helpers: openSheet and the first
 * test set it, subSheet pauses it while a sub-page runs, and leave resumes it, so a sheet must be
 * open before any sub-page is. Many checks first wait in classLine for the sheet's background
 * refresh to write the race/class line, because computed fields such as HP are only settled after
 * that refresh.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The character manager, started the way the Characters button starts it (the purchase gate
 * itself stays closed: these tests begin behind it).
 */
@RunWith(RobolectricTestRunner.class)
public class CharacterSheetActivityTest {
	private Application app;
	/**
	 * Set by setUp and replaced by tests that import their own classes; countRows reopens it and
	 * closes it again around each count.
	 */
	private DndDatabase db;
	/**
	 * The sheet that subSheet, leave and roundTrip act on; each openSheet call replaces it with a
	 * freshly built controller.
	 */
	private ActivityController<CharacterSheetActivity> sheetCtl;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// one race and one class for the suggestions, the race details and the hit die
		StartFlow.database("race", "{\"name\":\"Elf\",\"full_text\":\"<p>Graceful, 50% #1</p>\",\"reference\":\"SRD\"}");
		// Only the database from the second import is kept, yet the race suggestions below still
		// offer Elf, so rows from the first import stay readable.
		db = StartFlow.database("class", "{\"name\":\"Fighter\",\"hit_die\":\"d10\",\"full_text\":\"<p>Warrior</p>\",\"reference\":\"SRD\"}");
	}

	@Test
	public void createSaveReopenAndDeleteFromTheCharacterList() throws Exception {
		// Loads the stored characters into ContentIndex.entries before the list is built, so the
		// list shows characters rather than reference content.
		db.loadCharacters();
		ActivityController<ItemListActivity> list = Robolectric.buildActivity(ItemListActivity.class,
				new Intent(app, ItemListActivity.class).putExtra("addbtn", 1)).setup();
		list.get().findViewById(R.id.addbtn).performClick();
		// The sheet is built from the intent the add button started, so it opens as a new, unsaved
		// character.
		sheetCtl = Robolectric.buildActivity(CharacterSheetActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		CharacterSheetActivity sheet = sheetCtl.get();
		// A new character has nothing to delete, so its delete button starts out hidden.
		assertEquals(View.INVISIBLE, sheet.findViewById(R.id.buttonDelete).getVisibility());
		assertEquals(" Press Level Up to add a Class", classLine(sheet));
		assertEquals("Elf", ((AutoCompleteTextView) sheet.findViewById(R.id.editRace)).getAdapter().getItem(0));
		// The alignment field offers ten fixed suggestions, independent of the imported content.
		assertEquals(10, ((AutoCompleteTextView) sheet.findViewById(R.id.autoCompleteAllignment)).getAdapter().getCount());

		type(sheet, R.id.editCharactername, "Mialee");
		type(sheet, R.id.editRace, "Elf");
		type(sheet, R.id.editnotes, "Keeps a raven");
		// Back saves the typed fields as a new character row and finishes the sheet.
		sheet.onBackPressed();
		assertTrue(sheet.isFinishing());

		// back on the list, which reloads the characters; its row opens the stored sheet
		list.pause().resume();
		ListView rows = StartFlow.rows(list.get());
		assertEquals(1, rows.getAdapter().getCount());
		// Clicking row 0 starts the sheet on the stored character, which now shows its delete
		// button.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		sheetCtl = Robolectric.buildActivity(CharacterSheetActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		sheet = sheetCtl.get();
		assertEquals("Mialee", text(sheet, R.id.editCharactername));
		assertEquals("Keeps a raven", text(sheet, R.id.editnotes));
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.buttonDelete).getVisibility());
		sheet.findViewById(R.id.buttonOpenRace).performClick();
		assertEquals("Elf", text(ShadowDialog.getLatestDialog(), R.id.titleText));
		// loadData reads its data like a URL, so '%' and '#' arrive as %25 and %23
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("<html><head></head><body><p>Graceful, 50%25 %231</p></body></html>",
				shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1)).getLastLoadData().data);

		// turned, the sheet is built again on the same character; Up saves an update of its row
		sheet = sheetCtl.recreate().get();
		type(sheet, R.id.editPlayername, "Ann");
		shadowOf(sheet).clickMenuItem(android.R.id.home);
		db.loadCharacters();
		assertEquals(1, ContentIndex.entries.size());
		assertEquals("Ann", ContentIndex.entries.get(0).attributes.get("playername"));

		// delete asks first; "No" keeps the character
		sheet = openSheet(0);
		// The delete menu item and the delete button both ask for confirmation before removing
		// anything.
		shadowOf(sheet).clickMenuItem(R.id.delete);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, countRows("player_characters", null));
		sheet.findViewById(R.id.buttonDelete).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(sheet.isFinishing());
		// Counted in the database itself, not through ContentIndex, so the row is really gone.
		assertEquals(0, countRows("player_characters", null));
	}

	@Test
	public void modifiersHitPointsAndNextLevelFollowScoresAndClassLevels() throws Exception {
		// Scores used below: STR 15, DEX 9, CON 14, race Dwarf.
		int id = newCharacter("Tordek", "15", "9", "14");
		// Two class rows whose values 10 and 3 make up the level part of the HP total checked
		// below.
		db.insertClass(id, "Fighter", "-1", "1", "10");
		db.insertClass(id, "Wizard", "-1", "2", "3");
		CharacterSheetActivity sheet = openSheet(0);
		// Both modifiers fit (score - 10) / 2 rounded down: STR 15 gives 2.5 → 2, DEX 9 gives -0.5
		// → -1.
		assertEquals("2", text(sheet, R.id.editSTRmod));
		assertEquals("-1", text(sheet, R.id.editDEXmod));
		// 10 + 3 from the levels, and CON +2 for each of the 2 levels
		assertEquals("17", text(sheet, R.id.editHPscore));
		// With two levels in total, the next level is shown at 3000 XP.
		assertEquals("3000 XP", text(sheet, R.id.textViewXP));
		// More than one class row shows as Multiclass with the summed level, after the race.
		assertEquals("Dwarf Multiclass 2", classLine(sheet));

		// a new CON score counts once the field loses focus, and again through the refresh button
		sheet.findViewById(R.id.editCONscore).requestFocus();
		type(sheet, R.id.editCONscore, "16");
		sheet.findViewById(R.id.editnotes).requestFocus();
		// CON 16 gives +3, so HP becomes 10 + 3 + 3 × 2 = 19.
		assertEquals("3", text(sheet, R.id.editCONmod));
		assertEquals("19", text(sheet, R.id.editHPscore));
		// HP is cleared so that the refresh has to write 19 again for the check below to pass.
		type(sheet, R.id.editHPscore, "");
		// the refresh writes the class line on the main thread, the only one that may change a view
		Thread[] writer = new Thread[1];
		((TextView) sheet.findViewById(R.id.ClassLevel)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				writer[0] = Thread.currentThread();
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// refresh clears the class line before clicking, so this watcher always sees a new write.
		refresh(sheet, R.id.refreshHP);
		assertEquals(Looper.getMainLooper().getThread(), writer[0]);
		assertEquals("19", text(sheet, R.id.editHPscore));

		// The STR roll dialog adds the +2 modifier to the die, so its result text starts with " +
		// 2 = ".
		sheet.findViewById(R.id.btnRollSTR).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.textFinalResult).startsWith(" + 2 = "));
		shadowOf(sheet).clickMenuItem(R.id.rolldice);
		// The dice menu item starts RollDiceActivity; StartFlow.next checks that class.
		StartFlow.next(sheet, RollDiceActivity.class);
	}

	/**
	 * Each roundTrip fills a sub-page, leaves it, opens it again and checks it, so a check passes
	 * only on values saved when the page was left.
	 */
	@Test
	public void eachSubSheetSavesItsRowsWhenLeftOnAPhone() throws Exception {
		newCharacter("Lidda", "10", "16", "12");
		openSheet(0);
		roundTrip(R.id.buttonAttack, CharacterAttackActivity.class, page -> {
			type(page, R.id.editBaseAttack, "3");
			page.findViewById(R.id.buttonAddWeapon).performClick();
			type(page, R.id.nameweapon, "Short sword");
			type(page, R.id.Editdamage, "1d6");
		}, page -> {
			assertEquals("Short sword", text(page, R.id.nameweapon));
			assertEquals("1d6", text(page, R.id.Editdamage));
		});
		roundTrip(R.id.buttonSkills, CharacterSkillsActivity.class, page -> {
			// The skills page says with a toast that it has added skills when it is first opened.
			assertEquals(app.getString(R.string.addedSkills), ShadowToast.getTextOfLatestToast());
			page.findViewById(R.id.buttonAddSkill).performClick();
			ViewGroup rows = page.findViewById(R.id.expandablelayout);
			// The new skill row is the last child of the page's row layout.
			View added = rows.getChildAt(rows.getChildCount() - 1);
			((TextView) added.findViewById(R.id.EditName)).setText("Profession");
			((TextView) added.findViewById(R.id.EditRanks)).setText("4");
		}, page -> {
			assertEquals("4", text(row(page, R.id.EditName, "Profession"), R.id.EditRanks));
			// Hide: 0 ranks + Dex 16 (+3) + 0 misc, and its d20 check adds that total
			View hide = row(page, R.id.EditName, "Hide");
			assertEquals("3", text(hide, R.id.TextTotal));
			hide.findViewById(R.id.buttonD20).performClick();
			// The message is the die roll, then +3, then the total.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().matches("\\d+\\+3 = \\d+"));
			// another ability counts its own modifier: Str 10 (+0)
			((Spinner) hide.findViewById(R.id.SpinnerAbility)).setSelection(0);
			// Lets the spinner's selection handling run before the total is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("0", text(hide, R.id.TextTotal));
		});
		roundTrip(R.id.buttonClassLevel, CharacterClassActivity.class, page -> {
			type(page, R.id.editClass, "Commoner");
			page.findViewById(R.id.buttonAddSpell).performClick();
		}, page -> assertEquals("Commoner", text(page, R.id.editName)));
		roundTrip(R.id.buttonFeats, CharacterFeatsActivity.class, page -> {
			type(page, R.id.autoCompleteTextView1, "Dodge");
			page.findViewById(R.id.buttonAddFeat).performClick();
			type(page, R.id.textViewNotes, "+1 AC");
		}, page -> {
			assertEquals("Dodge", text(page, R.id.editName));
			assertEquals("+1 AC", text(page, R.id.textViewNotes));
		});
		roundTrip(R.id.buttonSpells, CharacterSpellsActivity.class, page -> {
			type(page, R.id.editSpellsPerDay, "3");
			type(page, R.id.editNameSpell, "Light");
			page.findViewById(R.id.buttonAddSpell).performClick();
		}, page -> assertEquals("Light", text(page, R.id.testName)));
		roundTrip(R.id.buttonPowers, CharacterPowersActivity.class, page -> {
			type(page, R.id.editPowerPoints, "7");
			type(page, R.id.editNameSpell, "Mind Thrust");
			page.findViewById(R.id.buttonAddSpell).performClick();
		}, page -> assertEquals("Mind Thrust", text(page, R.id.testName)));
		roundTrip(R.id.buttonItems, CharacterItemsActivity.class, page -> {
			type(page, R.id.editCustomItem, "Rope");
			page.findViewById(R.id.buttonAddCustomItem).performClick();
			type(page, R.id.editNumber, "2");
		}, page -> {
			assertEquals("Rope", text(page, R.id.editName2));
			assertEquals("2", text(page, R.id.editNumber));
		});

		// the sheet values the pages keep in the character go to the database with it
		sheetCtl.get().onBackPressed();
		db.loadCharacters();
		assertEquals("3", ContentIndex.entries.get(0).attributes.get("base_attack"));
		assertEquals("3", ContentIndex.entries.get(0).attributes.get("spellsperday"));
		assertEquals("7", ContentIndex.entries.get(0).attributes.get("powerpoints"));
	}

	@Test
	public void levelUpTakesTheHitDieAndOnlyTheLastLevelComesOff() throws Exception {
		// a hit die that is no number counts as 1, so a later level's roll of it is 1
		db = StartFlow.database("class", "{\"name\":\"Fighter\",\"hit_die\":\"d10\",\"reference\":\"SRD\"}",
				"{\"name\":\"Commoner\",\"hit_die\":\"d4+1\",\"reference\":\"SRD\"}");
		// Scores for this test: CON 12, which gives +1.
		newCharacter("Krusk", "10", "10", "12");
		CharacterSheetActivity sheet = openSheet(0);
		ActivityController<? extends Activity> page = subSheet(R.id.buttonClassLevel, CharacterClassActivity.class);
		// A partial name brings up a picker; its first item and OK add that class as a level, so
		// "Fight" adds Fighter.
		for (String name : new String[] {"Fight", "Commoner"}) {
			type(page.get(), R.id.editClass, name);
			page.get().findViewById(R.id.buttonAddSpell).performClick();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(picker).clickOnItem(0);
			press(picker, AlertDialog.BUTTON_POSITIVE);
		}
		ViewGroup levels = page.get().findViewById(R.id.expandablelayout);
		// The first level takes the full d10, 10; the later Commoner level gets 1.
		assertEquals("10", text(levels.getChildAt(0), R.id.editNumber));
		assertEquals("1", text(levels.getChildAt(1), R.id.editNumber));

		// Removing a level other than the last is refused with a toast and removes nothing.
		levels.getChildAt(0).findViewById(R.id.buttonremove).performClick();
		assertEquals("WARNING: You can only delete the last level added.", ShadowToast.getTextOfLatestToast());
		levels.getChildAt(1).findViewById(R.id.buttonremove).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// After confirmation only the Fighter level remains.
		assertEquals(1, levels.getChildCount());
		// The class line and HP are cleared so that the refresh on returning has to write them
		// again.
		type(sheet, R.id.ClassLevel, "");
		type(sheet, R.id.editHPscore, "");
		// Resuming the sheet in leave starts its automatic refresh.
		leave(page);

		// back on the sheet, the automatic refresh counts the saved level: 10 + CON +1
		assertEquals("Dwarf Fighter 1", classLine(sheet));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 10 from the Fighter level plus CON 12's +1 for that one level.
		assertEquals("11", text(sheet, R.id.editHPscore));
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheSheetsShowBesideTheFormAndBackSavesThem() throws Exception {
		// An empty item_id opens a new character.
		sheetCtl = Robolectric.buildActivity(CharacterSheetActivity.class,
				new Intent(app, CharacterSheetActivity.class).putExtra("item_id", "")).setup();
		CharacterSheetActivity sheet = sheetCtl.get();
		View pane = sheet.findViewById(R.id.item_detail_container);
		// On a large screen the sheet holds its pages in a pane beside the form, starting with the
		// attack page.
		assertTrue(sheet.getFragmentManager().findFragmentById(R.id.item_detail_container) instanceof AttackFragment);
		// Waits for the first background refresh before any field is typed.
		classLine(sheet);
		type(sheet, R.id.editCharactername, "Soveliss");
		type(sheet, R.id.editRace, "Elf");

		sheet.findViewById(R.id.buttonClassLevel).performClick();
		// Lets the fragment switch commit so the pane holds the class page before it is filled in.
		shadowOf(Looper.getMainLooper()).idle();
		type(pane, R.id.editClass, "Commoner");
		pane.findViewById(R.id.buttonAddSpell).performClick();
		// The items button also rewrites the class line, so refresh is used to wait for it while
		// the pane switches to items.
		refresh(sheet, R.id.buttonItems);
		type(pane, R.id.editCustomItem, "Lantern");
		pane.findViewById(R.id.buttonAddCustomItem).performClick();
		sheet.onBackPressed();
		// the sheet still shown saves once more as it stops; no copy stays behind for the next new character
		sheetCtl.pause().stop().destroy();
		// No item row is left under the character value -1 once the sheet is destroyed.
		assertEquals(0, countRows("player_items", "character=?", "-1"));

		sheet = openSheet(0);
		// The level added in the pane was saved with the new character, under its race Elf.
		assertEquals("Elf Commoner 1", classLine(sheet));
		refresh(sheet, R.id.buttonItems);
		// The lantern added in the pane is shown again once the items page is reopened.
		assertEquals("Lantern", text(sheet.findViewById(R.id.item_detail_container), R.id.editName2));
	}

	@Test
	public void avatarFromTheGridOrTheGalleryShowsInTheListRow() throws Exception {
		int id = newCharacter("Jozan", "10", "10", "10");
		// without a picture, the list shows the placeholder
		assertNotNull(((BitmapDrawable) listAvatar().getDrawable()).getBitmap());
		CharacterSheetActivity sheet = openSheet(0);
		sheet.findViewById(R.id.imbtnAvatar).performClick();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// The avatar grid offers 28 pictures, and the loop checks that each one has a drawable.
		assertEquals(28, grid.getAdapter().getCount());
		for (int i = 0; i < 28; i++)
			assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable());
		// Picks grid position 3, the fourth picture; back then saves it with the character.
		grid.performItemClick(null, 3, 3);
		sheet.onBackPressed();
		// the list shows the left half of the wide portrait
		assertEquals(60, ((BitmapDrawable) listAvatar().getDrawable()).getBitmap().getWidth());

		sheet = openSheet(0);
		// Tapping the explanation text opens the dialog that has the gallery button.
		sheet.findViewById(R.id.textViewExplain).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPickImage).performClick();
		Intent pick = shadowOf(sheet).getNextStartedActivityForResult().intent;
		// The gallery button asks for a picture with ACTION_PICK and waits for a result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Gives the made-up content URI a readable stream, using a bundled asset, so the sheet can
		// read the picked picture.
		shadowOf(app.getContentResolver()).registerInputStream(photo, app.getAssets().open("characters/no_person.png"));
		shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		sheet.onBackPressed();

		// the picture is copied into app storage, and that copy is the avatar
		ImageView avatar = listAvatar();
		// The copy is named after the character's id inside the app's private imageDir directory.
		File copy = new File(app.getDir("imageDir", Context.MODE_PRIVATE), id + ".jpg");
		assertTrue(copy.exists());
		// The avatar attribute stores the copy's absolute path, not the content URI.
		assertEquals(copy.getAbsolutePath(), ContentIndex.entries.get(0).attributes.get("avatar"));
		assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	@Test
	public void exportWritesAChar35ThatImportsAsANewCharacter() throws Exception {
		int id = newCharacter("Regdar", "16", "10", "14");
		// One item row, so the export has to carry items as well as sheet fields.
		db.insertItem(id, "Rope", "-1", "2");
		CharacterSheetActivity sheet = openSheet(0);
		// without the write permission it is only asked for
		shadowOf(sheet).clickMenuItem(R.id.export);
		// Without permission the menu item only requests it, with request code 112, and starts no
		// share chooser.
		assertEquals(112, shadowOf(sheet).getLastRequestedPermission().requestCode);
		assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(sheet).getNextStartedActivity().getAction());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With permission granted, the export button shares the file.
		sheet.findViewById(R.id.buttonExport).performClick();
		String file = sharedFile(sheet);
		// Importing the exported file adds a second character rather than replacing the first.
		db.importData(file, false);
		db.loadCharacters();
		assertEquals(2, ContentIndex.entries.size());
		// Of the two entries, the copy is the one whose name is not the original id.
		ContentIndex.ContentEntry copy = ContentIndex.entries.get(ContentIndex.entries.get(0).name.equals("" + id) ? 1 : 0);
		assertEquals("Regdar", copy.title);
		assertEquals("16", copy.attributes.get("str_score"));
		// The item row comes along under the copy's own id.
		assertEquals(1, countRows("player_items", "character=? AND name=?", copy.name, "Rope"));
	}

	@Test
	public void sharedSheetHoldsTheCharactersValues() throws Exception {
		// Scores used: STR 8, DEX 18, CON 12.
		int id = newCharacter("Ember", "8", "18", "12");
		db.insertClass(id, "Monk", "-1", "1", "8");
		db.insertSkill(id, "Tumble", "7", "Dex", "3", "0");
		db.insertItem(id, "Rope", "-1", "2");
		CharacterSheetActivity sheet = openSheet(0);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(sheet).clickMenuItem(R.id.print);
		String html = sharedFile(sheet);
		assertTrue(html.contains("Character: Ember"));
		assertTrue(html.contains("<b>18</b>"));
		// DEX 18 gives (18 - 10) / 2 = +4, printed in bold beside the score.
		assertTrue(html.contains("<b>+4</b>"));
		assertTrue(html.contains("Monk 1"));
		assertTrue(html.contains("Tumble"));
		assertTrue(html.contains("Rope"));
	}

	/** A new character saved through the sheet; returns its database id. */
	private int newCharacter(String name, String str, String dex, String con) throws Exception {
		CharacterSheetActivity sheet = Robolectric.buildActivity(CharacterSheetActivity.class,
				new Intent(app, CharacterSheetActivity.class).putExtra("item_id", "")).setup().get();
		// Waits for the new sheet's first refresh before any field is typed.
		classLine(sheet);
		type(sheet, R.id.editCharactername, name);
		type(sheet, R.id.editRace, "Dwarf");
		type(sheet, R.id.editSTRscore, str);
		type(sheet, R.id.editDEXscore, dex);
		type(sheet, R.id.editCONscore, con);
		// Back saves the sheet as a new row; loadCharacters then lists it.
		sheet.onBackPressed();
		db.loadCharacters();
		return Integer.parseInt(ContentIndex.entries.get(0).name);
	}

	/** Opens the stored character at this list position, as a list row does. */
	private CharacterSheetActivity openSheet(int position) throws Exception {
		db.loadCharacters();
		sheetCtl = Robolectric.buildActivity(CharacterSheetActivity.class,
				new Intent(app, CharacterSheetActivity.class).putExtra("item_id", position)).setup();
		classLine(sheetCtl.get());
		return sheetCtl.get();
	}

	/** The race/class line, once the sheet's background refresh has written it. */
	private static String classLine(Activity sheet) {
		TextView line = sheet.findViewById(R.id.ClassLevel);
		StartFlow.await("the class line", () -> line.getText().length() > 0);
		return line.getText().toString();
	}

	/** Clicks a button that refreshes HP and the class line, and waits for both. */
	private static void refresh(Activity sheet, int button) {
		((TextView) sheet.findViewById(R.id.ClassLevel)).setText("");
		sheet.findViewById(button).performClick();
		classLine(sheet);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The sheet button starts its page on a phone; the page is started from that intent. */
	private ActivityController<? extends Activity> subSheet(int button, Class<? extends Activity> page) {
		sheetCtl.get().findViewById(button).performClick();
		Intent started = StartFlow.next(sheetCtl.get(), page);
		assertEquals("" + ContentIndex.entries.get(0).name, started.getStringExtra("item_id"));
		sheetCtl.pause();
		return Robolectric.buildActivity(page, started).setup();
	}

	/**
	 * The page is finished and torn down before the sheet resumes, so the page's save on leaving
	 * comes before the sheet's refresh.
	 */
	private void leave(ActivityController<? extends Activity> page) {
		page.get().finish();
		page.pause().stop().destroy();
		sheetCtl.resume();
	}

	/**
	 * The page is opened a second time for check, so check sees only what the first visit saved.
	 */
	private void roundTrip(int button, Class<? extends Activity> page, Consumer<Activity> add,
			Consumer<Activity> check) {
		ActivityController<? extends Activity> opened = subSheet(button, page);
		add.accept(opened.get());
		leave(opened);
		opened = subSheet(button, page);
		check.accept(opened.get());
		leave(opened);
	}

	/**
	 * A fresh list is built after loadCharacters, so row 0 shows the current avatar of the first
	 * character.
	 */
	private ImageView listAvatar() {
		db.loadCharacters();
		ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class,
				new Intent(app, ItemListActivity.class).putExtra("addbtn", 1)).setup().get();
		ListView rows = StartFlow.rows(list);
		ImageView avatar = rows.getAdapter().getView(0, null, rows).findViewById(R.id.avatar);
		assertEquals(View.VISIBLE, avatar.getVisibility());
		return avatar;
	}

	/** The file the sheet handed to the ACTION_SEND chooser, read through the FileProvider. */
	private String sharedFile(Activity sheet) throws Exception {
		Intent chooser = shadowOf(sheet).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.jalridor.dd35.provider", uri.getAuthority());
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertNotNull(in);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Idles the main looper so the work the button posts runs before the caller checks anything.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The database is reopened only for the count and closed again afterwards.
	 */
	private long countRows(String table, String where, String... args) {
		db.reopenDatabase();
		long n = DatabaseUtils.queryNumEntries(db.getDatabase(), table, where, args);
		db.close();
		return n;
	}

	/**
	 * Searches the page's rows for one whose nameId field shows exactly name, and fails the test
	 * if none does.
	 */
	private static View row(Activity page, int nameId, String name) {
		ViewGroup rows = page.findViewById(R.id.expandablelayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), nameId)))
				return rows.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static void type(View v, int id, String value) {
		((TextView) v.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
