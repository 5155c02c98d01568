package com.jalridor.apps.ddcompletereference.content;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the two formats besides JSON that DndDatabase.importData accepts, XML content rows and
 * PCGen character files, and hands them on in the JSON forms the database already imports.
 */
public class DataImporter {

	private final DndDatabase database;

	public DataImporter(DndDatabase database) {
		this.database = database;
	}

	/**
	 * The root holds one element per table, named as in getTableNames, with one child per row whose
	 * children are its columns:
	 * &lt;dnd35&gt;&lt;spell&gt;&lt;row&gt;&lt;name&gt;Light&lt;/name&gt;...&lt;/row&gt;&lt;/spell&gt;&lt;/dnd35&gt;. The rows go
	 * through the JSON import of a file, so the same rules hold: every row of a table lists the
	 * same columns in the same order, ids are kept only for "Usergen" rows, and an unknown table
	 * name fails the import.
	 */
	public void importXml(String data) throws Exception {
		List<String> tables = Arrays.asList(database.getTableNames());
		JSONArray tableList = new JSONArray();
		for (int i = 0; i < tables.size(); i++) {
			tableList.put(new JSONArray());
		}

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(data))).getDocumentElement();
		for (Element table : children(root)) {
			JSONArray rows = tableList.getJSONArray(tables.indexOf(table.getTagName()));
			for (Element row : children(table)) {
				JSONObject json = new JSONObject();
				for (Element column : children(row)) {
					json.put(column.getTagName(), column.getTextContent());
				}
				rows.put(json);
			}
		}

		database.importDataWithDefaults(tableList.toString());
	}

	private static List<Element> children(Element parent) {
		List<Element> res = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				res.add((Element) n);
			}
		}
		return res;
	}

	/**
	 * PCGen's character text: the first line is PCGVERSION:2.0, then one TAG:value|TAG:value line
	 * per fact. Read are CHARACTERNAME, PLAYERNAME, RACE, ALIGN, STAT:STR|SCORE:16,
	 * CLASS:Fighter|LEVEL:3, SKILL:Climb|...RANKS:4.0 (the RANKS of a line are added up),
	 * FEAT:Power Attack and EQUIPNAME:Rope|QUANTITY:1. The character is stored through
	 * importCharacter, like a .char35 file: a class gets one player_classes row per level,
	 * numbered on across classes as the class sheet does, and equipment goes to the inventory.
	 */
	public void importPcgen(String data) throws Exception {
		String[] keys = { "name", "playername", "classlevel", "race", "allignment", "hp",
				"currenthp", "ac", "touch", "ff", "initiative", "str_score", "dex_score",
				"con_score", "int_score", "wis_score", "cha_score", "fort", "ref", "will",
				"base_attack", "melee", "range", "graple", "notes" };
		JSONObject character = new JSONObject();
		for (String key : keys) {
			character.put(key, "");
		}
		JSONArray classes = new JSONArray();
		JSONArray skills = new JSONArray();
		JSONArray feats = new JSONArray();
		JSONArray items = new JSONArray();
		List<String> alignments = Arrays.asList("LG", "NG", "CG", "LN", "TN", "CN", "LE", "NE", "CE");
		String classlevel = "";
		int characterLevel = 0;

		for (String line : data.split("\r?\n")) {
			String[] fields = line.split("\\|");
			int colon = fields[0].indexOf(':');
			if (colon < 0) {
				continue;
			}
			String tag = fields[0].substring(0, colon);
			String value = fields[0].substring(colon + 1).trim();
			if (tag.equals("CHARACTERNAME")) {
				character.put("name", value);
			} else if (tag.equals("PLAYERNAME")) {
				character.put("playername", value);
			} else if (tag.equals("RACE")) {
				character.put("race", value);
			} else if (tag.equals("ALIGN")) {
				int a = alignments.indexOf(value);
				character.put("allignment", a < 0 ? value : database.getAlignments()[a + 1]);
			} else if (tag.equals("STAT")) {
				character.put(value.toLowerCase() + "_score", field(fields, "SCORE", ""));
			} else if (tag.equals("CLASS")) {
				int levels = Integer.parseInt(field(fields, "LEVEL", "1"));
				classlevel += (classlevel.equals("") ? "" : ", ") + value + " " + levels;
				for (int i = 0; i < levels; i++) {
					characterLevel++;
					classes.put(new JSONObject().put("character", -1).put("name", value)
							.put("level", "" + characterLevel).put("classid", "-1").put("hp", ""));
				}
			} else if (tag.equals("SKILL")) {
				double ranks = 0;
				for (String f : fields) {
					if (f.startsWith("RANKS:")) {
						ranks += Double.parseDouble(f.substring(6).replace("]", ""));
					}
				}
				skills.put(new JSONObject().put("character", -1).put("name", value).put("total", "")
						.put("ability", "").put("ranks", ("" + ranks).replaceAll("\\.0$", "") + "-sepa-0"));
			} else if (tag.equals("FEAT")) {
				feats.put(new JSONObject().put("character", -1).put("name", value).put("desc", "")
						.put("notes", ""));
			} else if (tag.equals("EQUIPNAME")) {
				String amount = field(fields, "QUANTITY", "1").replaceAll("\\.0+$", "");
				items.put(new JSONObject().put("character", -1).put("name", value).put("amount", amount)
						.put("itemid", "-1"));
			}
		}

		character.put("classlevel", classlevel);
		character.put("player_classes", classes);
		character.put("player_skills", skills);
		character.put("player_feats", feats);
		character.put("player_items", items);
		database.importCharacter(character.toString());
	}

	/**
	 * The value of the first TAG:value field after the leading one, or def.
	 */
	private static String field(String[] fields, String tag, String def) {
		for (int i = 1; i < fields.length; i++) {
			if (fields[i].startsWith(tag + ":")) {
				return fields[i].substring(tag.length() + 1).trim();
			}
		}
		return def;
	}
}
