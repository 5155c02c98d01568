package com.jalridor.apps.ddcompletereference.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content layer as the screens use it: the shipped database copied by ensureDatabase, the
 * imports, the searches, bookmarks and the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DndDatabaseTest {

	private static final String LIGHT_AND_BLIND_FIGHT = "[[],"
			+ "[{\"id\":\"5\",\"name\":\"Light\",\"school\":\"Evocation\",\"subschool\":\"[Light]\",\"level\":\"Cleric 0, Wizard 0\",\"full_text\":\"An object shines like a torch.\",\"reference\":\"SRD\"}],"
			+ "[],[],[{\"id\":\"8\",\"name\":\"Blind-Fight\",\"type\":\"General\",\"full_text\":\"Fight well without light.\",\"reference\":\"SRD\"}]]";

	private Context context;
	private DndDatabase db;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		db = new DndDatabase(context);
		db.ensureDatabase(context);
	}

	private String column(String sql) {
		db.reopenDatabase();
		Cursor cursor = db.getDatabase().rawQuery(sql, null);
		StringBuilder res = new StringBuilder();
		while (cursor.moveToNext()) {
			res.append(res.length() > 0 ? "," : "").append(cursor.getString(0));
		}
		cursor.close();
		db.closeDatabase();
		return res.toString();
	}

	/** Read the way the start screen reads its asset packs: lines joined without newlines. */
	private String asset(String name) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "utf-8"));
		StringBuilder text = new StringBuilder();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			text.append(line);
		}
		reader.close();
		return text.toString();
	}

	@Test
	public void jsonImportKeepsIdsWhenOverwritingAndDropsThemOtherwise() throws Exception {
		String sword = "[[{\"id\":\"900\",\"name\":\"Flame Tongue\",\"category\":\"Weapon\",\"subcategory\":\"Specific\",\"full_text\":\"A burning blade.\",\"reference\":\"DMG\"}]]";
		db.importData(sword, true);
		db.importData(sword, true);
		db.loadItems("flame", "Weapon", "");
		assertEquals(1, ContentIndex.entries.size());
		assertEquals("900", ContentIndex.entries.get(0).name);

		db.importData(sword, false);
		db.loadItems("flame", "", "");
		assertEquals(2, ContentIndex.entries.size());
	}

	@Test
	public void firstStartImportsTheShippedDeities() throws Exception {
		db.createPlayerTables();
		db.createDeityTable();
		db.addCurrencyColumns();
		db.upgradeDatabase(0);
		db.importJson(asset("deities.dd35"), true);
		db.importJson(asset("deities2.dd35"), true);

		db.searchDeities("", "", "lawful good", "");
		assertEquals("Heironeous,Moradin,Yondalla", titles());
		assertEquals("Longsword", ContentIndex.entries.get(0).attributes.get("favored_weapon"));
	}

	@Test
	public void italianPackImportsSpellsFoundByTheItalianClassName() throws Exception {
		db.importData(LIGHT_AND_BLIND_FIGHT, true);
		db.importData(asset("italianspells.dd35"), true);
		db.importData(asset("italiandomains.dd35"), true);

		db.loadSpells("", "", "", "Mago", "3", false);
		assertEquals("Palla di fuoco", titles());
		db.loadDomains();
		assertEquals(3, ContentIndex.entries.size());
	}

	@Test
	public void characterObjectImportAddsTheCharacterAndItsRows() throws Exception {
		String char35 = "{\"id\":\"7\",\"name\":\"Lidda\",\"playername\":\"Ann\",\"classlevel\":\"Rogue 1\",\"race\":\"Halfling\","
				+ "\"allignment\":\"chaotic good\",\"hp\":\"8\",\"currenthp\":\"8\",\"ac\":\"15\",\"touch\":\"13\",\"ff\":\"12\","
				+ "\"initiative\":\"3\",\"str_score\":\"10\",\"dex_score\":\"17\",\"con_score\":\"12\",\"int_score\":\"12\","
				+ "\"wis_score\":\"10\",\"cha_score\":\"14\",\"fort\":\"1\",\"ref\":\"5\",\"will\":\"0\",\"base_attack\":\"0\","
				+ "\"melee\":\"0\",\"range\":\"4\",\"graple\":\"-4\",\"notes\":\"\",\"player_skills\":[{\"id\":\"3\","
				+ "\"character\":\"7\",\"name\":\"Hide\",\"total\":\"11\",\"ability\":\"Dex\",\"ranks\":\"4-sepa-0\"}]}";
		db.importData(char35, false);

		db.loadCharacters();
		ContentIndex.ContentEntry lidda = ContentIndex.entries.get(0);
		assertEquals("Lidda", lidda.title);
		assertEquals("Halfling", lidda.attributes.get("race"));
		assertEquals("Hide", column("SELECT name FROM player_skills WHERE character=" + lidda.name));
	}

	@Test
	public void xmlImportWritesEveryTableItNames() throws Exception {
		db.importData("<?xml version=\"1.0\"?>\n<dnd35>\n"
				+ " <spell><row><name>Light</name><school>Evocation</school><subschool>[Light]</subschool>"
				+ "<level>Cleric 0, Wizard 0</level><full_text>Shines.</full_text><reference>SRD</reference></row></spell>\n"
				+ " <feat><row><name>Alertness</name><type>General</type><full_text>+2 on Listen.</full_text>"
				+ "<reference>SRD</reference></row></feat>\n</dnd35>", false);

		db.loadSpells("", "", "", "Wizard", "0", false);
		assertEquals("Light", titles());
		db.loadFeats("", "General");
		assertEquals("Alertness", titles());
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
		assertEquals("Bob|Dwarf|lawful good|15|16|Fighter 2, Cleric 1", tordek.attributes.get("playername") + "|"
				+ tordek.attributes.get("race") + "|" + tordek.attributes.get("allignment") + "|"
				+ tordek.attributes.get("str_score") + "|" + tordek.attributes.get("con_score") + "|"
				+ tordek.attributes.get("classlevel"));
		String where = " WHERE character=" + tordek.name;
		assertEquals("Fighter 1,Fighter 2,Cleric 3", column("SELECT name || ' ' || level FROM player_classes" + where + " ORDER BY id"));
		assertEquals("Climb 4.5-sepa-0", column("SELECT name || ' ' || ranks FROM player_skills" + where));
		assertEquals("Power Attack", column("SELECT name FROM player_feats" + where));
		assertEquals("Dwarven Waraxe 2", column("SELECT name || ' ' || amount FROM player_items" + where));
	}

	@Test
	public void searchEverythingAndBookmarksSavedAndLoadedBack() throws Exception {
		db.importData(LIGHT_AND_BLIND_FIGHT, true);

		db.searchAll("light");
		// name matches first, then text matches
		assertEquals("Light Spell,Blind-Fight Feat", ContentIndex.entries.get(0).title + " "
				+ ContentIndex.entries.get(0).getType() + "," + ContentIndex.entries.get(1).title + " "
				+ ContentIndex.entries.get(1).getType());

		BookmarkStore.saveValue(context, "Spelllijst", "5");
		BookmarkStore.saveValue(context, "Featlijst", "8");
		// the start screen's bookmark list
		String[] tables = db.getTableNamesWithEquipment();
		db.clearResults();
		db.loadByIds(BookmarkStore.getString(context, "Spelllijst", ""), tables[1], "Spell", true);
		db.loadByIds(BookmarkStore.getString(context, "Featlijst", ""), tables[4], "Feat", true);
		assertEquals("Light,Blind-Fight", titles());
		// a search screen's bookmark button
		db.loadByIdList(BookmarkStore.getBookmarks(context, "Spelllijst", ""), "spell", "Spell");
		assertEquals("Light", titles());
	}

	@Test
	public void providerAnswersQueriesOnItsTables() throws Exception {
		db.importData(LIGHT_AND_BLIND_FIGHT, true);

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
		db.insertOrUpdateEntry("feat", "Quick Draw", "Weapon", "Specific", "Evocation", "[Fire]", "Gear",
				"1", "2", "Animal", "Beast", "General", "Prestige", "", "<p>Draw fast.</p>", "User");
		db.insertOrUpdateEntry("equipment", "Rope", "Weapon", "Specific", "Evocation", "[Fire]", "Gear",
				"1", "2", "Animal", "Beast", "General", "Prestige", "", "<p>50 ft.</p>", "User");

		assertEquals("General", column("SELECT type FROM feat WHERE name='Quick Draw'"));
		assertEquals("Gear", column("SELECT category FROM equipment WHERE name='Rope'"));
	}

	@Test
	public void shippedDatabaseIsCopiedAgainOnlyWhenTheMarkerChanges() throws Exception {
		db.createRulesTable();
		db.insertRule("Critical fumbles", "A natural 1 drops the weapon.");
		db.ensureDatabase(context);
		assertEquals("Critical fumbles", column("SELECT name FROM rules"));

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
		assertEquals("Rope||", column("SELECT name FROM item") + "|" + column("SELECT name FROM spell") + "|"
				+ column("SELECT name FROM domain"));

		// text that is neither JSON nor a character fails the import; the deity import ignores it
		assertThrows(Exception.class, () -> db.importData("not a data file", false));
		db.importJson("not a data file", true);
		assertEquals("", column("SELECT name FROM deity"));
	}

	private String titles() {
		StringBuilder res = new StringBuilder();
		for (ContentIndex.ContentEntry entry : ContentIndex.entries) {
			res.append(res.length() > 0 ? "," : "").append(entry.title);
		}
		return res.toString();
	}
}
