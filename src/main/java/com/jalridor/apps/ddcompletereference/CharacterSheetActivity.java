/*
 * Shows one character's sheet as an editable form, loads it from the in-memory content index, and
 * writes it back to the database when the user leaves through Back or the Up button. Ability
 * scores are turned into modifiers when their fields lose focus, and hit points are rebuilt from
 * the character's rows in player_classes. On a wide layout, each sub-sheet button swaps a fragment
 * into the detail container; otherwise it starts a separate activity. The class-and-level line and
 * hit points are refreshed with a delay, from a background thread through a Handler created on the
 * UI thread. Export and sharing go through a FileProvider after the storage permission is granted.
 */
package com.jalridor.apps.ddcompletereference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.jalridor.apps.ddcompletereference.adapter.CharacterAdapter;
import com.jalridor.apps.ddcompletereference.content.CharacterSheetExporter;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.ContentIndex.ContentEntry;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * An activity showing and editing a single character sheet. When a detail container is present, the sub-sheets
 * (attacks, skills, feats, ...) are shown side-by-side in that container.
 */
public class CharacterSheetActivity extends android.support.v7.app.AppCompatActivity {
	private EditText editStrScore, editConScore, editDexScore;
	private EditText editWisScore, editIntScore, editChaScore;
	/**
	 * Entry from ContentIndex whose attributes map feeds the form and also holds values with no
	 * field on this screen, such as base_attack, melee, range, graple, spellsperday, powerpoints
	 * and avatar. Those are passed straight back to saveCharacter.
	 */
	private ContentEntry character;
	private DndDatabase database;
	/**
	 * Database id of the character. It is -1 for a new character that has not been saved yet, and
	 * -1 is also the id the sub-sheets and onDestroy use for that case.
	 */
	private int characterId = -1;
	/**
	 * Sub-sheet fragments are created only in two-pane mode when their button is pressed, and each
	 * press replaces the old one. onBackPressed saves every fragment that is not null, so one that
	 * was shown earlier and then replaced is still asked to save.
	 */
	private AttackFragment fragmentAttacks = null;
	private SkillsFragment fragmentSkills = null;
	private FeatsFragment fragmentFeats = null;
	private SpellSheetFragment fragmentSpells = null;
	private ItemsFragment fragmentItems = null;
	private ClassFragment fragmentClass = null;
	private PowersFragment fragmentPowers = null;
	private ImageButton avatarButton;
	/**
	 * Set in onCreate only when the layout contains item_detail_container. The button handlers
	 * choose between a fragment and a new activity on this flag.
	 */
	private boolean isTwoPane;

	/*
	 * Load bitmap from filename
	 */
	private Bitmap loadBitmapFile(String filename) {
		// Stays null if opening or reading the file throws, so callers must accept a null bitmap.
		// BitmapFactory also returns null when the bytes cannot be decoded.
		Bitmap b = null;
		try {

			File f = new File(filename);
			FileInputStream in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Runs only when a score field loses focus. It reads the field's tag, which onCreate sets to
	 * the matching modifier field, and writes floor((score - 10) / 2) there.
	 */
	private void updateAbilityModifier(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText et = (EditText) v;
			EditText dest = (EditText) v.getTag();
			if (et.getText().toString() != "")
				try {
					// The float division and floor round toward negative infinity. A score of 15
					// gives floor(2.5) = 2, and a score of 9 gives floor(-0.5) = -1, not 0. Text
					// that does not parse throws, and the empty catch leaves the modifier
					// unchanged.
					int val = (int) Math.floor(((float) Integer.parseInt(et.getText().toString()) - 10f) / 2f);
					dest.setText("" + val);

					// A Constitution change alters hit points, so the HP field is rebuilt from the
					// class rows together with the new modifier.
					if (et.getId() == R.id.editCONscore) {
						// Also determine the HP of the character
						int hp = this.computeHitPoints(val);
						EditText hpEdit = (EditText) findViewById(R.id.editHPscore);
						hpEdit.setText("" + hp);
					}
				} catch (Exception ex) {
				}
		}

	}

	/**
	 * Writes the picked image into the app-private directory "imageDir" as <fname>.jpg, compressed
	 * as PNG at quality 100. It returns the absolute path, which becomes the avatar attribute and
	 * is loaded again through loadBitmapFile.
	 */
	private String saveAvatar(Bitmap image, String fname) {
		ContextWrapper cw = new ContextWrapper(this);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, fname + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);

			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path is returned even if writing failed, so the avatar attribute can point to a file
		// that is missing or empty.
		return mypath.getAbsolutePath();
	}

	/*
	 * Compute hit points based on available hit dice and add con modifier
	 */
	private int computeHitPoints(int conModifier) {
		// Opens the shared database and closes it again at the end of this method. Callers must
		// not expect it to stay open afterward.
		database.reopenDatabase();
		// Read from the database which classes/levels you have in this
		// character
		Cursor c = database.getDatabase().rawQuery(
				"SELECT * FROM player_classes WHERE character=" + this.characterId, null);
		// Every row in player_classes for this character counts as one level, and its hp column is
		// that level's hit-die roll.
		int hpi = c.getColumnIndex("hp");

		// With no rows, both totals stay 0 and the result is 0 whatever the modifier is.
		int hitPoints = 0, levels = 0;
		if (c.moveToFirst()) {
			do {
				levels++;
				// Add the hit points of this level
				String hp = c.getString(hpi);
				int hpv = 0;
				try {
					// An hp value that is empty or not a number adds 0 instead of stopping the
					// sum.
					hpv = Integer.parseInt(hp);
				} catch (Exception ex) {
				}
				hitPoints = hitPoints + hpv;
			} while (c.moveToNext());
		}
		c.close();
		database.close();
		// Example: rows with hp "8" and "6" and a Constitution modifier of 2 give 8 + 6 + 2 * 2 =
		// 18. A negative modifier lowers the total by one step per level.
		hitPoints = hitPoints + levels * conModifier;
		return hitPoints;
	}

	/**
	 * Builds a readable sheet through CharacterSheetExporter, including the HP text currently in
	 * the form, and hands the file to a share chooser.
	 */
	private void shareCharacterSheet() {
		boolean isPermissionTest = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		// Without the storage permission, the method only requests it under code 112 and returns.
		// onRequestPermissionsResult then asks the user to tap again, so the export runs on the
		// second tap.
		if (isPermissionTest == false) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 112);
		} else {
			CharacterSheetExporter exporter = new CharacterSheetExporter(this, database, character);
			File sheetFile = exporter.exportToFile(characterId,
					((EditText) findViewById(R.id.editHPscore)).getText().toString());

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dungeons and Dragons Character sheet");
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Download the attachment then open the attachment to view your character.\nOpening directly from Gmail does not work well.");

			Uri uri;
			try {
				// The file is shared through a content URI under the FileProvider authority. That
				// authority must match the provider the app declares, or getUriForFile throws and
				// the toast is shown.
				uri = FileProvider.getUriForFile(getApplicationContext(), "com.jalridor.dd35.provider", sheetFile);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sendIntent, "Send by email..."));
			} catch (Exception e) {
				Toast.makeText(this, "Error writing to file, please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * Share your character as a file to be imported in another instance of the app
	 */
	private void exportCharacter() {
		// Uses the same permission gate and request code as shareCharacterSheet.
		boolean isPermissionTest = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		if (isPermissionTest == false) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 112);
		} else {
			// The character is turned into JSON by the database layer and saved under "Character_"
			// plus the title. This file is what another install of the app imports.
			JSONObject obj = database.exportCharacter(characterId);
			File characterFile = database.saveCharacterFile("Character_" + character.title, obj);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dungeons and Dragons Character");
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Open the attachment on your android phone to import the character. Make sure you have the Complete Reference for D20 Complete Reference app installed.");

			Uri uri;
			try {
				uri = FileProvider.getUriForFile(getApplicationContext(), "com.jalridor.dd35.provider", characterFile);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sendIntent, "Send by email..."));
			} catch (Exception e) {
				Toast.makeText(this, "Error writing to file, please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * On Yes, the character is deleted and the activity closes without saving, so edits made in
	 * the form are discarded.
	 */
	private void confirmDelete() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_input_delete)
				.setTitle(getString(R.string.delete))
				.setMessage(getString(R.string.deletechar))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						database.deleteCharacter(characterId);
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Updates the button image and the avatar attribute together. The attribute is what
	 * saveCharacter later stores, so both must stay in step.
	 */
	public void setAvatar(Bitmap image, String fname) {
		this.avatarButton.setImageBitmap(image);
		this.character.attributes.put("avatar", fname);
	}

	/**
	 * Runs two refreshes. After the given delay, the HP field is rebuilt on the thread that owns
	 * the handler. Meanwhile the class-and-level caption is read from the database on a new thread
	 * and set through runOnUiThread.
	 */
	public void scheduleRefresh(final int delay) {
		// The Handler is created here on the calling thread, normally the UI thread, before the
		// worker starts. The delayed HP update therefore runs on the UI thread, where it may touch
		// views.
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				try {
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								editConScore = (EditText) findViewById(R.id.editCONscore);
								// The Constitution modifier is taken again from the score text.
								// Text that does not parse throws, and the HP field is left as it
								// was.
								int val = (int) Math
										.floor(((float) Integer.parseInt(editConScore.getText().toString()) - 10f) / 2f);
								int hp = computeHitPoints(val);
								EditText hpEdit = (EditText) findViewById(R.id.editHPscore);
								hpEdit.setText("" + hp);
							} catch (Exception ex) {
								Log.d("Test", "delayedStart(): " + ex.getMessage());
							}
						}
					}, delay);
					// This should also ensure that the number of levels is
					// updated
					// A database object of its own: the HP update on the UI thread reopens and
					// closes the shared one meanwhile.
					DndDatabase db = new DndDatabase(CharacterSheetActivity.this);
					db.reopenDatabase();
					// This query matches on character.name, while computeHitPoints uses
					// characterId. In onCreate, characterId is parsed from the same name.
					Cursor c = db.getDatabase().rawQuery(
							"SELECT * FROM player_classes WHERE character=" + character.name, null);
					int c_idx = c.getColumnIndex("name");
					int lv_idx = c.getColumnIndex("level");
					String classStr = "";
					String firstClass = "";
					// The class label compares only the first and last rows. Fighter then Fighter
					// shows "Fighter", any differing pair shows "Multiclass", and rows in between
					// are not checked.
					if (c.moveToFirst()) {
						firstClass = c.getString(c_idx);
					}
					if (c.moveToLast()) {
						String lastClass = c.getString(c_idx);
						if (!firstClass.equals(lastClass))
							classStr = "Multiclass";
						else
							classStr = firstClass;
						// The level shown is the level column of the last row. For example, rows
						// Fighter/1 and Wizard/2 give "Multiclass 2".
						classStr += " " + c.getInt(lv_idx);
					} else {
						// No rows means no class has been added yet, so a prompt is shown in place
						// of a class and level.
						classStr = "Press Level Up to add a Class";
					}
					final TextView classLevelView = (TextView) findViewById(R.id.ClassLevel);
					// The race comes from the stored attribute, not from the race field being
					// edited. The view itself changes on the UI thread.
					final String line = character.attributes.get("race") + " " + classStr;
					runOnUiThread(new Runnable() {
						public void run() {
							// View changes must happen on the UI thread, and this code runs on the
							// worker thread started below.
							classLevelView.setText(line);
						}
					});
					c.close();
					db.close();
				} catch (Exception ex) {
					Log.d("Test", "delayedStart(): " + ex.getMessage());
				}
			}
		};
		// Each call starts its own thread. Pressing several buttons quickly can run more than one
		// refresh at a time.
		new Thread(r).start();
	}

	/**
	 * Shows a grid of built-in avatars and a button that opens the gallery. A built-in choice
	 * stores the asset file name as the avatar attribute. A gallery choice is completed in
	 * onActivityResult under request code 100.
	 */
	public void openAvatarPicker() {
		final Dialog dialog = new Dialog(CharacterSheetActivity.this, R.style.PrintDialogTheme);
		dialog.setContentView(R.layout.avatardialog);
		dialog.setCancelable(true);
		GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
		final CharacterAdapter adapter = new CharacterAdapter(this);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter item's text is a file name under assets/characters. onCreate first
				// tries to load the avatar from that same asset folder.
				String avatarName = adapter.getItem(position).toString();
				character.attributes.put("avatar", avatarName);
				try {
					// The image is decoded from the asset stream. A missing asset only logs, but
					// the attribute has already been set.
					Drawable d = Drawable.createFromStream(getAssets().open("characters/" + avatarName), null);
					avatarButton.setImageDrawable(d);
				} catch (IOException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		Button imageStore = (Button) dialog.findViewById(R.id.btnPickImage);
		imageStore.setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// Request code 100 is the value onActivityResult checks for.
				startActivityForResult(intent, 100); // from the
														// gallery
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Other request codes and cancelled picks are ignored, so the current avatar stays.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap;
			String fname = "";
			try {
				Uri selectedImage = intent.getData();
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
						selectedImage);

				// The copy is named after character.name, the database id. Picking again for the
				// same character overwrites its previous file.
				fname = this.saveAvatar(bitmap, character.name);
				this.character.attributes.put("avatar", fname);
				this.setAvatar(bitmap, fname);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Each sub-sheet shown in two-pane mode stores its own data before the main form is saved.
		if (fragmentAttacks != null)
			this.fragmentAttacks.saveStats();
		if (fragmentSkills != null)
			fragmentSkills.save();
		if (fragmentFeats != null)
			fragmentFeats.save();
		if (fragmentSpells != null)
			fragmentSpells.saveSettings();
		if (fragmentItems != null)
			fragmentItems.save();
		if (fragmentClass != null)
			fragmentClass.saveStats();
		if (fragmentPowers != null)
			fragmentPowers.savePowers();

		// editDexScore is assigned in onCreate, so this branch runs only once the form has been
		// bound. finish() is reached only inside it.
		if (this.editDexScore != null) {
			String charname = ((EditText) findViewById(R.id.editCharactername)).getText().toString();
			String playername = ((EditText) findViewById(R.id.editPlayername)).getText().toString();
			String cls = ((AutoCompleteTextView) findViewById(R.id.editClass)).getText().toString();
			String race = ((AutoCompleteTextView) findViewById(R.id.editRace)).getText().toString();
			String allignment = ((AutoCompleteTextView) findViewById(R.id.autoCompleteAllignment)).getText().toString();
			String hpScore = ((EditText) findViewById(R.id.editHPscore)).getText().toString();
			String curHpScore = ((EditText) findViewById(R.id.editCURRENTHPscore)).getText().toString();
			String acScore = ((EditText) findViewById(R.id.editACscore)).getText().toString();
			String tac = ((EditText) findViewById(R.id.editACtouch)).getText().toString();
			String ffac = ((EditText) findViewById(R.id.editACff)).getText().toString();
			String initiative = ((EditText) findViewById(R.id.editIscore)).getText().toString();
			String fmod = ((EditText) findViewById(R.id.editFORTmod)).getText().toString();
			String rmod = ((EditText) findViewById(R.id.editREFmod)).getText().toString();
			String wmod = ((EditText) findViewById(R.id.editWILLmod)).getText().toString();
			String cp = ((EditText) findViewById(R.id.editCP)).getText().toString();
			String sp = ((EditText) findViewById(R.id.editSP)).getText().toString();
			String gp = ((EditText) findViewById(R.id.editGP)).getText().toString();
			String pp = ((EditText) findViewById(R.id.editPP)).getText().toString();
			String xp = ((EditText) findViewById(R.id.editCurrentXP)).getText().toString();
			String notes = ((EditText) findViewById(R.id.editnotes)).getText().toString();

			// The field order here must match the parameter order of saveCharacter. The Up button
			// in onOptionsItemSelected makes the same call in the same order.
			database.saveCharacter(characterId, charname, playername, cls, race, allignment, hpScore, curHpScore,
					acScore, tac, ffac, initiative, editStrScore.getText()
							.toString(), editDexScore.getText().toString(), editConScore.getText()
							.toString(), editIntScore.getText().toString(), editWisScore.getText()
							.toString(), editChaScore.getText().toString(), fmod, rmod, wmod,
					character.attributes.get("base_attack"), character.attributes.get("melee"),
					character.attributes.get("range"), character.attributes.get("graple"), notes, cp, sp, gp, pp, xp,
					character.attributes.get("spellsperday"), character.attributes.get("powerpoints"), character.attributes.get("avatar"));

			finish();
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_character_info);

		// Show the Up button in the action bar.
		try {
			// The action bar may be missing in some themes, so a failure here is swallowed and the
			// screen still loads.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				android.support.v7.app.ActionBar ab = getSupportActionBar();
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception ex) {
		}

		// The character id comes from the intent, also when the activity is created again with
		// saved state. "item_id" here is an index into ContentIndex.entries, not the character's
		// database id.
		int id = getIntent().getIntExtra("item_id", -1);
		// Only logged. The id is checked against -1 just below.
		Log.v("ID", "" + id);

		// A missing extra means a new character. A placeholder entry is registered so that later
		// lookups and saves find the keys they read.
		if (id == -1) {
			Map<String,String> attrs = new HashMap<String,String>();
			attrs.put("base_attack", "");
			attrs.put("melee", "");
			attrs.put("range", "");
			attrs.put("graple", "");
			attrs.put("race", "");
			characterId = -1;
			// The keys set above are the ones saveCharacter reads straight from the attributes
			// map, so a new character starts with empty strings in them.
			ContentEntry c = new ContentEntry("-1","New character","",attrs,"Character");
			
			ContentIndex.add(c);
		} else {
			// The index position selects the entry, and its name holds the database id as text.
			character = ContentIndex.entries.get(id);		
			// A name that is not numeric would throw NumberFormatException here and stop onCreate.
			characterId = Integer.parseInt(character.name);
		}

		if (findViewById(R.id.item_detail_container) != null) {
			// The detail container view is only present in the two-pane
			// layouts. If this view is present, then the activity should be
			// in two-pane mode.
			isTwoPane = true;
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			// Set up custom animations
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			
			// In two-pane mode, the attacks sheet is shown first and receives the character id as
			// a string under "item_id".
			fragmentAttacks = new AttackFragment();
			Bundle arguments = new Bundle();
			arguments.putString("item_id", "" + characterId);
			fragmentAttacks.setArguments(arguments);
			transaction.replace(R.id.item_detail_container, fragmentAttacks);

			transaction.commit();

			// The same fragment instance is committed to the container a second time without
			// animations.
			getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentAttacks).commit();
		}

		((Button) findViewById(R.id.buttonAttack)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				// Wide layouts keep the form visible and swap the sheet beside it. Narrow layouts
				// open a full-screen activity and pass the same string id.
				if (isTwoPane) {
					fragmentAttacks = new AttackFragment();
					Bundle arguments = new Bundle();
					// Show info on attacks
					arguments.putString("item_id", "" + characterId);
					fragmentAttacks.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentAttacks).commit();
					// The delay gives the new sheet time to change class rows before the caption
					// and HP are read again.
					scheduleRefresh(2000);
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterAttackActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}

		});
		((Button) findViewById(R.id.buttonExport)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				// Exporting needs no saved state beyond what is already in the database for
				// characterId.
				exportCharacter();
			}
		});
		((Button) findViewById(R.id.buttonSkills)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				if (isTwoPane) {
					fragmentSkills = new SkillsFragment();
					Bundle arguments = new Bundle();
					// Show info on skills
					arguments.putString("item_id", "" + characterId);
					fragmentSkills.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentSkills).commit();
					scheduleRefresh(2000);
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterSkillsActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}
		});
		((Button) findViewById(R.id.buttonClassLevel)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				if (isTwoPane) {
					fragmentClass = new ClassFragment();
					Bundle arguments = new Bundle();
					// Show info on classes
					arguments.putString("item_id", "" + characterId);
					fragmentClass.setArguments(arguments);
					// The class sheet is the only one that does not schedule a refresh. onResume
					// covers narrow layouts, and the refresh button covers wide ones.
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentClass).commit();
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterClassActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}
		});
		((Button) findViewById(R.id.buttonFeats)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				if (isTwoPane) {
					fragmentFeats = new FeatsFragment();
					Bundle arguments = new Bundle();
					// Show info on Feats
					arguments.putString("item_id", "" + characterId);
					fragmentFeats.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentFeats).commit();
					scheduleRefresh(2000);
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterFeatsActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}
		});

		((Button) findViewById(R.id.buttonSpells)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				if (isTwoPane) {
					fragmentSpells = new SpellSheetFragment();
					Bundle arguments = new Bundle();
					// Show info on Spells
					arguments.putString("item_id", "" + characterId);
					fragmentSpells.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentSpells).commit();
					scheduleRefresh(2000);
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterSpellsActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}
		});
		((Button) findViewById(R.id.buttonPowers)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				if (isTwoPane) {
					fragmentPowers = new PowersFragment();
					Bundle arguments = new Bundle();
					// Show info on Powers
					arguments.putString("item_id", "" + characterId);
					fragmentPowers.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentPowers).commit();
					scheduleRefresh(2000);
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterPowersActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}
		});
		((Button) findViewById(R.id.buttonItems)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				if (isTwoPane) {
					fragmentItems = new ItemsFragment();
					Bundle arguments = new Bundle();
					// Show info on Items
					arguments.putString("item_id", "" + characterId);
					fragmentItems.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.item_detail_container, fragmentItems)
							.commit();
					scheduleRefresh(2000);
				} else {
					Intent intent = new Intent(CharacterSheetActivity.this, CharacterItemsActivity.class);
					intent.putExtra("item_id", "" + characterId);
					startActivity(intent);
				}
			}
		});
		Button deleteBtn = (Button) findViewById(R.id.buttonDelete);
		deleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				// Confirmation prompt
				confirmDelete();
			}
		});
		ImageButton hpRefresh = (ImageButton) findViewById(R.id.refreshHP);
		hpRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				// A very short delay so the HP and class caption update almost at once.
				scheduleRefresh(10);
			}
		});
		/*
		 * Show details of the selected race
		 */
		((Button) findViewById(R.id.buttonOpenRace)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				AutoCompleteTextView raceView = (AutoCompleteTextView) findViewById(R.id.editRace);
				// Looks up whatever text is currently in the race field, which may not be saved
				// yet.
				database.showDetailDialog(CharacterSheetActivity.this, raceView.getText().toString(), "race");
			}
		});
		((TextView) findViewById(R.id.textViewExplain)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				openAvatarPicker();
			}
		});

		this.avatarButton = (ImageButton) findViewById(R.id.imbtnAvatar);
		this.avatarButton.setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				openAvatarPicker();
			}
		});
		// A new character cannot be deleted yet
		if (characterId == -1) {
			deleteBtn.setVisibility(View.INVISIBLE);
		}

		// Created after the listeners are set up. They use database only when clicked, after
		// onCreate has returned.
		database = new DndDatabase(this);
		AutoCompleteTextView raceText = (AutoCompleteTextView) findViewById(R.id.editRace);
		AutoCompleteTextView allignmentText = (AutoCompleteTextView) findViewById(R.id.autoCompleteAllignment);

		String[] values = database.getRaceNames();
		String[] allign = database.getAlignments();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
		// Suggestions appear once two characters have been typed.
		raceText.setThreshold(2);
		raceText.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allign);
		allignmentText.setThreshold(2);
		allignmentText.setAdapter(adapter);

		// One listener is shared by all six score fields, since each field's tag already points to
		// its own modifier field.
		OnFocusChangeListener abmodfocus = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateAbilityModifier(v, hasFocus);
			}
		};

		editStrScore = (EditText) findViewById(R.id.editSTRscore);
		// The tag is the link updateAbilityModifier uses to find the modifier field for this
		// score.
		editStrScore.setTag(findViewById(R.id.editSTRmod));
		editStrScore.setOnFocusChangeListener(abmodfocus);

		editIntScore = (EditText) findViewById(R.id.editINTscore);
		editIntScore.setTag(findViewById(R.id.editINTmod));
		editIntScore.setOnFocusChangeListener(abmodfocus);

		editWisScore = (EditText) findViewById(R.id.editWISscore);
		editWisScore.setTag(findViewById(R.id.editWISmod));
		editWisScore.setOnFocusChangeListener(abmodfocus);

		editDexScore = (EditText) findViewById(R.id.editDEXscore);
		editDexScore.setTag(findViewById(R.id.editDEXmod));
		editDexScore.setOnFocusChangeListener(abmodfocus);

		editConScore = (EditText) findViewById(R.id.editCONscore);
		editConScore.setTag(findViewById(R.id.editCONmod));
		editConScore.setOnFocusChangeListener(abmodfocus);

		editChaScore = (EditText) findViewById(R.id.editCHAscore);
		editChaScore.setTag(findViewById(R.id.editCHAmod));
		editChaScore.setOnFocusChangeListener(abmodfocus);

		// The entry is looked up again by its name, so a new character finds the placeholder
		// registered under "-1". The fields below are filled only for an existing, found
		// character.
		character = ContentIndex.entriesByName.get("" + characterId);
		if (characterId != -1 && character != null) {
			setTitle(character.getType() + ": " + character.title);
			if (character.attributes.containsKey("str_score")) {
				editStrScore.setText(character.attributes.get("str_score"));
				// The handler is called directly with hasFocus false because setText does not
				// change focus. Loading the Constitution score also recomputes HP through this
				// call.
				this.updateAbilityModifier(editStrScore, false);
			}
			if (character.attributes.containsKey("int_score")) {
				editIntScore.setText(character.attributes.get("int_score"));
				this.updateAbilityModifier(editIntScore, false);
			}
			if (character.attributes.containsKey("con_score")) {
				editConScore.setText(character.attributes.get("con_score"));
				this.updateAbilityModifier(editConScore, false);
			}
			if (character.attributes.containsKey("wis_score")) {
				editWisScore.setText(character.attributes.get("wis_score"));
				this.updateAbilityModifier(editWisScore, false);
			}
			if (character.attributes.containsKey("cha_score")) {
				editChaScore.setText(character.attributes.get("cha_score"));
				this.updateAbilityModifier(editChaScore, false);
			}
			if (character.attributes.containsKey("dex_score")) {
				editDexScore.setText(character.attributes.get("dex_score"));
				this.updateAbilityModifier(editDexScore, false);
			}
			((EditText) findViewById(R.id.editCharactername)).setText(character.title);
			((EditText) findViewById(R.id.editPlayername)).setText(character.attributes.get("playername"));
			((AutoCompleteTextView) findViewById(R.id.editRace)).setText(character.attributes.get("race"));
			((AutoCompleteTextView) findViewById(R.id.autoCompleteAllignment)).setText(character.attributes
					.get("allignment"));
			((EditText) findViewById(R.id.editCURRENTHPscore)).setText(character.attributes.get("currenthp"));

			// The disabled field is the one the save paths read. Its editable twin below mirrors
			// every keystroke into it, so the saved value follows what the user types.
			findViewById(R.id.editCURRENTHPscore).setEnabled(false);
			((EditText) findViewById(R.id.editCURRENTHPscore2)).setText(character.attributes.get("currenthp"));
			// Ensure that both fields are updated
			((EditText) findViewById(R.id.editCURRENTHPscore2)).addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					((EditText) findViewById(R.id.editCURRENTHPscore)).setText(s);
				}
			});
			((EditText) findViewById(R.id.editACscore)).setText(character.attributes.get("ac"));
			((EditText) findViewById(R.id.editACscore2)).setText(character.attributes.get("ac"));

			// Armor class uses the same pattern: a disabled field that is saved, fed by an
			// editable twin.
			findViewById(R.id.editACscore).setEnabled(false);
			// Ensure that both fields are updated
			((EditText) findViewById(R.id.editACscore2)).addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					((EditText) findViewById(R.id.editACscore)).setText(s);
				}
			});
			((EditText) findViewById(R.id.editACtouch)).setText(character.attributes.get("touch"));
			((EditText) findViewById(R.id.editACff)).setText(character.attributes.get("ff"));
			((EditText) findViewById(R.id.editIscore)).setText(character.attributes.get("initiative"));
			((EditText) findViewById(R.id.editFORTmod)).setText(character.attributes.get("fort"));
			((EditText) findViewById(R.id.editREFmod)).setText(character.attributes.get("ref"));
			((EditText) findViewById(R.id.editWILLmod)).setText(character.attributes.get("will"));
			((EditText) findViewById(R.id.editnotes)).setText(character.attributes.get("notes"));

			// The money, XP and avatar block is wrapped so that a failure here leaves the rest of
			// the form already filled.
			try {
				((EditText) findViewById(R.id.editCP)).setText(character.attributes.get("CP"));
				((EditText) findViewById(R.id.editSP)).setText(character.attributes.get("SP"));
				((EditText) findViewById(R.id.editGP)).setText(character.attributes.get("GP"));
				((EditText) findViewById(R.id.editPP)).setText(character.attributes.get("PP"));
				((EditText) findViewById(R.id.editCurrentXP)).setText(character.attributes.get("XP"));
				database.reopenDatabase();
				// Read from the database which classes/levels you have in this
				// character
				Cursor c = database.getDatabase().rawQuery(
						"SELECT count(*) as c FROM player_classes WHERE character=" + characterId, null);
				// count(*) is aliased to "c", so the number of class rows, which is the level, is
				// read by that name.
				int c_idx = c.getColumnIndex("c");
				int maxLevel = 0;
				String level1 = "0";
				if (c.moveToFirst()) {
					try {
						level1 = c.getString(c_idx);
						maxLevel = Integer.parseInt(level1);
						Log.v("char", "level:" + level1);
					} catch (Exception ex) {
					}
					// The cursor is closed only when it has a first row.
					c.close();
				}
				database.close();
				// TODO Ensure that the XP figure is correct

				String szXP = "" + maxLevel * (maxLevel + 1) * 500;
				Log.v("char", "XP:" + szXP);
				((TextView) findViewById(R.id.textViewXP)).setText(szXP + " XP");

				if (character.attributes.containsKey("avatar")) {
					try {

						// An avatar value is either an asset name from the picker or an absolute
						// path from saveAvatar. The asset is tried first, and the file path is the
						// fallback.
						Drawable d = Drawable.createFromStream(
								getAssets().open("characters/" + character.attributes.get("avatar").toString()), null);
						this.avatarButton.setImageDrawable(d);
					} catch (IOException e) {
						e.printStackTrace();
						try {
							// loadBitmapFile returns null on failure, which clears the button
							// image instead of throwing.
							Bitmap b = loadBitmapFile(character.attributes.get("avatar").toString());
							this.avatarButton.setImageBitmap(b);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			} catch (Exception ex) {
				Log.v("ERROR in char", ex.getMessage());
			}
		}
		((Button) findViewById(R.id.btnRollInitiative)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					// Initiative and saving throws use the field value directly as the modifier.
					// An empty or non-numeric field rolls with 0.
					mod = Integer.parseInt(((EditText) findViewById(R.id.editIscore)).getText().toString());
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollSTR)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(editStrScore.getText().toString());
					// Ability rolls convert the score to a modifier first. For example, DEX 14
					// gives +2. If the score does not parse, the roll uses 0.
					mod = (int) Math.floor(((float) mod - 10f) / 2f);
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollINT)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(editIntScore.getText().toString());
					mod = (int) Math.floor(((float) mod - 10f) / 2f);
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollDEX)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(editDexScore.getText().toString());
					mod = (int) Math.floor(((float) mod - 10f) / 2f);
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollWIS)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(editWisScore.getText().toString());
					mod = (int) Math.floor(((float) mod - 10f) / 2f);
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollCON)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(editConScore.getText().toString());
					mod = (int) Math.floor(((float) mod - 10f) / 2f);
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollCHA)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(editChaScore.getText().toString());
					mod = (int) Math.floor(((float) mod - 10f) / 2f);
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});

		((Button) findViewById(R.id.btnRollFORT)).setOnClickListener(new OnClickListener() {
			// The saving-throw buttons read the modifier fields as typed, not a value derived from
			// scores.
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(((EditText) findViewById(R.id.editFORTmod)).getText().toString());
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollWILL)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(((EditText) findViewById(R.id.editWILLmod)).getText().toString());
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
		((Button) findViewById(R.id.btnRollREF)).setOnClickListener(new OnClickListener() {
			public void onClick(View p1) {
				int mod = 0;
				try {
					mod = Integer.parseInt(((EditText) findViewById(R.id.editREFmod)).getText().toString());
				} catch (Exception ex) {
				}
				DialogHelper.showDiceRoll(CharacterSheetActivity.this, mod);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.charactermenu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.rolldice:
			// The dice roller opens on top of this screen without saving the form.
			Intent intent = new Intent();
			intent.setClass(this, RollDiceActivity.class);
			this.startActivity(intent);
			return true;
		// Up saves the form and closes the screen like Back. Unlike onBackPressed, it does not
		// call the save methods of any two-pane sub-sheet fragments.
		case android.R.id.home:
			String charname = ((EditText) findViewById(R.id.editCharactername)).getText().toString();
			String playername = ((EditText) findViewById(R.id.editPlayername)).getText().toString();
			String cls = ((AutoCompleteTextView) findViewById(R.id.editClass)).getText().toString();
			String race = ((AutoCompleteTextView) findViewById(R.id.editRace)).getText().toString();
			String allignment = ((AutoCompleteTextView) findViewById(R.id.autoCompleteAllignment)).getText().toString();
			String hpScore = ((EditText) findViewById(R.id.editHPscore)).getText().toString();
			String curHpScore = ((EditText) findViewById(R.id.editCURRENTHPscore)).getText().toString();
			String acScore = ((EditText) findViewById(R.id.editACscore)).getText().toString();
			String tac = ((EditText) findViewById(R.id.editACtouch)).getText().toString();
			String ffac = ((EditText) findViewById(R.id.editACff)).getText().toString();
			String initiative = ((EditText) findViewById(R.id.editIscore)).getText().toString();
			String fmod = ((EditText) findViewById(R.id.editFORTmod)).getText().toString();
			String rmod = ((EditText) findViewById(R.id.editREFmod)).getText().toString();
			String wmod = ((EditText) findViewById(R.id.editWILLmod)).getText().toString();
			String cp = ((EditText) findViewById(R.id.editCP)).getText().toString();
			String sp = ((EditText) findViewById(R.id.editSP)).getText().toString();
			String gp = ((EditText) findViewById(R.id.editGP)).getText().toString();
			String pp = ((EditText) findViewById(R.id.editPP)).getText().toString();
			String xp = ((EditText) findViewById(R.id.editCurrentXP)).getText().toString();
			String notes = ((EditText) findViewById(R.id.editnotes)).getText().toString();

			database.saveCharacter(characterId, charname, playername, cls, race, allignment, hpScore, curHpScore,
					acScore, tac, ffac, initiative, editStrScore.getText().toString(),
					editDexScore.getText().toString(), editConScore.getText().toString(), editIntScore.getText()
							.toString(), editWisScore.getText().toString(), editChaScore.getText().toString(),
					fmod, rmod, wmod, character.attributes.get("base_attack"), character.attributes.get("melee"),
					character.attributes.get("range"), character.attributes.get("graple"), notes, cp, sp, gp, pp, xp,
					character.attributes.get("spellsperday"), character.attributes.get("powerpoints"),
					character.attributes.get("avatar"));
			finish();
			return true;
		case R.id.delete:
			// Confirmation prompt
			confirmDelete();
			return true;
		case R.id.export:
			exportCharacter();
			return true;
		case R.id.print:
			shareCharacterSheet();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// 112 is the code both export paths use when they request the storage permission.
		case 112: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The export is not retried automatically, so the user is told to tap the button
				// again.
				Toast.makeText(
						this,
						"You can now export the character (click again).",
						Toast.LENGTH_LONG).show();
			} else {

				Toast.makeText(
						this,
						"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Coming back from a single-pane sub-sheet activity can change class rows, so the caption
		// and HP are refreshed after one second.
		scheduleRefresh(1000);
	}

	/**
	 * A new character's rows move to its id when it is saved, but the sheets shown beside the form
	 * save once more under -1 as they stop; those copies would pass on to the next new character.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is only being recreated, for example on rotation,
		// so the -1 rows survive for the new instance. They are removed only when a new
		// character's screen really closes.
		if (isFinishing() && characterId == -1) {
			database.deleteEquipment(-1);
			database.deleteSkills(-1);
			database.deleteFeats(-1);
			database.deleteSpells(-1);
			database.deleteItems(-1);
			database.deleteClasses(-1);
			database.deletePowers(-1);
		}
	}
}
