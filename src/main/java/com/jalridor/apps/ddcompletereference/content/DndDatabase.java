/*
 * Wraps the app's SQLite file of reference tables (spells, items, monsters and others) and the
 * player character tables; most methods open the file by path, keep the handle in one shared field
 * and close it before returning. Most load and search methods clear the static ContentIndex and
 * refill it with ContentEntry objects whose id, name and full_text come from those columns, with
 * the other usable columns as attributes. The player_* child tables point to player_characters
 * through a character column, which the insert, delete, export and import methods key on. Exports
 * are JSON arrays positioned by getTableNames, and importData reads them back by the same
 * positions. ensureDatabase has to run first so the file exists, and upgradeDatabase adds the
 * tables and columns the character methods write to.
 */
package com.jalridor.apps.ddcompletereference.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.R;
import com.jalridor.apps.ddcompletereference.content.ContentIndex.ContentEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's default-locale check is silenced for the class; toLowerCase and toUpperCase are called
 * without a Locale in exportRow, deleteRow and getEntry, and their results are used as table names
 * and labels.
 */
@SuppressLint("DefaultLocale")
public class DndDatabase extends SQLiteOpenHelper {

	// The Android's default system path of your application database.

	
	@SuppressLint("SdCardPath")
	private static String databasePath = "/data/data/com.jalridor.apps.ddcompletereference/databases/";

	private static final AtomicInteger idCounter = new AtomicInteger(1);

	/**
	 * Every direct open in this class uses this path; copyDatabaseFromAssets and reopenDatabase
	 * build the same string again from databasePath, so all of them reach one file.
	 */
	private String databaseFilePath = databasePath + "dnd35.sandg";

	/**
	 * Single shared handle: nearly every method reassigns it with a fresh open and closes it at
	 * its end, so it is not held between calls except after reopenDatabase or getDatabase.
	 */
	private SQLiteDatabase database;

	/**
	 * Used for the asset stream, the files directory of the save methods and the lang string that
	 * picks the class name language.
	 */
	private final Context context;

	/**
	 * One ContentValues per child-table insert, kept between calls; each insert method puts every
	 * key it needs again before inserting, so no value from an earlier call reaches the table.
	 */
	private ContentValues powerValues = new ContentValues();

	private ContentValues spellValues = new ContentValues();

	private ContentValues itemValues = new ContentValues();

	private ContentValues secondaryEquipValues = new ContentValues();

	private ContentValues equipValues = new ContentValues();

	private ContentValues featValues = new ContentValues();

	private ContentValues classValues = new ContentValues();

	private ContentValues skillValues = new ContentValues();

	/**
	 * Registers the helper under the same file name with version 1; onCreate and onUpgrade do
	 * nothing, so the schema comes from the copied asset and the create and alter methods here.
	 */
	public DndDatabase(Context context) {
		super(context, "dnd35.sandg", null, 1);

		// Replaces the static path with the absolute path the platform gives for this file name,
		// and the next line appends the file name to that value to form databaseFilePath.
		databasePath = context.getDatabasePath("dnd35.sandg")
				.getAbsolutePath();

		this.databaseFilePath = databasePath + "dnd35.sandg";

		Log.v("db", "path:" + databasePath);

		this.context = context;
	}


	/**
	 * Escapes a string for placement inside a JSON string literal; null or empty input gives an
	 * empty string, and characters at or above the space character, non-ASCII included, pass
	 * through unchanged.
	 */
	public static String escapeJson(String s) {
		if (s == null || 0 == s.length()) {
			return "";
		}

		char         c = '\0';
		int          i;
		int          len = s.length();
		// Four extra characters of capacity leave room for a few escapes before the builder has to
		// grow.
		StringBuilder sb = new StringBuilder(len + 4);
		String       t;

		for (i = 0; i < len; i += 1) {
			c = s.charAt(i);
			switch (c) {
				case '\\':
				case '"':
					sb.append('\\');
					sb.append(c);
					break;
				// The slash is escaped as well, so "a/b" becomes "a\/b"; JSON readers accept both
				// forms.
				case '/':
					sb.append('\\');
					sb.append(c);
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					if (c < ' ') {
						t = "000" + Integer.toHexString(c);
						sb.append("\\u" + t.substring(t.length() - 4));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Quotes a column name for use in a statement.
	 */
	private static String quoteIdentifier(String name) {
		// Doubles embedded quotes and wraps the result, so a"b becomes "a""b"; the import methods
		// use it for JSON keys that become column names.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Checks if a column exists in a given table.
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		int columnIndex = -1;
		try {
			// LIMIT 0 returns no rows but still carries the column names, which is all
			// getColumnIndex needs.
			Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			columnIndex = cursor.getColumnIndex(columnName);
		} catch (Exception e) {
			// A failing query, such as one on a missing table, leaves the index at -1, so the
			// method reports the column as absent.
			Log.d("existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
		}

		return columnIndex != -1;

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it don't.
	 */
	private boolean databaseExists() {

		SQLiteDatabase checkDB = null;

		try {

			// With only NO_LOCALIZED_COLLATORS the open is read-write without create-if-necessary,
			// so a missing file raises SQLiteException instead of creating an empty database.
			checkDB = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		} catch (SQLiteException e) {

			// database don't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// True only when the open succeeded; the handle is closed at once since the check needs
		// nothing from it.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring ByteStream.
	 * 
	 * */

	private void copyDatabaseFromAssets() throws IOException {

		// Open your local db as the input stream

		InputStream myInput = context.getAssets().open("dnd35.sandg");

		// Path to the just created empty db

		String outFileName = databasePath + "dnd35.sandg";

		// Open the empty db as the output stream

		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile

		byte[] buffer = new byte[1024];

		int length;

		// read returns -1 at the end of the asset, which ends the loop; each pass writes only the
		// bytes actually read into the 1 KB buffer.
		while ((length = myInput.read(buffer)) > 0) {

			myOutput.write(buffer, 0, length);

		}

		// Close the streams

		myOutput.flush();

		// Flush and close before returning, so the copied file is complete when the caller reopens
		// it.
		myOutput.close();

		myInput.close();

	}

	/**
	 * English names kept index-aligned with getLocalizedClassNames; translateClassName relies on
	 * both arrays listing the same classes in the same order.
	 */
	private String[] getSpellClassNames() {
		return new String[] { "All", "Wizard", "Sorcerer", "Cleric", "Druid",
				"Bard", "Ranger", "Paladin", "Evil", "Good", "Animal", "Plant",
				"Death", "Chaos", "Law" };
	}

	/**
	 * Percent-encodes the characters WebView.loadData treats specially in its URL-style data: '#'
	 * would start a fragment and '%' an escape. Example: "50% off #1's" becomes "50%25 off
	 * %231%27s".
	 */
	private String encodeHtml(String input) {

		String res = "";
		StringBuilder out = new StringBuilder(input.length() + 100);
		char[] chars = input.toCharArray();

		for (int i = 0; i < chars.length; i++) {

			char ch = input.charAt(i);
			// res is reset for every character so an escape from the previous character is not
			// appended again.
			res = "";
			switch (ch) {
			case '#':
				res = "%23";
				break;

			case '\'':
				res = "%27";
				break;

			case '%':
				res = "%25";
				break;

			default:
				// Plain characters are appended here, and the empty res appended after the switch
				// adds nothing for them.
				out.append(ch);
				res = "";
				break;
			}

			out.append(res);

		}

		return out.toString();

	}

	/**
	 * Spell level filter choices: "All" followed by levels 0 to 9.
	 */
	public String[] getLevelFilters() {
		return new String[] { "All", "0", "1", "2", "3", "4", "5", "6", "7",
				"8", "9" };
	}

	/**
	 * Level choices 0 to 9 plus a trailing "Custom" entry.
	 */
	public String[] getCasterLevels() {
		return new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"Custom" };
	}

	/**
	 * Picks Italian labels when the lang resource is "it", otherwise the English list; position i
	 * means the same class in both lists and in getSpellClassNames.
	 */
	public String[] getLocalizedClassNames() {
		if (this.context.getString(R.string.lang).equals("it")) {
			return new String[] { "All", "Mago", "Stregone", "Chierico",
					"Druido", "Bardo", "Ranger", "Paladino", "Male", "Bene",
					"Animale", "Natura", "Morte", "Caos", "Legge" };
		} else {
			return new String[] { "All", "Wizard", "Sorcerer", "Cleric",
					"Druid", "Bard", "Ranger", "Paladin", "Evil", "Good",
					"Animal", "Plant", "Death", "Chaos", "Law" };
		}
	}

	/**
	 * Fixed psionic class filter list, with "All" first.
	 */
	public String[] getPsionicClasses() {
		return new String[] { "All", "Psion", "Wilder", "Psychic warrior",
				"Nomad", "Shaper", "Telepath", "Seer", "Kineticist", "Egoist" };
	}

	/**
	 * Builds a filter list from the distinct subschool values with "All" at index 0, so the array
	 * is one longer than the row count: three distinct values give a length of four. A NULL
	 * subschool shows up as a null entry.
	 */
	public String[] getSpellSubschools() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT subschool FROM spell", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("subschool");

		int i = 1;
		// Rows fill positions from 1 upward, after the "All" slot.
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Same pattern as getSpellSubschools, over the distinct school values.
	 */
	public String[] getSpellSchools() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT school FROM spell", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("school");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Distinct weapon types in alphabetical order, without an "All" entry, so the array length
	 * equals the row count.
	 */
	public String[] getWeaponTypes() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT DISTINCT type FROM equipment WHERE family='Weapons' ORDER BY type ASC",
						null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("type");

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();

		return res;
	}

	/**
	 * Distinct armor and shield subcategories, sorted, without an "All" entry.
	 */
	public String[] getArmorSubcategories() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT DISTINCT subcategory FROM equipment WHERE family='Armor and Shields' ORDER BY subcategory ASC",
						null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("subcategory");

		int i = 0;
		if (cursor.moveToFirst()) {

			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();

		return res;
	}

	/**
	 * Distinct weapon names, sorted, with no leading "All".
	 */
	public String[] getWeaponNames() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT DISTINCT name FROM equipment WHERE family='Weapons' ORDER BY name ASC",
						null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("name");

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();

		return res;
	}

	/**
	 * Distinct armor and shield names, sorted, with no leading "All".
	 */
	public String[] getArmorNames() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT DISTINCT name FROM equipment WHERE family='Armor and Shields' ORDER BY name ASC",
						null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("name");

		int i = 0;
		if (cursor.moveToFirst()) {

			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();

		return res;
	}

	/**
	 * Distinct skill names, sorted, with no leading "All".
	 */
	public String[] getSkillNames() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT name FROM skill ORDER BY name ASC", null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("name");

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();

		return res;
	}

	/**
	 * Lists house rules from the rules table followed by three fixed rule sheets, replacing
	 * whatever ContentIndex held.
	 */
	public void loadRules() {
		ContentIndex.clear();
		// The tables are created first because the rules table and the player tables may not exist
		// yet in the copied file, and the SELECT below would fail on a missing table.
		this.createPlayerTables();
		this.createRulesTable();

		String name = null;
		String full_text = null;
		int id = 0;

		Map<String, String> attributes = new HashMap<String, String>();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String query = "SELECT * FROM rules " + "ORDER BY id ASC";

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {

				// The same map is cleared and refilled for every row, so only the current row's
				// attributes are in it.
				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				// Columns are sorted by position: name, full_text and id fill the entry fields and
				// the rest become attributes. If a column is missing, its variable keeps the
				// previous row's value.
				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						// NULL and the literal "None" are left out of the attributes.
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col), attr);
						}
					}
				}

				// Rows from the rules table are labelled "HouseRule"; exportRow maps that label
				// back to the rules table.
				ContentIndex.add(new ContentEntry("" + id, name, full_text, attributes,
						"HouseRule"));

			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();
		
		
		// Fixed entries with ids 10000 to 10002 carry an html file name in the full_text slot
		// instead of rule text, and the label "Rule".
		ContentIndex.add(new ContentEntry(
				""+10000, "Combat Rules", "combatsheet.html", attributes,
				"Rule"));
		
		ContentIndex.add(new ContentEntry(""+10001,
				"Carrying, Movement and Exploration", "movementsheet.html",
				attributes, "Rule"));
		
		ContentIndex.add(new ContentEntry(""+10002,
				"Special Abilities & Conditions", "specialabilities.html",
				attributes, "Rule"));
		

	}

	/**
	 * Creates the user rules table if missing: an autoincrement id, a required name, and optional
	 * full_text and reference.
	 */
	public void createRulesTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		database.execSQL("create table if not exists rules("
				+ "id integer primary key autoincrement, "
				+ "name text not null, " + "full_text text, "
				+ "reference text );");

		database.close();
	}

	/**
	 * Fills ContentIndex with one "Character" entry per player_characters row, sorted by name.
	 */
	public void loadCharacters() {
		ContentIndex.clear();

		// Ensures player_characters and its child tables exist before the SELECT, so a first call
		// on a fresh file does not fail.
		this.createPlayerTables();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT * FROM player_characters ORDER BY name ASC", null);

		// Splitting the query result by columns.

		Map<String, String> attributes = new HashMap<String, String>();

		int nameColumIndex = cursor.getColumnIndex("name");
		int idColumnIndex = cursor.getColumnIndex("id");

		String name = null;

		int id = 0;

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == nameColumIndex) {
						name = cursor.getString(col);
						// An empty name is shown as "NO NAME" so the list has a visible label.
						if (name.equals("")) {
							name = "NO NAME";
						}
					} else if (col == idColumnIndex) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						// Unlike the other loaders, missing values are kept: NULL, "" and "None"
						// are all stored as an empty attribute, so every column name is present in
						// the map.
						if (attr == null || attr.equals("")) {
							attr = "";
						}
						if (attr == null || attr.equals("None")) {
							attributes.put(cursor.getColumnName(col), "");
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				// Characters carry a single space as their text; their data lives in the
				// attributes.
				ContentIndex.add(new ContentEntry("" + id, name, " ",
						attributes, "Character"));
			

			} while (cursor.moveToNext());
			cursor.close();
		}
		database.close();

	}

	/**
	 * Creates player_characters and then the seven child tables. The CP, SP, GP, PP, XP, avatar,
	 * spellsperday and powerpoints columns written by saveCharacter and importCharacter are not in
	 * this statement; upgradeDatabase adds them.
	 */
	public void createPlayerTables() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Every stat is stored as text, so numbers such as hp or initiative come back as strings
		// unless read with getInt.
		database.execSQL("create table if not exists player_characters("
				+ "id integer primary key autoincrement, "
				+ "name text not null, " + "playername text, "
				+ "classlevel text, " + "race text, " + "allignment text, "
				+ "hp text, " + "currenthp text, " + "ac text, "
				+ "touch text, " + "ff text, " + "initiative text, "
				+ "str_score text, " + "dex_score text, " + "con_score text, "
				+ "int_score text, " + "wis_score text, " + "cha_score text, "
				+ "fort text, " + "ref text, " + "will text, "
				+ "base_attack text, " + "melee text, " + "range text, "
				+ "graple text, " + "notes text );");
		database.close();

		this.createPlayerEquipTable();
		this.createPlayerSkillsTable();
		this.createPlayerFeatsTable();
		this.createPlayerSpellsTable();
		this.createPlayerItemsTable();
		this.createPlayerClassesTable();
		this.createPlayerPowersTable();
	}

	/**
	 * Lists stored locations sorted by name, capped at 2000 rows, labelled "Location".
	 */
	public void loadLocations() {
		ContentIndex.clear();
		String name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String query = "SELECT * FROM location " + "ORDER BY name ASC"
				+ " LIMIT 2000";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attributes = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, full_text,
						attributes, "Location"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Weapon and gear rows of a character; equiptype 1 is written by insertEquip and 2 by
	 * insertSecondaryEquip, and character holds the owning player_characters id.
	 */
	public void createPlayerEquipTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_equip("
				+ "id integer primary key autoincrement, "
				+ "equiptype integer not null, "
				+ "character integer not null, " + "name text not null, "
				+ "type text, " + "attack text, " + "damage text, "
				+ "critical text, " + "notes text );");

		database.close();
	}

	/**
	 * Skill rows of a character; ranks is stored as ranks and misc joined by "-sepa-", see
	 * insertSkill.
	 */
	public void createPlayerSkillsTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_skills("
				+ "id integer primary key autoincrement, "
				+ "character integer not null, " + "name text not null, "
				+ "total text, " + "ability text, " + "ranks text );");

		database.close();
	}

	/**
	 * Feat rows of a character with optional description and notes.
	 */
	public void createPlayerFeatsTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_feats("
				+ "id integer primary key autoincrement, "
				+ "character integer not null, " + "name text not null, "
				+ "desc text, " + "notes text);");

		database.close();
	}

	/**
	 * Spell rows of a character; name packs name, level and school, and spellid links to the spell
	 * table.
	 */
	public void createPlayerSpellsTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_spells("
				+ "id integer primary key autoincrement, "
				+ "character integer not null, " + "name text not null, "
				+ "spellid text);");

		database.close();
	}

	/**
	 * Same shape as player_spells, holding psionic powers written by insertPower.
	 */
	public void createPlayerPowersTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_powers("
				+ "id integer primary key autoincrement, "
				+ "character integer not null, " + "name text not null, "
				+ "spellid text);");

		database.close();
	}

	/**
	 * Inventory rows of a character; amount is required text.
	 */
	public void createPlayerItemsTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_items("
				+ "id integer primary key autoincrement, "
				+ "character integer not null, " + "name text not null, "
				+ "amount text not null, " + "itemid text);");

		database.close();
	}

	/**
	 * Class rows of a character; level, classid and hp are all required.
	 */
	public void createPlayerClassesTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists player_classes("
				+ "id integer primary key autoincrement, "
				+ "character integer not null, " + "name text not null, "
				+ "level text not null, " + "classid text not null, "
				+ "hp text not null);");

		database.close();
	}

	/**
	 * Every column is NOT NULL, so inserts have to supply every field, empty strings included.
	 */
	public void createDeityTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists deity("
				+ "id integer primary key autoincrement, "
				+ "type text not null, " + "name text not null, "
				+ "alignment text not null, " + "portfolio text not null, "
				+ "full_text text not null, "
				+ "reference text not null, "
				+ "favored_weapon text not null);");

		database.close();
	}

	/**
	 * Adds the five currency and experience columns without checking first; SQLite rejects ADD
	 * COLUMN for a name that already exists, so a second call fails on the first statement.
	 * upgradeDatabase checks with columnExists instead.
	 */
	public void addCurrencyColumns() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("ALTER TABLE player_characters ADD COLUMN CP text;");
		database.execSQL("ALTER TABLE player_characters ADD COLUMN SP text;");
		database.execSQL("ALTER TABLE player_characters ADD COLUMN GP text;");
		database.execSQL("ALTER TABLE player_characters ADD COLUMN PP text;");
		database.execSQL("ALTER TABLE player_characters ADD COLUMN XP text;");

		database.close();
	}

	/**
	 * User location table; insertLocation fills it and loadLocations reads it.
	 */
	public void createLocationTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists location("
				+ "id integer primary key autoincrement, "
				+ "name text not null, " + "category text, " + "type text, "
				+ "population text, " + "size text, " + "alignment text, "
				+ "full_text text, " + "reference text, " + "notes text );");

		database.close();
	}

	/**
	 * Writes the JSON array to DnD35/<filename>.dd35 under the app files directory, creating the
	 * folder if needed. Any failure is printed and null is returned instead of a file.
	 */
	public File saveArrayFile(String filename, JSONArray json) {

		try {

			File path = new File(context.getFilesDir(), "DnD35");
			if (!path.exists()) {
				path.mkdirs();
			}

			File file = new File(path, filename + ".dd35");

			if (!file.exists()) {
				file.createNewFile();
			}

			// FileOutputStream truncates an existing file, so a second save with the same name
			// replaces the old content.
			FileOutputStream fOut = new FileOutputStream(file);
			// The writer uses the platform default charset.
			OutputStreamWriter writer = new OutputStreamWriter(fOut);

			String text = json.toString();

			writer.append(text);

			writer.close();
			fOut.close();

			return file;

		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as saveArrayFile but with a JSON object and the .char35 extension; exportCharacter
	 * produces the object this writes.
	 */
	public File saveCharacterFile(String filename, JSONObject json) {

		try {

			File path = new File(context.getFilesDir(), "DnD35");
			if (!path.exists()) {
				path.mkdirs();
			}

			File file = new File(path, filename + ".char35");

			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fOut = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(fOut);

			String text = json.toString();

			writer.append(text);

			writer.close();
			fOut.close();

			return file;

		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds or replaces a location marked with reference "User". Arguments are stored by position,
	 * so the order at the call site decides which column each value lands in.
	 */
	public String insertLocation(String name, String category, String type,
			String size, String population, String alignment, String notes,
			String full_text) {

		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("full_text", full_text);
		cv.put("reference", "User");
		Log.v("insert table", "location");

		cv.put("category", category);
		cv.put("type", type);
		cv.put("size", size);
		cv.put("population", population);
		cv.put("alignment", alignment);
		cv.put("notes", notes);

		long res = 0;

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// Upsert check: a User row with the same name is updated instead of a second row being
			// added.
			String checkQuery = "SELECT * FROM location "
					+ "WHERE reference = 'User' AND name="
					+ DatabaseUtils.sqlEscapeString(name);

			Cursor cursor = database.rawQuery(checkQuery, null);

			if (cursor.moveToFirst()) {
				// update returns the number of rows changed and insert the new row id, or -1 on
				// failure; both reach the caller as text, so a new row with id 57 gives "57" and
				// an update of one row gives "1".
				res = database.update("location", cv,
						"reference='User' AND name="
								+ DatabaseUtils.sqlEscapeString(name), null);
			} else {
				res = database.insert("location", null, cv);
			}

			database.close();

			Log.v("insert", " res:" + res);

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// "0" means the open or query failed before either call ran.
		return res + "";
	}

	/**
	 * Exports one row as an array of arrays with one inner array per getTableNames entry in the
	 * same order; only the inner array of the matching table holds the row. importData reads the
	 * outer position to choose the table.
	 */
	public JSONArray exportRow(String id, String table) {

		String[] tables = getTableNames();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Labels become table names: "Spell" becomes "spell", while "Goods" (from loadGoods) and
		// "HouseRule" (from loadRules) need explicit mappings.
		String t = table.toLowerCase();
		if (table.equals("Goods")) {
			t = "equipment";
		}
		if (table.equals("HouseRule")) {
			t = "rules";
		}

		JSONArray result = new JSONArray();

		for (int i = 0; i < tables.length; i++) {

			JSONArray rows = new JSONArray();

			if (tables[i].equals(t)) {

				// The id is passed as a quoted literal; SQLite applies the id column's integer
				// affinity to it, so '5' still matches id 5.
				String query = "SELECT * FROM " + tables[i] + " WHERE id="
						+ DatabaseUtils.sqlEscapeString(id);

				Cursor cursor = database.rawQuery(query, null);

				cursor.moveToFirst();

				int count = cursor.getColumnCount();

				JSONObject jsonObj = new JSONObject();

				for (int j = 0; j < count; j++) {

					if (cursor.getColumnName(j) != null) {
						try {

							if (cursor.getString(j) != null) {

								Log.d("export", cursor.getString(j));
								jsonObj.put(cursor.getColumnName(j),
										cursor.getString(j));
							} else {
								// NULL columns are written as empty strings so every column name
								// appears in the JSON object.
								jsonObj.put(cursor.getColumnName(j), "");
							}
						} catch (Exception e) {
							Log.d("export", e.getMessage());
						}

					}
				}

				rows.put(jsonObj);

				cursor.close();
			}
			// Added for every table, including non-matching ones, to keep each table at its index;
			// for "spell" the row lands at index 1 and the other thirteen arrays are empty.
			result.put(rows);
		}
		database.close();

		return result;
	}

	/**
	 * Exports one character as a JSON object: its columns as keys plus one key per child table
	 * holding an array of that table's rows. importCharacter reads the same keys back.
	 */
	public JSONObject exportCharacter(int characterId) {
		String[] tables = { "player_equip", "player_skills", "player_feats",
				"player_spells", "player_items", "player_classes",
				"player_powers" };

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		JSONObject result = new JSONObject();

		String query = "SELECT * FROM player_characters WHERE id=" + characterId;

		Cursor cursor = database.rawQuery(query, null);

		cursor.moveToFirst();

		// For an unknown id moveToFirst fails and the cursor is after the last row, so only the
		// child table arrays are written.
		if (cursor.isAfterLast() == false) {
			int count = cursor.getColumnCount();

			for (int j = 0; j < count; j++) {
				if (cursor.getColumnName(j) != null) {
					try {

						if (cursor.getString(j) != null) {

							Log.d("export", cursor.getString(j));
							result.put(cursor.getColumnName(j),
									cursor.getString(j));
						} else {
							result.put(cursor.getColumnName(j), "");
						}
					} catch (Exception e) {
						Log.d("export", e.getMessage());
					}

				}
			}
		}

		// Child rows are selected by their character column; each becomes an object with NULLs as
		// empty strings, and the original row id and character id are kept in it.
		for (int i = 0; i < tables.length; i++) {

			String childQuery = "SELECT * FROM " + tables[i]
					+ " WHERE character = " + characterId;

			Cursor childCursor = database.rawQuery(childQuery, null);

			JSONArray records = new JSONArray();

			childCursor.moveToFirst();

			while (childCursor.isAfterLast() == false) {
				int count = childCursor.getColumnCount();

				JSONObject element = new JSONObject();

				for (int j = 0; j < count; j++) {

					if (childCursor.getColumnName(j) != null) {
						try {

							if (childCursor.getString(j) != null) {

								Log.d("export", childCursor.getString(j));
								element.put(childCursor.getColumnName(j),
										childCursor.getString(j));
							} else {
								element.put(childCursor.getColumnName(j), "");
							}
						} catch (Exception e) {
							Log.d("export", e.getMessage());
						}

					}
				}

				records.put(element);
				childCursor.moveToNext();
			}

			try {
				result.put(tables[i], records);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			childCursor.close();
		}
		cursor.close();
		database.close();

		return result;
	}

	/**
	 * Adds one feat row for the character through the shared featValues; failures are printed and
	 * ignored.
	 */
	public void insertFeat(int character, String name, String desc, String notes) {
		this.featValues.put("character", character);
		this.featValues.put("name", name);
		this.featValues.put("desc", desc);
		this.featValues.put("notes", notes);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_feats", null, featValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Adds a spell row for a character; level and school are not separate columns, so they are
	 * packed into name.
	 */
	public void insertSpell(int character, String name, String spellid,
			String level, String school) {

		spellValues.put("character", character);
		// Example: name "Fireball", level "3", school "Evocation" is stored as
		// "Fireball-sepa-3-sepa-Evocation"; readers split on "-sepa-".
		spellValues.put("name", name + "-sepa-" + level + "-sepa-" + school);
		spellValues.put("spellid", spellid);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_spells", null, spellValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Adds one skill row; total and ability go to their own columns and misc is packed into ranks.
	 */
	public void insertSkill(int character, String name, String total,
			String ability, String ranks, String misc) {
		skillValues.put("character", character);
		skillValues.put("name", name);
		skillValues.put("total", total);
		skillValues.put("ability", ability);
		// Example: ranks "4" with misc "2" is stored as "4-sepa-2".
		skillValues.put("ranks", ranks + "-sepa-" + misc);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_skills", null, skillValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Adds a primary equipment row; insertSecondaryEquip writes the same columns with equiptype 2.
	 */
	public void insertEquip(int character, String name, String type,
			String attack, String damage, String crit, String notes) {

		equipValues.put("equiptype", 1);
		equipValues.put("character", character);
		equipValues.put("name", name);
		equipValues.put("type", type);
		equipValues.put("attack", attack);
		equipValues.put("damage", damage);
		equipValues.put("critical", crit);
		equipValues.put("notes", notes);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_equip", null, equipValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Updates a character by id, or inserts a new one when id is -1. Writes the currency, avatar,
	 * spellsperday and powerpoints columns, so upgradeDatabase must have added them or the
	 * statement fails and the failure is only printed.
	 */
	public void saveCharacter(int id, String name, String playername,
			String classlevel, String race, String allignment, String hp,
			String currenthp, String ac, String touch, String ff,
			String initiative, String str, String dex, String con,
			String intelligence, String wis, String cha, String fort,
			String ref, String will, String baseAttack, String melee,
			String range, String graple, String notes, String cp, String sp,
			String gp, String pp, String xp, String spellsperday,
			String powerpoints, String avatar) {

		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("playername", playername);
		cv.put("classlevel", classlevel);
		cv.put("race", race);
		cv.put("allignment", allignment);
		cv.put("hp", hp);
		cv.put("currenthp", currenthp);
		cv.put("ac", ac);
		cv.put("touch", touch);
		cv.put("ff", ff);
		cv.put("initiative", initiative);
		cv.put("str_score", str);
		cv.put("dex_score", dex);
		cv.put("con_score", con);
		cv.put("int_score", intelligence);
		cv.put("wis_score", wis);
		cv.put("cha_score", cha);
		cv.put("fort", fort);
		cv.put("ref", ref);
		cv.put("will", will);
		cv.put("notes", notes);
		cv.put("base_attack", baseAttack);
		cv.put("melee", melee);
		cv.put("range", range);
		cv.put("graple", graple);
		cv.put("CP", cp);
		cv.put("SP", sp);
		cv.put("GP", gp);
		cv.put("PP", pp);
		cv.put("XP", xp);
		cv.put("avatar", avatar);
		cv.put("spellsperday", spellsperday);
		cv.put("powerpoints", powerpoints);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// Any id other than -1 is an update; an id with no row changes nothing and inserts
			// nothing.
			if (id != -1) {
				database.update("player_characters", cv, "id=" + id, null);
			} else {
				// insert returns the new row id, which the following updates write into the child
				// rows.
				long res = database.insert("player_characters", null, cv);

				// Rows added before the character existed point to -1; attach them to the new id.
				ContentValues childValues = new ContentValues();
				childValues.put("character", "" + res);
				database.update("player_equip", childValues, "character=-1", null);
				database.update("player_skills", childValues, "character=-1", null);
				database.update("player_feats", childValues, "character=-1", null);
				database.update("player_spells", childValues, "character=-1", null);
				database.update("player_items", childValues, "character=-1", null);
				database.update("player_classes", childValues, "character=-1", null);
				database.update("player_powers", childValues, "character=-1", null);
			}

			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Parameters map to columns by table, not by name, in the order HomebrewSchermActivity passes
	 * its fields. For spell: school from domain, level from deity, subschool from level, and
	 * short_description from coinage. For monster: family from category, type from favored_weapon,
	 * ch and challenge_rating from cr, and alignment is left empty. Equipment category comes from
	 * descriptor, feat type from size, class type from speed. Other tables get name, full_text and
	 * reference plus the columns listed in their branch.
	 */
	public void insertOrUpdateEntry(String table, String name, String type,
			String alignment, String domain, String level, String descriptor,
			String deity, String cr, String category, String favored_weapon,
			String size, String speed, String coinage, String full_text,
			String reference) {

		// name, full_text and reference are set for every table; the branches below add the
		// columns that only certain tables have.
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("full_text", full_text);
		cv.put("reference", reference);
		Log.v("insert table", table);

		if (table.equals("spell")) {

			cv.put("school", domain);
			cv.put("level", deity);
			cv.put("subschool", level);
			cv.put("short_description", coinage);

		} else if (table.equals("item")) {

			cv.put("category", type);
			cv.put("subcategory", alignment);

		} else if (table.equals("equipment")) {

			cv.put("category", descriptor);

		} else if (table.equals("monster")) {
			cv.put("family", category);
			cv.put("type", favored_weapon);
			cv.put("alignment", "");
			cv.put("ch", cr);
			cv.put("challenge_rating", cr);

		} else if (table.equals("power")) {

			cv.put("level", deity);
			cv.put("short_description", coinage);

		} else if (table.equals("feat")) {

			cv.put("type", size);

		} else if (table.equals("class")) {

			cv.put("type", speed);
			cv.put("alignment", "");

		} else if (table.equals("deity")) {

			// The form has no fields for these, and the deity table takes no nulls.
			cv.put("type", "");
			cv.put("alignment", "");
			cv.put("portfolio", "");
			cv.put("favored_weapon", "");

		}

		long res = 0;

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// The table name is concatenated unquoted, so it must be one of the existing table
			// names; only the values are escaped.
			String checkQuery = "SELECT * FROM " + table + " "
					+ "WHERE reference = " + DatabaseUtils.sqlEscapeString(reference)
					+ " AND name=" + DatabaseUtils.sqlEscapeString(name);

			Cursor cursor = database.rawQuery(checkQuery, null);

			// Upsert keyed on reference and name: if any row matches, every row with that pair is
			// rewritten; otherwise one row is inserted. The result is only logged.
			if (cursor.moveToFirst()) {
				res = database.update(table, cv, "reference="
						+ DatabaseUtils.sqlEscapeString(reference) + " AND name="
						+ DatabaseUtils.sqlEscapeString(name), null);
			} else {
				res = database.insert(table, null, cv);
			}

			database.close();

			Log.v("insert", " res:" + res);

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Shows a cancelable popup with a fixed "no results" message; the button dismisses it.
	 */
	public void showNoResultsDialog(final Activity anyActivity) {

		final Dialog dialog = new Dialog(anyActivity,
				R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);

		TextView title = (TextView) dialog.findViewById(R.id.titleText);

		title.setText("No results.");

		WebView webView = (WebView) dialog.findViewById(R.id.webView1);

		String result = "<html><body>"
				+ "<p>The search query did not give any results.</p>"
				+ "</body></html>";

		// The html goes through encodeHtml because loadData reads its data as URL-encoded text.
		webView.loadData(encodeHtml(result), "text/html", null);

		Button ok = (Button) dialog.findViewById(R.id.ButtonCancel);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Shows the full_text of the first row whose name equals the trimmed name, in a popup sized to
	 * the screen; a fixed "not found" page replaces it when nothing matches.
	 */
	public void showDetailDialog(final Activity anyActivity, String name,
			String table) {

		// The name is trimmed and quoted as a literal, so the lookup is an exact, case-sensitive
		// match.
		String actualSearch = DatabaseUtils.sqlEscapeString(name.trim());

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String result = null;
		String title = null;

		String query = "SELECT * FROM " + table + " WHERE name = "
				+ actualSearch + " LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			int f = cursor.getColumnIndex("full_text");
			title = cursor.getString(cursor.getColumnIndex("name"));

			result = cursor.getString(f);

		} else {
			result = "<p>The searched item cannot be found.</p>";

			title = "Not found.";

		}

		final Dialog dialog = new Dialog(anyActivity,
				R.style.PrintDialogTheme);
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);

		TextView titletv = (TextView) dialog.findViewById(R.id.titleText);

		titletv.setText(title);

		final WebView webView = (WebView) dialog.findViewById(R.id.webView1);

		webView.getSettings();

		final String html = "<html><head></head><body>"
				+ result + "</body></html>";

		Button ok = (Button) dialog.findViewById(R.id.ButtonCancel);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		anyActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// Dialog size starts at 90% of the screen. On a wide screen the width is cut to height/1.5
		// only when that is above 800: 2560x1600 gives 2304x1440, then 1440/1.5 = 960, so the
		// width becomes 960; 1280x800 keeps 1152x720 because 720/1.5 = 480.
		int desiredWidth = (int) (width * 0.9f);
		int desiredHeight = (int) (height * 0.9f);
		if (desiredWidth > desiredHeight) {
			double d = desiredHeight / 1.5f;
			if (d > 800) {
				desiredWidth = (int) (d);
			}
		}

		lp.width = desiredWidth;
		lp.height = desiredHeight;
		dialog.getWindow().setAttributes(lp);

		// The text is already copied into html, so the cursor and database can close before the
		// delayed load runs.
		cursor.close();
		database.close();

		// The page is loaded half a second after the dialog is shown, on the looper of the thread
		// that called this method.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				webView.loadData(encodeHtml(html), "text/html", null);
			}
		}, 500);

	}

	/**
	 * Copies the bundled database when the file is missing or the stored marker under
	 * "databaseupdate" differs from the constant below, then stores that constant. The copy
	 * replaces the whole file, so rows written by the app before the copy are gone afterwards.
	 */
	public void ensureDatabase(Context context) throws IOException {

		final boolean dbExist = databaseExists();

		int createdVersion = BookmarkStore.getInt(context, "databaseupdate", 0);

		if (!dbExist || createdVersion != 12349) {

			// Opening and closing the helper's database before copying makes the platform create
			// its database under the app's database directory.
			SQLiteDatabase readableDatabase = this.getReadableDatabase();
			if (readableDatabase.isOpen()) {
				readableDatabase.close();
			}

			try {
				copyDatabaseFromAssets();
				BookmarkStore.putInt(context, "databaseupdate", 12349);

			} catch (IOException e) {
				e.printStackTrace();
				// A copy failure is rethrown as an Error, which ends the caller instead of leaving
				// a half-written file to be used.
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Loads entries by a comma-separated id list into a cleared ContentIndex, labelled with icon.
	 */
	public void loadByIdList(String idlist, String table, String icon) {
		loadByIds(idlist, table, icon, false);
	}

	/**
	 * Searches deities with substring filters on name, type, alignment and text, sorted by name.
	 */
	public void searchDeities(String name, String type, String alignment,
			String text) {

		ContentIndex.clear();

		String c_name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Each filter is wrapped in % and escaped, so an empty filter matches any non-NULL value;
		// a row with NULL in a filtered column never matches. SQLite LIKE ignores case for ASCII
		// letters, and deities with alignment 'any' pass the alignment filter whatever is asked
		// for.
		String query = "SELECT * FROM deity WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " AND type LIKE " + DatabaseUtils.sqlEscapeString("%" + type + "%")
				+ " AND (alignment LIKE " + DatabaseUtils.sqlEscapeString("%" + alignment + "%")
				+ " OR Alignment = 'any')"
				+ " AND full_text LIKE " + DatabaseUtils.sqlEscapeString("%" + text + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						c_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, c_name, full_text,
						attrS, "Deity"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Searches monsters by name and type plus further filters that depend on which arguments are
	 * non-empty; results go to ContentIndex labelled "Monster".
	 */
	public void searchMonsters(String name, String family, String type,
			String alignment, String cr, Boolean isOrderedBack) {
		ContentIndex.clear();

		String c_name = null;
		String full_text = null;
		int id = 0;

		// Sorts by name, or by the ch column when isOrderedBack is true; every branch caps the
		// result at 2000 rows.
		String orderblock = "ORDER BY name ASC";
		if (isOrderedBack) {
			orderblock = "ORDER BY ch ASC";
		}

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query;

		if (!alignment.equals("")) {
			query = "SELECT * FROM monster WHERE name LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
					+ " AND environment LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + family.trim() + "%")
					+ " AND type LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + type + "%")
					+ " AND ch =" + DatabaseUtils.sqlEscapeString(alignment)
					+ " AND alignment LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + cr + "%") + " "
					+ orderblock + " LIMIT 2000";
		} else if (!cr.equals("")) {
			query = "SELECT * FROM monster WHERE name LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
					+ " AND environment LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + family.trim() + "%")
					+ " AND type LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + type + "%")
					+ " AND alignment LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + cr + "%") + " "
					+ orderblock + " LIMIT 2000";
		} else if (!family.equals("")) {
			query = "SELECT * FROM monster WHERE name LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
					+ " AND environment LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + family.trim() + "%")
					+ " AND type LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + type + "%") + " "
					+ orderblock + " LIMIT 2000";
		} else {
			// With the alignment, cr and family arguments all empty, only name and type are
			// filtered, so rows with a NULL environment are included.
			query = "SELECT * FROM monster WHERE name LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
					+ " AND type LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + type + "%") + " "
					+ orderblock + " LIMIT 2000";
		}

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						c_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, c_name, full_text,
						attrS, "Monster"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Loads rows by id into ContentIndex under the given label. With secondary true the current
	 * results are kept and the new rows appended.
	 */
	public void loadByIds(String idlist, String table, String icon,
			boolean secondary) {

		if (secondary == false) {
			ContentIndex.clear();
		}

		// Returns without touching the database when the file is missing; ContentIndex has already
		// been cleared unless secondary is true.
		if (!databaseExists()) {

			return;

		}

		String c_name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// idlist goes into IN (...) as raw SQL, so it must be a plain list such as "12,40,7"; ids
		// with no row are just absent from the result.
		String query = "SELECT * FROM " + table + " WHERE id IN (" + idlist
				+ ")";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						c_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, c_name, full_text,
						attrS, icon));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Imports a JSON array of row objects into the deity table inside one transaction. includeIds
	 * keeps the id key; rows whose reference is "Usergen" keep their id either way, and other rows
	 * get a new autoincrement id.
	 */
	public void importJson(String data, boolean includeIds) throws Exception {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		JSONArray tableList = null;

		// Text that is not a JSON array ends the import quietly after closing the database.
		try {
			tableList = new JSONArray(data);
		} catch (JSONException ex) {
			database.close();
			return;
		}

		try {

			database.beginTransaction();
			SQLiteStatement statement = null;
			String insertSql = "";
			int count = 0;

			try {

				for (int i = 0; i < tableList.length(); i++) {

					if (i == 0) {
						// The statement is built only from row 0: the column list, the placeholder
						// count and the compiled statement. Later rows bind their values in their
						// own key order, so every row must have the same keys in the same
						// iteration order.
						insertSql = "INSERT or REPLACE into " + "deity" + "(";
					}

					String reference = "";

					ArrayList<String> l = new ArrayList<String>();

					JSONObject row = tableList.getJSONObject(i);

					Iterator<String> it = row.keys();

					// reference is read before the keys are walked because it decides whether the
					// id key is kept for this row.
					if (row.has("reference")) {
						reference = row.getString("reference");
					}

					count = 0;

					while (it.hasNext()) {
						// get key
						String key = it.next();

						// On row 0 every kept key adds a quoted column name followed by a comma,
						// and the last key closes the list with ") VALUES (". Example: keys id,
						// name, reference with reference "User" and includeIds false give
						// ("name","reference") VALUES (, and two values.
						if (it.hasNext() || i > 0) {
							if (i == 0
									&& (!key.equals("id")
											|| reference.equals("Usergen") || includeIds)) {
								insertSql = insertSql + quoteIdentifier(key) + ",";
							}

						} else {
							if (i == 0
									&& (!key.equals("id")
											|| reference.equals("Usergen") || includeIds)) {
								insertSql = insertSql + quoteIdentifier(key) + ") VALUES (";
							}

						}

						// The id is dropped from the values under the same condition that drops it
						// from the column list, so values and placeholders line up.
						if (key.equals("id") && !reference.equals("Usergen")
								&& !includeIds) {
						} else {
							l.add(key.equals("id") ? ""
									+ (row.get(key)) + "" : ""
									+ row.get(key) + "");
							count++;
						}

					}

					// One placeholder per kept value of row 0: two values give "?,?)".
					if (i == 0) {

						for (int j = 0; j < count; j++) {

							if (j == count - 1) {

								insertSql = insertSql + "?)";

							} else {

								insertSql = insertSql + "?,";
							}

						}
						statement = database.compileStatement(insertSql);

					}

					String[] array = l.toArray(new String[l.size()]);

					// bindAllArgsAsStrings exists only from API 11 (Android 3.0), so older systems
					// stop here and the transaction rolls back.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						throw new Exception(
								"You need minimum Android 3.0 to import custom data or transations.");

					}

					statement.bindAllArgsAsStrings(array);

					// rows without a name abort the import
					row.getString("name");
					statement.execute();
				}

				database.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}

			database.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reports the state of the last handle stored in the shared field.
	 */
	public boolean isOpen() {

		return database.isOpen();
	}

	/**
	 * Creates the npcs table if missing; its columns are the name, race, class, alignment,
	 * location, text, reference and notes of a character.
	 */
	public void createNpcsTable() {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		database.execSQL("create table if not exists npcs("
				+ "id integer primary key autoincrement, "
				+ "name text not null, " + "race text, " + "class text, "
				+ "alignment text, " + "location text, " + "full_text text, "
				+ "reference text, " + "notes text );");

		database.close();
	}

	/**
	 * Closes any previous handle and leaves a new one open in the shared field; the caller closes
	 * it later with closeDatabase or close.
	 */
	public void reopenDatabase() {

		String file = databasePath + "dnd35.sandg";

		this.closeDatabase();

		database = SQLiteDatabase.openDatabase(file, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	/**
	 * Builds a random treasure whose running value stays below the cr argument, which is used as a
	 * budget: up to three equipment entries first, then magic items, in random order.
	 */
	public void loadRandomTreasure(int cr) {
		ContentIndex.clear();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM item ORDER BY RANDOM()";

		// Services and equipment with a cost of "-" are excluded before the random ordering.
		String equipmentQuery = "SELECT * FROM  equipment WHERE category <> 'Service' AND cost <> '-' ORDER BY RANDOM()";

		Cursor cursor = database.rawQuery(query, null);
		Cursor equipmentCursor = database.rawQuery(equipmentQuery, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		String name = null;

		String full_text = null;

		int id = 0;

		// Value of everything picked so far, shared by equipment and items.
		int totalCost = 0;

		if (equipmentCursor.moveToFirst()) {

			int picked = 0;

			do {

				attrS.clear();

				int n = equipmentCursor.getColumnIndex("name");
				int f = equipmentCursor.getColumnIndex("full_text");
				String pricemagic = equipmentCursor.getString(equipmentCursor
						.getColumnIndex("cost"));
				int i = equipmentCursor.getColumnIndex("id");

				// Cost is the digits of the cost text: "1,500 gp" gives 1500. Text with no digits
				// counts as 1,000,000, which keeps it out of any smaller budget. A digit string
				// beyond int range makes parseInt throw.
				String costDigits = pricemagic.replaceAll("[\\D]", "");

				int costMagic;
				if (!costDigits.equals("")) {
					costMagic = totalCost
							+ Integer.parseInt(costDigits);
				} else {

					costMagic = totalCost + 1000000;
				}

				// An entry is taken only if the running total including it stays below cr. Example
				// with cr 5000: 1200 gives 1200, 3000 gives 4200, then 900 would give 5100, so it
				// is skipped.
				if (costMagic < cr) {
					for (int col = 0; col < equipmentCursor.getColumnCount(); col++) {
						if (col == n) {
							name = equipmentCursor.getString(col);
						} else if (col == f) {
							full_text = equipmentCursor.getString(col);
						} else if (col == i) {
							id = equipmentCursor.getInt(col);
						} else {
							String attr = equipmentCursor.getString(col);
							if (attr == null || attr.equals("None")) {
							} else {
								attrS.put(equipmentCursor.getColumnName(col), attr);
							}
						}
					}

					ContentIndex.add(new ContentEntry("" + id, name, full_text,
							attrS, "Equipment"));

					picked++;
					totalCost = costMagic;

				}
				// Stops after three picks or when the rows run out.
				if (!equipmentCursor.moveToNext() || picked >= 3) {

					break;
				}
			} while (true);
			equipmentCursor.close();
		}

		if (cursor.moveToFirst()) {

			int scrolls = 0;

			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				String pricecol = cursor.getString(cursor.getColumnIndex("price"));

				String cat = cursor.getString(cursor.getColumnIndex("category"));

				int i = cursor.getColumnIndex("id");

				// A missing price counts as 100,000.
				if (pricecol == null) {
					pricecol = "100000";

				}

				// A price mentioning a bonus becomes its digits followed by "000": "+2 bonus"
				// gives "2000".
				if (pricecol.contains("bonus")) {
					pricecol = pricecol.replaceAll("[\\D]", "");
					pricecol = pricecol + "000";
				}

				pricecol = pricecol.replaceAll("[\\D]", "");

				int cost;
				if (!pricecol.equals("")) {
					cost = totalCost + Integer.parseInt(pricecol);
				} else {
					cost = totalCost + 1000000;
				}

				// Once three scrolls have been taken, no further item of any category is added.
				if (cost < cr && scrolls < 3) {
					if (cat.equals("Scroll")) {
						scrolls++;
					}

					for (int col = 0; col < cursor.getColumnCount(); col++) {
						if (col == n) {
							name = cursor.getString(col);
						} else if (col == f) {
							full_text = cursor.getString(col);
						} else if (col == i) {
							id = cursor.getInt(col);
						} else {
							String attr = cursor.getString(col);
							if (attr == null || attr.equals("None")) {
							} else {
								attrS.put(cursor.getColumnName(col), attr);
							}
						}
					}

					ContentIndex.add(new ContentEntry("" + id, name, full_text,
							attrS, "Item"));

					totalCost = cost;

				}

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
	}

	/**
	 * Adds one inventory row for the character through the shared itemValues; failures are
	 * printed.
	 */
	public void insertItem(int character, String name, String itemid,
			String amount) {

		itemValues.put("character", character);
		itemValues.put("name", name);
		itemValues.put("itemid", itemid);
		itemValues.put("amount", amount);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_items", null, itemValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Adds a psionic power row; level and magicType are packed into name with "-sepa-" as in
	 * insertSpell.
	 */
	public void insertPower(int character, String name, String spellid,
			String level, String magicType) {

		powerValues.put("character", character);
		powerValues.put("name", name + "-sepa-" + level + "-sepa-"
				+ magicType);
		powerValues.put("spellid", spellid);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_powers", null, powerValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Adds a secondary equipment row; equiptype 2 separates these rows from the primary ones
	 * written by insertEquip.
	 */
	public void insertSecondaryEquip(int character, String name, String type,
			String attack, String damage, String crit, String notes) {

		secondaryEquipValues.put("equiptype", 2);
		secondaryEquipValues.put("character", character);
		secondaryEquipValues.put("name", name);
		secondaryEquipValues.put("type", type);
		secondaryEquipValues.put("attack", attack);
		secondaryEquipValues.put("damage", damage);
		secondaryEquipValues.put("critical", crit);
		secondaryEquipValues.put("notes", notes);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_equip", null, secondaryEquipValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Like showDetailDialog but through openPrintDialog, loading the page as UTF-8 half a second
	 * after the dialog opens.
	 */
	public void showPrintDialog(final Activity anyActivity, String name,
			String table) {

		String actualSearch = DatabaseUtils.sqlEscapeString(name.trim());

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String result = null;
		String title = null;

		String query = "SELECT * FROM " + table + " WHERE name = "
				+ actualSearch + " LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			int f = cursor.getColumnIndex("full_text");
			title = cursor.getString(cursor.getColumnIndex("name"));

			result = cursor.getString(f);

		} else {
			result = "<p>The searched item cannot be found.</p>";

			title = "Not found.";

		}

		final String html = "<html><head></head><body>"
				+ result + "</body></html>";

		final WebView view = openPrintDialog(anyActivity, title);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.loadData(encodeHtml(html), "text/html; charset=utf-8",
						"utf-8");
			}
		}, 500);

		// The cursor and database close right after the load is scheduled; the delayed task only
		// uses the html string already built.
		cursor.close();
		database.close();

	}

	/**
	 * Shows the print dialog (popupdialog in PrintDialogTheme) under the title, at 90% of the
	 * screen, and returns its web view for the text.
	 */
	public WebView openPrintDialog(final Activity anyActivity, String title) {

		final Dialog dialog = new Dialog(anyActivity, R.style.PrintDialogTheme);
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);

		TextView titletv = (TextView) dialog.findViewById(R.id.titleText);

		titletv.setText(title);

		WebView view = (WebView) dialog.findViewById(R.id.webView1);

		WebSettings webViewSettings = view.getSettings();

		// UTF-8 is set as the default text encoding so the page loaded by showPrintDialog shows
		// non-ASCII text correctly.
		webViewSettings.setDefaultTextEncodingName("utf-8");

		Button ok = (Button) dialog.findViewById(R.id.ButtonCancel);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		anyActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// Same sizing rule as showDetailDialog: 90% of the screen, with the width cut to
		// height/1.5 on wide screens when that exceeds 800.
		int desiredWidth = (int) (width * 0.9f);
		int desiredHeight = (int) (height * 0.9f);
		if (desiredWidth > desiredHeight) {
			double d = desiredHeight / 1.5f;
			if (d > 800) {
				desiredWidth = (int) (d);
			}
		}
		lp.width = desiredWidth;
		lp.height = desiredHeight;
		dialog.getWindow().setAttributes(lp);

		return view;
	}

	/**
	 * Imports one character object, as written by exportCharacter, as a new character, and then
	 * its child rows linked to the new id.
	 */
	public void importCharacter(String data) throws Exception {

		// Creates the player tables first so the inserts below have somewhere to go on a fresh
		// file.
		createPlayerTables();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		JSONObject character = new JSONObject(data);
		ContentValues cv = new ContentValues();

		// Each of these keys is required; a missing one makes getString throw and the import ends
		// before anything is inserted.
		cv.put("name", character.getString("name"));
		cv.put("playername", character.getString("playername"));
		cv.put("classlevel", character.getString("classlevel"));
		cv.put("race", character.getString("race"));
		cv.put("allignment", character.getString("allignment"));
		cv.put("hp", character.getString("hp"));
		cv.put("currenthp", character.getString("currenthp"));
		cv.put("ac", character.getString("ac"));
		cv.put("touch", character.getString("touch"));
		cv.put("ff", character.getString("ff"));
		cv.put("initiative", character.getString("initiative"));
		cv.put("str_score", character.getString("str_score"));
		cv.put("dex_score", character.getString("dex_score"));
		cv.put("con_score", character.getString("con_score"));
		cv.put("int_score", character.getString("int_score"));
		cv.put("wis_score", character.getString("wis_score"));
		cv.put("cha_score", character.getString("cha_score"));
		cv.put("fort", character.getString("fort"));
		cv.put("ref", character.getString("ref"));
		cv.put("base_attack", character.getString("base_attack"));
		cv.put("melee", character.getString("melee"));
		cv.put("range", character.getString("range"));
		cv.put("graple", character.getString("graple"));
		cv.put("notes", character.getString("notes"));
		cv.put("will", character.getString("will"));

		// Currency keys are optional, but one missing key stops the rest: with CP present and SP
		// absent, only CP is stored.
		try {
			cv.put("CP", character.getString("CP"));
			cv.put("SP", character.getString("SP"));
			cv.put("GP", character.getString("GP"));
			cv.put("PP", character.getString("PP"));
			cv.put("XP", character.getString("XP"));
		} catch (Exception ex) {

		}

		// The character row is inserted outside any transaction, so it stays even if a later child
		// table fails.
		long res = database.insert("player_characters", null, cv);

		try {

			String[] tables = { "player_equip", "player_skills",
					"player_feats", "player_spells", "player_items",
					"player_classes", "player_powers" };

			// Each child table present in the JSON is imported in its own transaction; a table key
			// that is absent is skipped.
			for (int z = 0; z < tables.length; z++) {
				String insertSql = "";

				JSONArray array = null;

				if (character.has(tables[z])) {
					array = character.getJSONArray(tables[z]);

					// As in importJson, the column list and placeholders come from the first row
					// of each table, and later rows must share its keys and key order.
					database.beginTransaction();
					SQLiteStatement statement = null;
					int count = 0;

					try {

						for (int i = 0; i < array.length(); i++) {

							if (i == 0) {
								insertSql = "INSERT or REPLACE into " + tables[z]
										+ "(";
							}

							ArrayList<String> l = new ArrayList<String>();

							JSONObject row = array.getJSONObject(i);

							Iterator<String> it = row.keys();

							count = 0;

							while (it.hasNext()) {

								// get key
								String key = it.next();

								// Old row ids are never copied, so each child row gets a new id.
								if (it.hasNext() || i > 0) {
									if (i == 0 && !key.equals("id")) {
										insertSql = insertSql + quoteIdentifier(key) + ",";
									}

								} else {
									if (i == 0 && !key.equals("id")) {
										insertSql = insertSql + quoteIdentifier(key) + ") VALUES (";
									}

								}

								if (key.equals("character")) {

									// the stored id is the old one; link to the new character
									l.add("" + res);
									count++;

								} else if (key.equals("id")) {
								} else {
									l.add("" + row.get(key) + "");
									count++;
								}

							}

							if (i == 0) {

								for (int j = 0; j < count; j++) {

									if (j == count - 1) {

										insertSql = insertSql + "?)";

									} else {

										insertSql = insertSql + "?,";
									}

								}
								statement = database.compileStatement(insertSql);

							}

							String[] values = l.toArray(new String[l.size()]);

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								throw new Exception(
										"You need minimum Android 3.0 to use this feature.");

							}

							statement.bindAllArgsAsStrings(values);

							// rows without a name abort the import
							row.getString("name");
							statement.execute();

						}

						// Committed per table, so tables imported before a failing one stay in the
						// database.
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		database.close();

	}

	/**
	 * Deletes one row by id; the table label is lowercased with spaces turned to underscores, so
	 * "Player characters" from getEntry becomes "player_characters".
	 */
	public void deleteRow(String id, String table) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String t = table.toLowerCase().replace(" ", "_");

		// The quoted id still matches the integer id column through SQLite's column affinity.
		String query = "DELETE FROM " + t + " WHERE id="
				+ DatabaseUtils.sqlEscapeString(id);

		database.execSQL(query);
		database.close();

	}

	/**
	 * Lists magic items whose name, category and subcategory contain the given texts, sorted by
	 * name; empty texts match any non-NULL value.
	 */
	public void loadItems(String input, String category, String type) {

		ContentIndex.clear();

		String name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM item WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
				+ " AND category LIKE " + DatabaseUtils.sqlEscapeString("%" + category + "%")
				+ " AND subcategory LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + type + "%") + " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, full_text,
						attrS, "Item"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Lists spells by name, school, subschool and level text filters, matching the class either as
	 * given or translated to English.
	 */
	public void loadSpells(String input, String category, String type,
			String classname, String subtype, Boolean isByClass) {

		ContentIndex.clear();

		String name = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Default form: one query sorted by name and capped at 2000 rows; subtype narrows the
		// level text, and the class filter accepts both "Mago" and "Wizard" when the app runs in
		// Italian.
		String query = "SELECT * FROM spell WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
				+ " AND school LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + category + "%")
				+ " AND subschool LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + type + "%")
				+ " AND level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + subtype + "%")
				+ " AND (level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + classname + "%")
				+ " OR level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + translateClassName(classname) + "%")
				+ ") ORDER BY name ASC LIMIT 2000";

		// By-class form: level filtering is dropped in favour of ten UNION ALL parts for levels 0
		// to 9, so results come grouped by level instead of alphabetically.
		if (isByClass) {
			query = "SELECT * FROM spell WHERE name LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
					+ " AND school LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + category + "%")
					+ " AND subschool LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + type + "%")
					+ " AND (level LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + classname + "%")
					+ " OR level LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + translateClassName(classname) + "%")
					+ ")"
					+ " AND level LIKE '% 0%' ";

			// Part i keeps rows whose level text has a space followed by digit i. A spell whose
			// level text contains " 2" and " 3" appears once in each of those parts.
			for (int i = 1; i < 10; i++) {
				query = query + " UNION ALL SELECT * FROM spell WHERE name LIKE "
						+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
						+ " AND school LIKE "
						+ DatabaseUtils.sqlEscapeString("%" + category + "%")
						+ " AND subschool LIKE "
						+ DatabaseUtils.sqlEscapeString("%" + type + "%")
						+ " AND (level LIKE "
						+ DatabaseUtils.sqlEscapeString("%" + classname + "%")
						+ " OR level LIKE "
						+ DatabaseUtils.sqlEscapeString("%" + translateClassName(classname) + "%")
						+ ")"
						+ " AND level LIKE '% " + i + "%' ";
			}
		}

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				String fl = cursor.getString(f);

				// full_text is kept among the attributes here as well
				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							// For user rows whose text contains "Reference:", the reference shown
							// is the text after that label and the following character, and the
							// stored value moves to extra_reference. Example: "...Reference:
							// Homebrew notes" gives "Homebrew notes".
							if (cursor.getColumnName(col).equals("reference")
									&& (attr.equals("User") || attr
											.equals("Usergen"))
									&& fl.lastIndexOf("Reference:") > -1) {
								attrS.put(
										cursor.getColumnName(col),
										fl.substring(fl.lastIndexOf("Reference:") + 11));
								attrS.put("extra_reference", attr);
							} else {
								attrS.put(cursor.getColumnName(col), attr);
							}
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, fl,
						attrS, "Spell"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Detects the import format from the data: XML and PCGEN text go to DataImporter, a JSON array
	 * is imported as tables, and any other text is tried as a single character.
	 */
	public void importData(String data, boolean includeIds) throws Exception {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		JSONArray tableList = null;
		String insertSql = "";

		DataImporter importer = new DataImporter(this);

		// The XML and PCGEN branches return directly after the importer runs.
		if (data.startsWith("<?xml")) {
			importer.importXml(data);
			return;
		}

		if (data.startsWith("PCGVERSION:2.0")) {
			Log.v("parser", "PCGEN data found!");
			importer.importPcgen(data);
			return;
		}

		try {
			tableList = new JSONArray(data);
		} catch (JSONException ex) {

			// When the text is not a JSON array, the database is closed and importCharacter tried;
			// if that fails too, the original JSON error is thrown to the caller.
			try {

				database.close();
				this.importCharacter(data);

				return;

			} catch (Exception e) {
				e.printStackTrace();
			}
			database.close();
			throw ex;
		}

		try {

			// The outer array position picks the table: element z is imported into
			// getTableNames()[z], the same order exportRow and exportUserData write in.
			String[] tableNames = getTableNames();

			for (int z = 0; z < tableList.length(); z++) {

				JSONArray tb = tableList.getJSONArray(z);

				// One transaction per table; a JSON error in one table rolls back only that table,
				// and its exception ends the loop, leaving later tables out.
				database.beginTransaction();
				SQLiteStatement statement = null;
				int count = 0;

				try {

					for (int i = 0; i < tb.length(); i++) {

						if (i == 0) {
							// INSERT OR REPLACE means a row with an id already present, such as a
							// kept "Usergen" id, replaces the existing row instead of failing.
							insertSql = "INSERT or REPLACE into " + tableNames[z]
									+ "(";
						}

						String reference = "";

						ArrayList<String> l = new ArrayList<String>();

						JSONObject row = tb.getJSONObject(i);

						Iterator<String> it = row.keys();

						if (row.has("reference")) {
							reference = row.getString("reference");
						}

						count = 0;

						while (it.hasNext()) {
							// get key
							String key = it.next();

							if (it.hasNext() || i > 0) {
								if (i == 0
										&& (!key.equals("id")
												|| reference.equals("Usergen") || includeIds)) {
									insertSql = insertSql + quoteIdentifier(key) + ",";
								}

							} else {
								if (i == 0
										&& (!key.equals("id")
												|| reference.equals("Usergen") || includeIds)) {
									insertSql = insertSql + quoteIdentifier(key) + ") VALUES (";
								}

							}

							// The id is dropped unless the row is "Usergen" or includeIds is set,
							// matching the column list built for row 0.
							if (key.equals("id") && !reference.equals("Usergen")
									&& !includeIds) {
							} else {

								l.add(key.equals("id") ? ""
										+ row.get(key) : ""
										+ row.get(key));
								count++;
							}
						}

						if (i == 0) {

							for (int j = 0; j < count; j++) {

								if (j == count - 1) {

									insertSql = insertSql + "?)";

								} else {

									insertSql = insertSql + "?,";
								}

							}

							statement = database.compileStatement(insertSql);
						}
						String[] array = l.toArray(new String[l.size()]);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							throw new Exception(
									"You need minimum Android 3.0 to import custom data or transations.");

						}

						statement.bindAllArgsAsStrings(array);

						// rows without a name abort the import
						row.getString("name");

						statement.execute();
					}

					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		database.close();

	}

	public ContentEntry getEntry(String restable, String id) {
		String c_name = null;
		String full_text = null;
		int i = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Map<String, String> attrS = new HashMap<String, String>();
		attrS.clear();

		// Looks up one row by id in the given table; the table name is raw SQL and must be an
		// existing table.
		String query = "SELECT * FROM " + restable + " WHERE id="
				+ DatabaseUtils.sqlEscapeString(id);

		Cursor cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst()) {

			int n = cursor.getColumnIndex("name");
			int f = cursor.getColumnIndex("full_text");
			int ide = cursor.getColumnIndex("id");

			for (int col = 0; col < cursor.getColumnCount(); col++) {
				if (col == n) {
					c_name = cursor.getString(col);
				} else if (col == f) {
					full_text = cursor.getString(col);
				} else if (col == ide) {
					i = cursor.getInt(col);
				} else {
					String attr = cursor.getString(col);
					if (attr == null || attr.equals("None")) {
					} else {
						attrS.put(cursor.getColumnName(col), attr);
					}
				}
			}

			// The label is the table name capitalised like the labels of the load methods, with
			// underscores as spaces: "feat" becomes "Feat", "player_characters" becomes "Player
			// characters". Returns null when no row has that id.
			String table = restable;

			table = (table.substring(0, 1).toUpperCase() + table.substring(1));
			table = table.replace("_", " ");

			ContentEntry entry = new ContentEntry(i + "", c_name, full_text,
					attrS, table);

			cursor.close();
			database.close();

			return entry;

		}
		// No matching id: everything is closed and null returned.
		cursor.close();
		database.close();

		return null;

	}

	/**
	 * Closes the shared handle if one was ever opened; closing an already closed handle is
	 * harmless.
	 */
	public void closeDatabase() {
		if (this.database != null) {
			database.close();
		}
	}

	/**
	 * Loads a fixed set of monsters for a challenge step; each string in ids is a hand-kept list
	 * of monster ids.
	 */
	public void loadMonstersByChallenge(int cr) {
		ContentIndex.clear();

		String name = null;
		String full_text = null;
		int id = 0;

		String[] ids = new String[] {
				"97,117,622,120,85,113,202,122,628,634,102,641,115,130",
				"620,621,98,100,134,142,629,635,124,642,131",
				"87,90,197,412,83,336,342,348,354,205,410,127,91,198,630,95,168,132,143",
				"443,525,335,109,488,489,490,491,492,493,494,495,496,497,206,625,624,125,607,643,133,415",
				"444,88,623,547,402,337,343,349,355,429,180,191,196,200,126,636,550,207,96,136",
				"89,141,152,201,338,344,350,356,377,156,182,603,631,123,644,128",
				"101,452,139,375,339,345,351,357,426,181,193,637,165,116,389",
				"199,140,194,461,340,346,352,358,135,184,632,204,645,195,176",
				"162,460,539,341,347,353,359,179,203,638,508,167,646,170" };

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// cr selects the list by position, so it must be 1 to 9; cr 1 reads the first list, and
		// other values throw an index error.
		String query = "SELECT * FROM monster WHERE id IN (" + ids[cr - 1]
				+ ")";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, full_text,
						attrS, "Monster"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Adds a class row for the character; all four value columns are NOT NULL, so null arguments
	 * make the insert fail and the failure is printed.
	 */
	public void insertClass(int character, String name, String classid,
			String levels, String hitdice) {
		this.classValues.put("character", character);
		this.classValues.put("name", name);
		this.classValues.put("classid", classid);
		this.classValues.put("level", levels);
		this.classValues.put("hp", hitdice);

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.insert("player_classes", null, classValues);
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Like showDetailDialog but finds the row by id and uses CustomDialogTheme.
	 */
	public void showDetailDialogAlt(final Activity anyActivity, String name,
			String table) {

		String actualSearch = DatabaseUtils.sqlEscapeString(name.trim());

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String result = null;
		String title = null;

		// The id argument is quoted like a name; SQLite's integer affinity on id still matches
		// "12" to id 12.
		String query = "SELECT * FROM " + table + " WHERE id = "
				+ actualSearch + " LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			int f = cursor.getColumnIndex("full_text");
			title = cursor.getString(cursor.getColumnIndex("name"));

			result = cursor.getString(f);

		} else {
			result = "<p>The searched item cannot be found.</p>";

			title = "Not found.";

		}

		final Dialog dialog = new Dialog(anyActivity,
				R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);

		TextView titletv = (TextView) dialog.findViewById(R.id.titleText);

		titletv.setText(title);

		final WebView view = (WebView) dialog.findViewById(R.id.webView1);

		final String html = "<html><body>"
				+ result
				+ "</body></html>";

		Button ok = (Button) dialog.findViewById(R.id.ButtonCancel);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		anyActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		int desiredWidth = (int) (width * 0.9f);
		int desiredHeight = (int) (height * 0.9f);
		if (desiredWidth > desiredHeight) {
			double d = desiredHeight / 1.5f;
			if (d > 800) {
				desiredWidth = (int) (d);
			}
		}

		lp.width = desiredWidth;
		lp.height = desiredHeight;
		dialog.getWindow().setAttributes(lp);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.loadData(encodeHtml(html), "text/html", null);
			}
		}, 500);

		cursor.close();
		database.close();

	}

	/**
	 * Imports without keeping ids, so rows other than "Usergen" ones get new ids.
	 */
	public void importDataWithDefaults(String data) throws Exception {

		importData(data, false);
	}

	/**
	 * Lists equipment whose name, category and subcategory contain the trimmed filters, labelled
	 * "Equipment".
	 */
	public void loadEquipment(String name, String category, String type) {

		ContentIndex.clear();

		String c_name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM equipment WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " AND category LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + category.trim() + "%")
				+ " AND subcategory LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + type.trim() + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						c_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, c_name, full_text,
						attrS, "Equipment"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Returns an Object array of {String[] labels, int[] ids, boolean[] selected}, all the same
	 * length; labels are "name, category", and selected starts all false.
	 */
	public Object[] searchItemsOrExact(String name, boolean isExact) {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM item WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " ORDER BY name ASC LIMIT 2000";

		// Exact mode compares the trimmed name with = and keeps only the first match.
		if (isExact) {
			query = "SELECT * FROM item WHERE name = "
					+ DatabaseUtils.sqlEscapeString(name.trim())
					+ " ORDER BY name ASC LIMIT 1";
		}

		Cursor cursor = database.rawQuery(query, null);

		String[] res = new String[cursor.getCount()];
		int[] ids = new int[cursor.getCount()];
		boolean[] selected = new boolean[cursor.getCount()];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				int nameColumn = cursor.getColumnIndex("name");
				int categoryColumn = cursor.getColumnIndex("category");

				int idColumn = cursor.getColumnIndex("id");

				String itemName = cursor.getString(nameColumn);
				String cat = cursor.getString(categoryColumn);

				// Example: name "Rope" with category "Item" gives "Rope, Item"; a NULL category
				// prints as "null".
				res[i] = itemName + ", " + cat;
				ids[i] = cursor.getInt(idColumn);

				i++;
			} while (cursor.moveToNext());

			cursor.close();

		}

		Object[] r = { res, ids, selected };

		database.close();

		return r;
	}

	/**
	 * Schema work is done by the create methods and upgradeDatabase, so the helper callbacks stay
	 * empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Closes the shared handle as well as the helper's own database.
	 */
	@Override
	public synchronized void close() {

		if (database != null)
			database.close();

		super.close();

	}

	/**
	 * Reopens the shared handle when the last one was closed; it needs a handle to have been
	 * opened at least once before.
	 */
	public SQLiteDatabase getDatabase() {
		
		if (!database.isOpen()) {
			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
			
		return database;
	}

	/**
	 * Deletes the character row, then its player_equip rows; skills, feats, spells, items, classes
	 * and powers are removed only by their own delete methods.
	 */
	public void deleteCharacter(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_characters", "id=?",
					new String[] { id + "" });

			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		deleteEquipment(id);

	}

	/**
	 * Deletes one location by id; the id is quoted and matched through integer affinity.
	 */
	public void deleteLocation(String id) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "DELETE FROM location WHERE id="
				+ DatabaseUtils.sqlEscapeString(id);

		database.execSQL(query);

		database.close();

	}

	/**
	 * Lists feats by name and type substrings, sorted by name; user feats get the same reference
	 * handling as loadSpells.
	 */
	public void loadFeats(String name, String type) {

		ContentIndex.clear();

		String c_name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM feat WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " AND type LIKE " + DatabaseUtils.sqlEscapeString("%" + type + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						c_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							// For User and Usergen feats with "Reference:" in their text, the
							// shown reference is the text after the label and one more character,
							// and the stored value goes to extra_reference.
							if (cursor.getColumnName(col).equals("reference")
									&& (attr.equals("User") || attr
											.equals("Usergen"))
									&& full_text.lastIndexOf("Reference:") > -1) {
								attrS.put(
										cursor.getColumnName(col),
										full_text.substring(full_text.lastIndexOf("Reference:") + 11));
								attrS.put("extra_reference", attr);
							} else {
								attrS.put(cursor.getColumnName(col), attr);
							}

						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, c_name, full_text,
						attrS, "Feat"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Lists psionic powers whose level text contains both the level and the size filter; "All"
	 * turns either filter off.
	 */
	public void loadPowers(String name, String level, String size) {
		ContentIndex.clear();

		// "All" becomes an empty pattern, so '%%' matches every non-NULL level.
		if (level.equals("All")) {
			level = "";
		}

		if (size.equals("All")) {
			size = "";
		}
		String c_name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM power WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ "" + "AND level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + level.trim() + "%") + ""
				+ " AND level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + size.trim() + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						c_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, c_name, full_text,
						attrS, "Power"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Removes every player_equip row of the character; the id is bound as a parameter.
	 */
	public void deleteEquipment(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_equip", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Deletes one house rule by id.
	 */
	public void deleteRule(String id) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "DELETE FROM rules WHERE id="
				+ DatabaseUtils.sqlEscapeString(id);

		database.execSQL(query);

		database.close();

	}

	/**
	 * Picks random monsters from the environment filter whose challenge values add up to less than
	 * cr; "All" means no environment filter and a limit of 1000.
	 */
	public void loadRandomMonsters(String cr, String filter) {

		ContentIndex.clear();

		if (filter.equals("All")) {
			filter = "";
		}
		String name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String query = "SELECT * FROM monster WHERE environment LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%")
				+ " ORDER BY RANDOM()";

		// A numeric cr also filters in SQL with ch < cr, so each single monster already fits.
		// Non-numeric text other than "All" makes parseInt throw.
		int maxcr = 1000;
		if (!cr.equals("All")) {
			maxcr = Integer.parseInt(cr);
			query = "SELECT * FROM monster WHERE ch < "
					+ maxcr
					+ " AND environment LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%")
					+ " ORDER BY RANDOM()";
		}

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attrS = new HashMap<String, String>();

		float totalChallenge = 0;

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int c = cursor.getColumnIndex("ch");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				float challenge = cursor.getFloat(c);

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				// Running total in random order: with cr 10 and ch values 4, 3, 5, 2, the monsters
				// with 4 and 3 are taken (7), 5 is skipped (12), and 2 is taken (9).
				float newTotal = totalChallenge + challenge;

				if (newTotal < maxcr) {
					ContentIndex.add(new ContentEntry("" + id, name, full_text,
							attrS, "Monster"));
					totalChallenge = newTotal;
				}
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Lists classes by name and type substrings and an alignment substring, where classes with
	 * alignment 'any' pass any alignment filter.
	 */
	public void loadClasses(String name, String category, String type) {
		ContentIndex.clear();
		String entryName = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM class WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " AND type LIKE " + DatabaseUtils.sqlEscapeString("%" + category + "%")
				+ " AND (alignment LIKE " + DatabaseUtils.sqlEscapeString("%" + type + "%")
				+ " OR Alignment = 'any')"
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attributes = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						entryName = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, entryName, full_text,
						attributes, "Class"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Table order is the file format of exports: exportRow and exportUserData write one array per
	 * entry in this order and importData reads them back by position, so reordering or inserting
	 * entries breaks files already saved.
	 */
	public String[] getTableNames() {
		return new String[] { "item", "spell", "domain", "equipment", "feat",
				"race", "power", "class", "skill", "monster", "deity",
				"location", "npcs", "rules" };
	}

	/**
	 * Adds or replaces a user rule keyed on name with reference "User"; returns the changed row
	 * count or new id as text, or "0" if the work failed before either call.
	 */
	public String insertRule(String name, String full_text) {

		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("full_text", full_text);
		cv.put("reference", "User");
		Log.v("insert table", "rules");

		long res = 0;

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			String checkQuery = "SELECT * FROM rules "
					+ "WHERE reference = 'User' AND name="
					+ DatabaseUtils.sqlEscapeString(name);

			Cursor cursor = database.rawQuery(checkQuery, null);

			if (cursor.moveToFirst()) {
				res = database.update("rules", cv,
						"reference='User' AND name="
								+ DatabaseUtils.sqlEscapeString(name), null);
			} else {
				res = database.insert("rules", null, cv);
			}

			database.close();

			Log.v("insert", " res:" + res);

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return res + "";
	}

	/**
	 * Removes all skill rows of the character.
	 */
	public void deleteSkills(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_skills", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Searches every table of getTableNames by name and then by text, listing name matches first.
	 */
	public void searchAll(String input) {

		ContentIndex.clear();

		String name = null;
		String full_text = null;
		int id = 0;

		Map<String, String> attributes = new HashMap<String, String>();

		String[] tables = getTableNames();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Labels parallel to getTableNames: index i labels entries from tables[i].
		String[] actualTableNames = { "Item", "Spell", "Domain", "Equipment",
				"Feat", "Race", "Power", "Class", "Skill", "Monster", "Deity",
				"Location", "NPC", "Rule" };

		// Per label, the ids already added, so the text pass does not list a row twice.
		Map<String, ArrayList<Integer>> usedSpells = new HashMap<String, ArrayList<Integer>>();

		// Name matches first.
		for (int i = 0; i < tables.length; i++) {

			String table = tables[i];

			// Name pass: up to 1000 matches per table.
			String query = "SELECT * FROM " + table
					+ " WHERE name LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
					+ " ORDER BY name ASC LIMIT 1000";

			ArrayList<Integer> usedList = new ArrayList<Integer>();

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {

					attributes.clear();

					int n = cursor.getColumnIndex("name");
					int f = cursor.getColumnIndex("full_text");
					int idColumn = cursor.getColumnIndex("id");

					for (int col = 0; col < cursor.getColumnCount(); col++) {
						if (col == n) {
							name = cursor.getString(col);
						} else if (col == f) {
							full_text = cursor.getString(col);
						} else if (col == idColumn) {
							id = cursor.getInt(col);
						} else {
							String attr = cursor.getString(col);
							if (attr == null || attr.equals("None")) {
							} else {
								attributes.put(cursor.getColumnName(col),
										attr);
							}
						}
					}

					ContentIndex.add(new ContentEntry("" + id, name, full_text,
							attributes, actualTableNames[i]));

					usedList.add(id);

				} while (cursor.moveToNext());
				cursor.close();
			}
			usedSpells.put(actualTableNames[i], usedList);

		}

		// Insert descriptions.

		for (int i = 0; i < tables.length; i++) {

			String table = tables[i];

			// Text pass: up to 100 matches per table.
			String query = "SELECT * FROM " + table
					+ " WHERE full_text LIKE "
					+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
					+ " ORDER BY name ASC LIMIT 100";

			ArrayList<Integer> usedList = usedSpells.get(actualTableNames[i]);

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {

					attributes.clear();

					int n = cursor.getColumnIndex("name");
					int f = cursor.getColumnIndex("full_text");
					int idColumn = cursor.getColumnIndex("id");

					for (int col = 0; col < cursor.getColumnCount(); col++) {
						if (col == n) {
							name = cursor.getString(col);
						} else if (col == f) {
							full_text = cursor.getString(col);
						} else if (col == idColumn) {
							id = cursor.getInt(col);
						} else {
							String attr = cursor.getString(col);
							if (attr == null || attr.equals("None")) {
							} else {
								attributes.put(cursor.getColumnName(col),
										attr);
							}
						}
					}

					// Example: spell 42 matching by both name and text appears once, in the name
					// section.
					if (!usedList.contains(id)) {

						ContentIndex.add(new ContentEntry("" + id, name,
								full_text, attributes, actualTableNames[i]));

						usedList.add(id);

					}

				} while (cursor.moveToNext());
				cursor.close();
			}

		}

		database.close();

	}

	/**
	 * Returns {String[] names, int[] ids, boolean[] selected, String[] levels} for spells matching
	 * a class and level; "All" for either turns it off.
	 */
	public Object[] searchSpellsByLevel(String input, String className,
			String level) {
		// The class name is also checked after translation, so the localized "All" clears the
		// filter too.
		if (className.equals("All") || translateClassName(className).equals("All")) {
			className = "";
		}

		if (level.equals("All")) {
			level = "";
		}

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// The pattern joins class and level with a space: "Wizard" and "3" give "%Wizard 3%"; in
		// Italian "Mago" also tries "%Wizard 3%". With no class and level 3 the pattern is "% 3%".
		String query = "SELECT name,id FROM spell WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
				+ " AND (level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + className + " " + level + "%")
				+ " OR level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + translateClassName(className) + " " + level + "%")
				+ ") ORDER BY name ASC LIMIT 2000";

		Cursor cursor = database.rawQuery(query, null);

		String[] res = new String[cursor.getCount()];
		String[] levels = new String[cursor.getCount()];
		int[] ids = new int[cursor.getCount()];
		boolean[] selected = new boolean[cursor.getCount()];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				int nameColumn = cursor.getColumnIndex("name");
				int idColumn = cursor.getColumnIndex("id");

				String spellName = cursor.getString(nameColumn);

				res[i] = spellName;
				levels[i] = level;
				// With no level filter, each entry gets "-2" as its level marker instead of a real
				// level.
				if (level.equals("")) {
					levels[i] = "-2";
				}
				ids[i] = cursor.getInt(idColumn);

				i++;
			} while (cursor.moveToNext());

			cursor.close();

		}

		Object[] r = { res, ids, selected, levels };
		database.close();

		return r;
	}

	public String[] getTableNamesWithEquipment() {
		return new String[] { "item", "spell", "domain", "equipment", "feat",
				"race", "power", "class", "skill", "monster", "deity",
				"equipment", "location", "rules" };
	}

	/**
	 * Exports all rows whose reference is exactly "User" as an array with one inner array per
	 * getTableNames entry, in the order importData reads; "Usergen" rows are not included.
	 */
	public JSONArray exportUserData() {

		String[] tables = getTableNames();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		JSONArray result = new JSONArray();

		for (int i = 0; i < tables.length; i++) {
			String query = "SELECT * FROM " + tables[i]
					+ " WHERE reference = 'User'";

			Cursor cursor = database.rawQuery(query, null);

			JSONArray rows = new JSONArray();

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				int count = cursor.getColumnCount();

				JSONObject jsonObj = new JSONObject();

				for (int j = 0; j < count; j++) {
					if (cursor.getColumnName(j) != null) {
						try {

							if (cursor.getString(j) != null) {

								Log.d("export", cursor.getString(j));
								jsonObj.put(cursor.getColumnName(j),
										cursor.getString(j));
							} else {
								jsonObj.put(cursor.getColumnName(j), "");
							}
						} catch (Exception e) {
							Log.d("export", e.getMessage());
						}

					}
				}

				rows.put(jsonObj);
				cursor.moveToNext();
			}

			result.put(rows);
			cursor.close();
		}
		// The whole export is also written to the debug log.
		Log.d("export", result.toString());
		database.close();

		return result;

	}

	/**
	 * Removes all feat rows of the character.
	 */
	public void deleteFeats(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_feats", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Lists races whose name contains the trimmed text, labelled "Race".
	 */
	public void loadRaces(String name) {
		ContentIndex.clear();

		String r_name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM race WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attributes = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						r_name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, r_name, full_text,
						attributes, "Race"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Like searchSpellsByLevel but on the power table, with no class translation and a single
	 * pattern.
	 */
	public Object[] searchPowers(String input, String className, String level) {
		if (className.equals("All")) {
			className = "";
		}

		if (level.equals("All")) {
			level = "";
		}

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Example: class "Psion" and level "2" give the pattern "%Psion 2%".
		String query = "SELECT name,id FROM power WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
				+ " AND level LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + className + " " + level + "%")
				+ " ORDER BY name ASC LIMIT 2000";

		Cursor cursor = database.rawQuery(query, null);

		String[] res = new String[cursor.getCount()];
		String[] levels = new String[cursor.getCount()];
		int[] ids = new int[cursor.getCount()];
		boolean[] selected = new boolean[cursor.getCount()];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				int nameColumn = cursor.getColumnIndex("name");
				int idColumn = cursor.getColumnIndex("id");

				String powerName = cursor.getString(nameColumn);

				res[i] = powerName;
				levels[i] = level;
				if (level.equals("")) {
					levels[i] = "-2";
				}
				ids[i] = cursor.getInt(idColumn);

				i++;
			} while (cursor.moveToNext());

			cursor.close();

		}

		Object[] r = { res, ids, selected, levels };
		database.close();

		return r;
	}

	/**
	 * Returns the alphabetically first equipment whose name contains the text, or null when none
	 * does.
	 */
	public ContentEntry getEquipment(String name) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM equipment WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		Map<String, String> attrS = new HashMap<String, String>();

		ContentEntry entry = null;

		if (cursor.moveToFirst()) {

			String c_name = null;
			String full_text = null;

			int n = cursor.getColumnIndex("name");
			int f = cursor.getColumnIndex("full_text");
			int i = cursor.getColumnIndex("id");

			int ide = 0;

			for (int col = 0; col < cursor.getColumnCount(); col++) {
				if (col == n) {
					c_name = cursor.getString(col);
				} else if (col == f) {
					full_text = cursor.getString(col);
				} else if (col == i) {
					ide = cursor.getInt(col);
				} else {
					String attr = cursor.getString(col);
					if (attr == null || attr.equals("None")) {
					} else {
						attrS.put(cursor.getColumnName(col), attr);
					}
				}
			}

			entry = new ContentEntry(ide + "", c_name, full_text,
					attrS, "Equipment");

			cursor.close();

		}

		database.close();

		return entry;

	}

	/**
	 * Lists every row marked reference 'User' from all tables of getTableNames; each entry's label
	 * is its table name as written there, such as "spell".
	 */
	public void loadUserEntries() {
		ContentIndex.clear();

		// With no file the results are left cleared and nothing is opened.
		if (!databaseExists()) {
			return;
		}

		String[] table = getTableNames();

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Map<String, String> attributes = new HashMap<String, String>();

		String name = null;
		String full_text = null;

		int id = 0;

		attributes.clear();

		// Splitting the query result by columns.
		for (int i = 0; i < table.length; i++) {

			String query = "SELECT * FROM " + table[i]
					+ " WHERE reference = 'User'";

			Cursor cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {

					attributes.clear();

					int n = cursor.getColumnIndex("name");
					int f = cursor.getColumnIndex("full_text");
					int idColumn = cursor.getColumnIndex("id");

					for (int col = 0; col < cursor.getColumnCount(); col++) {
						if (col == n) {
							name = cursor.getString(col);
						} else if (col == f) {
							full_text = cursor.getString(col);
						} else if (col == idColumn) {
							id = cursor.getInt(col);
						} else {
							String attr = cursor.getString(col);
							if (attr == null || attr.equals("None")) {
							} else {
								attributes.put(cursor.getColumnName(col),
										attr);
							}
						}
					}

					String label = table[i];
					label = (label.substring(0, 1) + label.substring(1));
					label = label.replace("_", " ");

					ContentIndex.add(new ContentEntry("" + id, name, full_text,
							attributes, label));

				} while (cursor.moveToNext());
				cursor.close();
			}
		}

		database.close();

	}

	public void deletePowers(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_powers", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Reads a class's hit die text and returns its number: "d8" gives 8. A missing row, a NULL
	 * value or text that is not a number after removing "d" gives 1.
	 */
	public int getClassHitDie(String id) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT hit_die FROM class WHERE id="
				+ DatabaseUtils.sqlEscapeString(id);

		Cursor cursor = database.rawQuery(query, null);
		int hitDieColumn = cursor.getColumnIndex("hit_die");

		int res = 1;

		/** Moving Cursor to First Position **/
		if (cursor.moveToFirst()) {
			String hp = cursor.getString(hitDieColumn);
			try {
				res = Integer.parseInt(hp.replaceAll("d", ""));
			} catch (Exception e) {

			}

			cursor.close();
		}

		database.close();

		return res;

	}

	/**
	 * Empties ContentIndex without opening the database.
	 */
	public void clearResults() {
		ContentIndex.clear();

	}

	/**
	 * Removes all spell rows of the character.
	 */
	public void deleteSpells(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_spells", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Returns the text of the feat whose name equals the trimmed name, or "" when none matches; a
	 * NULL text comes back as null.
	 */
	public String getFeatText(String name) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT full_text FROM feat WHERE name="
				+ DatabaseUtils.sqlEscapeString(name.trim());

		Cursor cursor = database.rawQuery(query, null);
		int id = cursor.getColumnIndex("full_text");

		String res = "";

		/** Moving Cursor to First Position **/
		if (cursor.moveToFirst()) {
			res = cursor.getString(id);

		}

		database.close();

		return res;

	}

	/**
	 * Removes all inventory rows of the character.
	 */
	public void deleteItems(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_items", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Distinct item subcategories, sorted, with "All" in front.
	 */
	public String[] getItemSubcategories() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT DISTINCT subcategory FROM item ORDER BY subcategory ASC",
						null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("subcategory");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Removes all class rows of the character.
	 */
	public void deleteClasses(int id) {

		try {

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			database.delete("player_classes", "character=?",
					new String[] { id + "" });
			database.close();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Lists spells whose school or subschool contains the text, so one text matches either column.
	 */
	public void loadSpellsBySchool(String name) {
		ContentIndex.clear();

		String entryName = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM spell WHERE school LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " OR subschool LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " ORDER BY name ASC";

		Cursor cursor = database.rawQuery(query, null);

		// Splitting the query result by columns.

		Map<String, String> attributes = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						entryName = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, entryName, full_text,
						attributes, "Spell"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Distinct equipment categories, sorted, without an "All" entry.
	 */
	public String[] getEquipmentCategories() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT category FROM equipment ORDER BY category ASC",
				null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("category");

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Maps a localized class name to the English one at the same position; unknown names come back
	 * unchanged, and in English every name maps to itself.
	 */
	public String translateClassName(String classNameLoc) {

		String[] toName = getLocalizedClassNames();
		String[] fromName = getSpellClassNames();

		for (int i = 0; i < toName.length; i++) {
			if (classNameLoc.equals(toName[i])) {
				return fromName[i];
			}
		}

		return classNameLoc;

	}

	/**
	 * Brings a file up to the schema the app writes: the version 0 and 8 path creates the rules,
	 * location and npcs tables with an example location, and every call then makes sure the player
	 * tables and added character columns exist.
	 */
	public void upgradeDatabase(int oldversion) {
		Log.v("updater", "start");

		if (oldversion == 0 || oldversion == 8) {

			try {

				createRulesTable();
				createLocationTable();
				createNpcsTable();

				String full = "<i>Tip:You can add locations from your adventures in this list by clicking the plus button.</i>"
						+ "<br/><br/><h1>Waterdeep (example)</h1><i>City</i><br/><br/>"
						+ "<b>Size:</b>Big<br/>";

				full = full
						+ "<b>Population:</b>132.661, Humans 64%, Dwarves 10%, Elves 10%, Others 16%.<br/>";

				// insertLocation upserts by name, so running this path again updates the example
				// instead of adding a second copy.
				insertLocation(
						"Waterdeep (example)",
						"City",
						"Big",
						"",
						"132.661, Humans 64%, Dwarves 10%, Elves 10%, Others 16%.",
						"Mixed",
						"Waterdeep, also known as the City of Splendors or the Crown of the North, was the most important and influential city in the North and perhaps in all Faerûn. For this reason it was considered part of the Western Heartlands of the Realms, even though it lay 150 miles north of Daggerford on the shores of the Sword Coast. The city sat \"slightly above the 45 degree north latitude line on Toril.\" The road to Waterdeep was well paved and well patrolled. The city was the hub of trading from the mineral-rich lands to the north, the merchant kingdoms of Amn and Calimshan to the south, the kingdoms of the Inner Sea to the east, and the sea kingdoms and traders to the west. Waterdeep's authority extended between thirty to forty miles from its walls.",
						full
								+ "<br/><b>Description</b><br/>"
								+ "Waterdeep, also known as the City of Splendors or the Crown of the North, was the most important and influential city in the North and perhaps in all Faerûn. For this reason it was considered part of the Western Heartlands of the Realms, even though it lay 150 miles north of Daggerford on the shores of the Sword Coast. The city sat \"slightly above the 45 degree north latitude line on Toril.\" The road to Waterdeep was well paved and well patrolled. The city was the hub of trading from the mineral-rich lands to the north, the merchant kingdoms of Amn and Calimshan to the south, the kingdoms of the Inner Sea to the east, and the sea kingdoms and traders to the west. Waterdeep's authority extended between thirty to forty miles from its walls.");

			} catch (Exception ex) {
				ex.printStackTrace();

			}

		}

		// Runs for every version, so newly copied files get the player tables and columns as well.
		try {

			createPlayerTables();

			database = SQLiteDatabase.openDatabase(databaseFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// Each ALTER runs only when columnExists reports the column absent, so repeated calls
			// add nothing twice.
			if (!columnExists(database, "player_characters", "powerpoints")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN powerpoints text;");
			}
			if (!columnExists(database, "player_characters", "spellsperday")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN spellsperday text;");
			}

			if (!columnExists(database, "player_characters", "CP")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN CP text;");
			}
			if (!columnExists(database, "player_characters", "SP")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN SP text;");
			}
			if (!columnExists(database, "player_characters", "GP")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN GP text;");
			}
			if (!columnExists(database, "player_characters", "PP")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN PP text;");
			}
			if (!columnExists(database, "player_characters", "XP")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN XP text;");
			}
			if (!columnExists(database, "player_characters", "avatar")) {
				database.execSQL("ALTER TABLE player_characters ADD COLUMN avatar text;");
			}

			database.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Distinct item categories, sorted, with "All" in front.
	 */
	public String[] getItemCategories() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT DISTINCT category FROM item ORDER BY category ASC",
						null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("category");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Substring item search; see searchItemsOrExact for the returned arrays.
	 */
	public Object[] searchItems(String input) {
		return searchItemsOrExact(input, false);
	}

	/**
	 * Distinct race names, sorted, without an "All" entry.
	 */
	public String[] getRaceNames() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT name FROM race ORDER BY name ASC", null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("name");

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Lists every skill sorted by name, labelled "Skill".
	 */
	public void loadSkills() {
		ContentIndex.clear();

		String name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT * FROM skill ORDER BY name ASC", null);

		// Splitting the query result by columns.

		HashMap<String, String> attributes = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, full_text,
						attributes, "Skill"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Returns {String[] names, int[] ids, boolean[] selected} for classes whose name contains the
	 * text, capped at 2000.
	 */
	public Object[] searchClasses(String name) {

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT * FROM class WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + name.trim() + "%")
				+ " ORDER BY name ASC LIMIT 2000";

		Cursor cursor = database.rawQuery(query, null);

		String[] res = new String[cursor.getCount()];
		int[] ids = new int[cursor.getCount()];
		boolean[] selected = new boolean[cursor.getCount()];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				int nameColumn = cursor.getColumnIndex("name");
				int idColumn = cursor.getColumnIndex("id");

				String className = cursor.getString(nameColumn);

				res[i] = className;
				ids[i] = cursor.getInt(idColumn);

				i++;
			} while (cursor.moveToNext());

			cursor.close();

		}

		Object[] r = { res, ids, selected };

		database.close();

		return r;
	}

	/**
	 * Lists equipment whose category is Item or Service under the label "Goods"; exportRow maps
	 * that label back to the equipment table.
	 */
	public void loadGoods() {
		ContentIndex.clear();

		String name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database
				.rawQuery(
						"SELECT * FROM equipment WHERE category='Item' OR category='Service' ORDER BY name ASC",
						null);

		// Splitting the query result by columns.
		Map<String, String> attrS = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attrS.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attrS.put(cursor.getColumnName(col), attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, full_text,
						attrS, "Goods"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Returns {names, ids, selected, hps, ini} for characters whose name contains the text; hp and
	 * initiative are stored as text and read with getInt.
	 */
	public Object[] searchCharacters(String input) {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String query = "SELECT name,id,hp,initiative FROM player_characters WHERE name LIKE "
				+ DatabaseUtils.sqlEscapeString("%" + input.trim() + "%")
				+ "ORDER BY name ASC LIMIT 2000";

		Cursor cursor = database.rawQuery(query, null);

		String[] names = new String[cursor.getCount()];
		int[] hps = new int[cursor.getCount()];
		int[] ini = new int[cursor.getCount()];
		int[] ids = new int[cursor.getCount()];
		boolean[] selected = new boolean[cursor.getCount()];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				int nameColumn = cursor.getColumnIndex("name");

				int idColumn = cursor.getColumnIndex("id");
				int initiativeColumn = cursor.getColumnIndex("initiative");
				int hpColumn = cursor.getColumnIndex("hp");

				String characterName = cursor.getString(nameColumn);

				names[i] = characterName;
				hps[i] = cursor.getInt(hpColumn);
				ini[i] = cursor.getInt(initiativeColumn);

				ids[i] = cursor.getInt(idColumn);

				i++;
			} while (cursor.moveToNext());

			cursor.close();

		}

		Object[] r = { names, ids, selected, hps, ini };
		database.close();

		return r;
	}

	/**
	 * Lists every domain sorted by name; WHERE 1 keeps all rows.
	 */
	public void loadDomains() {
		ContentIndex.clear();

		String name = null;
		String full_text = null;
		int id = 0;

		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT * FROM domain WHERE 1 ORDER BY name ASC", null);

		// Splitting the query result by columns.

		HashMap<String, String> attributes = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {

				attributes.clear();

				int n = cursor.getColumnIndex("name");
				int f = cursor.getColumnIndex("full_text");
				int i = cursor.getColumnIndex("id");

				for (int col = 0; col < cursor.getColumnCount(); col++) {
					if (col == n) {
						name = cursor.getString(col);
					} else if (col == f) {
						full_text = cursor.getString(col);
					} else if (col == i) {
						id = cursor.getInt(col);
					} else {
						String attr = cursor.getString(col);
						if (attr == null || attr.equals("None")) {
						} else {
							attributes.put(cursor.getColumnName(col),
									attr);
						}
					}
				}

				ContentIndex.add(new ContentEntry("" + id, name, full_text,
						attributes, "Domain"));

			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();

	}

	/**
	 * Distinct class types, sorted, with "All" in front.
	 */
	public String[] getClassTypes() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT type FROM class ORDER BY type ASC", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("type");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Distinct deity types, sorted, with "All" in front.
	 */
	public String[] getDeityTypes() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT type FROM deity ORDER BY type ASC", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("type");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Alignment choices starting with "Any" instead of "All".
	 */
	public String[] getAlignments() {

		return new String[] { "Any", "lawful good", "neutral good",
				"chaotic good", "lawful neutral", "neutral neutral",
				"chaotic neutral", "lawful evil", "neutral evil",
				"chaotic evil", };

	}

	/**
	 * Distinct feat names, sorted, without an "All" entry.
	 */
	public String[] getFeatNames() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT name FROM feat ORDER BY name ASC", null);

		String[] res = new String[cursor.getCount()];
		int id = cursor.getColumnIndex("name");

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Distinct feat types, sorted, with "All" in front.
	 */
	public String[] getFeatTypes() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT type FROM feat ORDER BY type ASC", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("type");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Alignment filters, including single-axis words such as "good" that match as substrings in
	 * the LIKE searches.
	 */
	public String[] getAlignmentFilters() {

		return new String[] { "All", "good", "neutral", "evil", "lawful good",
				"neutral good", "chaotic good", "lawful neutral",
				"neutral neutral", "chaotic neutral", "lawful evil",
				"neutral evil", "chaotic evil" };

	}

	/**
	 * Distinct ch values with "All" in front, read as strings; the sort follows the stored values.
	 */
	public String[] getMonsterChallengeRatings() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT ch FROM monster ORDER BY ch ASC", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("ch");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Distinct monster types, sorted, with "All" in front.
	 */
	public String[] getMonsterTypes() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT type FROM monster ORDER BY type ASC", null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("type");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Distinct monster families, sorted, with "All" in front.
	 */
	public String[] getMonsterFamilies() {
		database = SQLiteDatabase.openDatabase(databaseFilePath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		Cursor cursor = database.rawQuery(
				"SELECT DISTINCT family FROM monster ORDER BY family ASC",
				null);

		String[] res = new String[cursor.getCount() + 1];
		res[0] = "All";
		int id = cursor.getColumnIndex("family");

		int i = 1;
		if (cursor.moveToFirst()) {
			do {
				res[i] = cursor.getString(id);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		database.close();
		return res;
	}

	/**
	 * Environment filter choices for loadRandomMonsters, with "All" first.
	 */
	public String[] getEnvironments() {

		String[] str = new String[] { "All", "Desert", "Mountains", "Plains",
				"Forest", "Hills", "Marshes", "Underground", "Warm",
				"Temperate", "Cold" };

		// Index 10 is overwritten, so the returned list has eleven entries and ends with "Aquatic"
		// instead of "Cold".
		str[10] = "Aquatic";
		return str;
	}

}
