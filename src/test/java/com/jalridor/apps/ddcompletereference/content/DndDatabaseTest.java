/*
 * Exercises the database layer under Robolectric: each test writes through DndDatabase's imports
 * or inserts, then reads back through a load or search method, whose results the assertions take
 * from ContentIndex.entries or StartFlow.titles, or through raw SQL via column.
 */
package com.jalridor.apps.ddcompletereference.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalridor.apps.ddcompletereference.StartFlow;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content layer as the screens use it: the shipped database copied by ensureDatabase, the
 * imports, the searches and the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DndDatabaseTest {

	/**
	 * One array of rows per table, by position: the import error test shows the first three are
	 * item, spell and domain; here the second holds the spell Light and the fifth the feat
	 * Blind-Fight, id 8.
	 */
	private static final String LIGHT_AND_BLIND_FIGHT = "[[],"
			+ "[{\"id\":\"5\",\"name\":\"Light\",\"school\":\"Evocation\",\"subschool\":\"[Light]\",\"level\":\"Cleric 0, Wizard 0\",\"full_text\":\"An object shines like a torch.\",\"reference\":\"SRD\"}],"
			+ "[],[],[{\"id\":\"8\",\"name\":\"Blind-Fight\",\"type\":\"General\",\"full_text\":\"Fight well without light.\",\"reference\":\"SRD\"}]]";

	private Context context;
	private DndDatabase db;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		db = StartFlow.database(null);
	}

	/**
	 * Joins the first column of every row with commas, so a query with no rows gives the empty
	 * string several assertions expect; the database is open only around this query.
	 */
	private String column(String sql, String... args) {
		db.reopenDatabase();
		Cursor cursor = db.getDatabase().rawQuery(sql, args);
		StringBuilder res = new StringBuilder();
		while (cursor.moveToNext()) {
			res.append(res.length() > 0 ? "," : "").append(cursor.getString(0));
		}
		cursor.close();
		db.closeDatabase();
		return res.toString();
	}

	@Test
	public void jsonImportKeepsIdsWhenOverwritingAndDropsThemOtherwise() throws Exception {
		String sword = "[[{\"id\":\"900\",\"name\":\"Flame Tongue\",\"category\":\"Weapon\",\"subcategory\":\"Specific\",\"full_text\":\"A burning blade.\",\"reference\":\"DMG\"}]]";
		db.importData(sword, true);
		// A second overwriting import of the same id 900 must still leave one matching row, and
		// the entry's name field carries that id.
		db.importData(sword, true);
		db.loadItems("flame", "Weapon", "");
		assertEquals(1, ContentIndex.entries.size());
		assertEquals("900", ContentIndex.entries.get(0).name);

		// Without overwrite the id is dropped, so the same sword lands as a second row and the
		// search finds two.
		db.importData(sword, false);
		db.loadItems("flame", "", "");
		assertEquals(2, ContentIndex.entries.size());
	}

	@Test
	public void xmlImportWritesEveryTableItNames() throws Exception {
		db.importData("<?xml version=\"1.0\"?>\n<dnd35>\n"
				+ " <spell><row><name>Light</name><school>Evocation</school><subschool>[Light]</subschool>"
				+ "<level>Cleric 0, Wizard 0</level><full_text>Shines.</full_text><reference>SRD</reference></row></spell>\n"
				+ " <feat><row><name>Alertness</name><type>General</type><full_text>+2 on Listen.</full_text>"
				+ "<reference>SRD</reference></row></feat>\n</dnd35>", false);

		// Light's level text is Cleric 0, Wizard 0, which must satisfy the Wizard and 0 filters.
		db.loadSpells("", "", "", "Wizard", "0", false);
		assertEquals(Arrays.asList("Light"), StartFlow.titles());
		db.loadFeats("", "General");
		assertEquals(Arrays.asList("Alertness"), StartFlow.titles());
	}

	@Test
	public void pcgenImportStoresTheCharacterThroughThePlayerTables() throws Exception {
		db.importData("PCGVERSION:2.0\n# PCGen character\nCHARACTERNAME:Tordek\nPLAYERNAME:Bob\nRACE:Dwarf\nALIGN:LG\n"
				+ "STAT:STR|SCORE:15\nSTAT:CON|SCORE:16\nCLASS:Fighter|SUBCLASS:None|LEVEL:2\nCLASS:Cleric|LEVEL:1\n"
				+ "SKILL:Climb|OUTPUTORDER:1|CLASSBOUGHT:[CLASS:Fighter|RANKS:4.0|COST:1]|CLASSBOUGHT:[CLASS:Cleric|RANKS:0.5|COST:2]\n"
				+ "FEAT:Power Attack|TYPE:General\nEQUIPNAME:Dwarven Waraxe|OUTPUTORDER:1|COST:30|QUANTITY:2.0\n", false);

		db.loadCharacters();
		ContentIndex.ContentEntry tordek = ContentIndex.entries.get(0);
		assertEquals("Tordek", tordek.title);
		// The code LG must come back as lawful good under the key allignment, and classlevel joins
		// the class lines as Fighter 2, Cleric 1.
		assertEquals("Bob|Dwarf|lawful good|15|16|Fighter 2, Cleric 1", tordek.attributes.get("playername") + "|"
				+ tordek.attributes.get("race") + "|" + tordek.attributes.get("allignment") + "|"
				+ tordek.attributes.get("str_score") + "|" + tordek.attributes.get("con_score") + "|"
				+ tordek.attributes.get("classlevel"));
		// The character entry's name is the key its rows carry in each player table.
		String where = " WHERE character=?";
		// One row per level, numbered across classes: Fighter's two levels become 1 and 2, then
		// Cleric's single level becomes 3.
		assertEquals("Fighter 1,Fighter 2,Cleric 3", column("SELECT name || ' ' || level FROM player_classes" + where + " ORDER BY id", tordek.name));
		// Ranks bought in both classes add up: 4.0 plus 0.5 is the 4.5 that starts the stored
		// value.
		assertEquals("Climb 4.5-sepa-0", column("SELECT name || ' ' || ranks FROM player_skills" + where, tordek.name));
		assertEquals("Power Attack", column("SELECT name FROM player_feats" + where, tordek.name));
		assertEquals("Dwarven Waraxe 2", column("SELECT name || ' ' || amount FROM player_items" + where, tordek.name));
	}

	@Test
	public void searchEverythingListsNameMatchesFirst() throws Exception {
		db.importData(LIGHT_AND_BLIND_FIGHT, true);

		// Light matches by name; Blind-Fight only through its text, fight well without light, so
		// it must come second.
		db.searchAll("light");
		// name matches first, then text matches
		assertEquals("Light Spell,Blind-Fight Feat", ContentIndex.entries.get(0).title + " "
				+ ContentIndex.entries.get(0).getType() + "," + ContentIndex.entries.get(1).title + " "
				+ ContentIndex.entries.get(1).getType());
	}

	@Test
	public void providerAnswersQueriesOnItsTables() throws Exception {
		db.importData(LIGHT_AND_BLIND_FIGHT, true);

		// The path segment after the authority picks the table, and the selection with its
		// argument filters it.
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + ItemProvider.authority + "/feat"),
				null, "id = ?", new String[] { "8" }, null);
		cursor.moveToFirst();
		assertEquals("Blind-Fight", cursor.getString(cursor.getColumnIndex("name")));
		cursor.close();
	}

	@Test
	public void customEntryGoesToTheColumnsTheFormNames() {
		// HomebrewSchermActivity's order: table, name, item category, item subcategory, school,
		// subschool, equipment category, level, CR, family, monster type, feat type, class type,
		// short description, text, reference
		db.insertOrUpdateEntry("equipment", "Rope", "Weapon", "Specific", "Evocation", "[Fire]", "Gear",
				"1", "2", "Animal", "Beast", "General", "Prestige", "", "<p>50 ft.</p>", "User");

		// The call passes both an item category, Weapon, and an equipment category, Gear; for the
		// equipment table the category column must take Gear.
		assertEquals("Gear", column("SELECT category FROM equipment WHERE name=?", "Rope"));
	}

	@Test
	public void shippedDatabaseIsCopiedAgainOnlyWhenTheMarkerChanges() throws Exception {
		db.createRulesTable();
		db.insertRule("Critical fumbles", "A natural 1 drops the weapon.");
		// With the marker unchanged, ensureDatabase must not copy the shipped database again, so
		// the new rule survives.
		db.ensureDatabase(context);
		assertEquals("Critical fumbles", column("SELECT name FROM rules"));

		// Changing the stored databaseupdate marker forces a fresh copy, after which the rules
		// table has no rows.
		BookmarkStore.putInt(context, "databaseupdate", 0);
		db.ensureDatabase(context);
		assertEquals("", column("SELECT name FROM rules"));
	}

	@Test
	public void importErrors() throws Exception {
		// a row without a name rolls its table back and ends the import quietly
		db.importData("[[{\"name\":\"Rope\",\"category\":\"Gear\",\"full_text\":\"\",\"reference\":\"x\"}],"
				+ "[{\"school\":\"Evocation\",\"full_text\":\"no name\",\"reference\":\"x\"}],"
				+ "[{\"name\":\"Air\",\"full_text\":\"\",\"reference\":\"x\"}]]", false);
		// Rope is kept, the spell table is rolled back, and domain stays empty because the import
		// ended before its Air row.
		assertEquals("Rope||", column("SELECT name FROM item") + "|" + column("SELECT name FROM spell") + "|"
				+ column("SELECT name FROM domain"));

		// text that is neither JSON nor a character fails the import; the deity import ignores it
		assertThrows(Exception.class, () -> db.importData("not a data file", false));
		db.importJson("not a data file", true);
		assertEquals("", column("SELECT name FROM deity"));
	}
}
