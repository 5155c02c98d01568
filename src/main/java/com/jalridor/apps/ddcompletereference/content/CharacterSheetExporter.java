/*
 * Renders one character as a single HTML sheet and writes it to a file in the app's private files
 * directory. exportToFile joins fragment builders in a fixed order: header and styles, summary,
 * ability scores, combat stats, equipment, skills, items, money, feats, powers, spells, then the
 * footer. Several fragments are not self-contained. The ability-score table's outer row is left
 * open and is continued by the combat, equipment and skills fragments, so reordering them breaks
 * the layout. Values come from the character entry's attribute map and from per-character tables,
 * queried through a shared database wrapper that each builder reopens before its query and closes
 * afterward.
 */
package com.jalridor.apps.ddcompletereference.content;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Holds one character and one database handle for the length of an export. Every builder queries
 * again when called, so each export rereads the character's tables rather than reusing earlier
 * results.
 */
public class CharacterSheetExporter {
    /**
     * Used only in exportToFile, to find the app's private files directory.
     */
    private final Context context;
    /**
     * Supplies the sheet's title and the attribute map that most builders read by key (str_score,
     * XP, CP, notes and others). Each value is placed into the markup as it is stored, with no
     * arithmetic except where a builder computes a modifier or an XP figure.
     */
    private ContentIndex.ContentEntry character;
    /**
     * Wrapper that every query goes through with reopenDatabase, getDatabase and close. Builders
     * rely on it being reopenable after an earlier builder, or an earlier row lookup, has closed
     * it.
     */
    private DndDatabase database;


    /**
     * Only stores the three references. No database access happens until exportToFile or
     * buildSkills runs.
     */
    public CharacterSheetExporter(Context context, DndDatabase database, ContentIndex.ContentEntry character) {
        this.database = database;
        this.context = context;
        this.character = character;
    }

    /**
     * Opens the document with a UTF-8 content-type meta tag and a title taken from the character's
     * name. The body is opened later by buildSummary and closed by buildFooter, so all three must
     * end up in the same output.
     */
    private String buildHeader() {
        String html = "";
        html += "<html>\n";
        html += "<head>\n";
        html += "    <META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n";
        html += "</head>\n";
        html += "<title>Character: "+character.title+"\n";
        html += "</title>\n";
        return html;
    }

    /**
     * Turns an ability score string into the floor((score - 10) / 2) modifier, adding a leading
     * plus for positive values. For example, 15 gives 2.5, floored to 2 and shown as +2. A score
     * of 9 gives -0.5, floored to -1 and shown as -1. A score of 10 gives 0, shown as 0 with no
     * sign. A null or non-numeric score makes parseInt throw, and the method returns an empty
     * string.
     */
    private String abilityModifier(String ability) {
        int modifier;
        try {
            // Float arithmetic before the floor matters here: integer division truncates toward
            // zero, so a score of 9 would yield 0 instead of -1.
            modifier = (int)Math.floor((Integer.parseInt(ability) -10f)/2f);
        }catch (Exception e){
            return "";
        }
        // Only strictly positive values get the plus sign. buildCombatStats later parses this text
        // back with Integer.parseInt, which accepts a leading plus, so the format must stay a
        // plain signed integer.
        if(modifier>0){
            return "+"+modifier+"";
        }else{
            return ""+modifier+"";
        }
    }

    /**
     * Builds two stacked tables for one weapon. The first has a black name cell beside headers and
     * values for total attack bonus, damage and critical; the second has type and notes.
     * buildEquipment calls it for rows whose equiptype is 1. Every value cell ends in a line
     * break, so an empty value still leaves a one-line-high box. The v6w, v8w and v8 classes are
     * defined in buildStyles.
     */
    private String weaponTable(String name, String type, String attack, String damage, String critical, String notes) {
        String table = "";
        table += "<br/>";
        table += "\n" +
                "\t\t\t\t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"98%\">";
        table += "\n" +
                "                    <tr>";
        // rowspan=2 lets the name cell sit beside both the header row and the value row, so the
        // second row only needs three cells: attack, damage and critical.
        table += "\n" +
                "                        <td rowspan=\"2\" colspan=\"3\" width=\"30%\" align=\"center\" bgcolor=\"black\" class=\"v8w\"><b>" +name+ "</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td width=\"24%\" align=\"center\" bgcolor=\"black\" class=\"v6w\"><b>TOTAL ATTACK BONUS</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td width=\"18%\" align=\"center\" bgcolor=\"black\" class=\"v6w\"><b>DAMAGE</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td width=\"18%\" align=\"center\" bgcolor=\"black\" class=\"v6w\"><b>CRITICAL</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                    <tr>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +attack+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +damage+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +critical+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                </table>";
        // Second table with its own 25%/75% columns for type and notes, independent of the
        // 30/24/18/18 widths of the table above.
        table += "\n" +
                "                <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"98%\">";
        table += "\n" +
                "                    <tr>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"black\" width=\"25%\" class=\"v6w\"><b>TYPE</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"black\" width=\"75%\" class=\"v6w\"><b>NOTES</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                    <tr>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +type+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +notes+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                </table>";
        return table;
    }


    /**
     * Emits one skill line laid out as name, key ability, total = ranks + ability modifier + misc.
     * Total, ranks and misc arrive as stored text from buildSkills. Only the ability modifier is
     * computed here, from the character's score for the skill's key ability.
     */
    private String skillRow(String name, String total, String ability, String ranks, String misc, boolean grey){
        // Builds the attribute key from the ability abbreviation: DEX becomes dex_score and WIS
        // becomes wis_score. These are the same keys buildAbilityScores reads.
        String key = (ability).toLowerCase() + "_score";

        // Same floor((score - 10) / 2) rule as abilityModifier, but kept as an int and printed
        // without a plus sign. It stays 0 when the score is missing or non-numeric. A score of 14
        // prints 2 and a score of 8 prints -1.
        int modifier = 0;
        try{
            modifier = (int)Math.floor((Integer.parseInt(character.attributes.get(key)) -10f)/2f);
        }catch (Exception e){
        }

        String row = "";
        // buildSkills flips grey on every row, so the list alternates between a light grey
        // background and the default one.
        if(grey){
            row += "                    <tr bgcolor=\"#DDDDDD\">\n";
        }else{
            row += "                    <tr>\n";
        }
        row += "                        <td align=\"left\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 7pt\">\n";
        // The first cell has an empty symbol-font span and a line break, so it keeps a line of
        // height in the narrow marker column without showing a mark.
        row += "                                <font face=\"Wingdings\" style=\"font-size: 8pt\"></font>\n";
        row += "                                <br>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"left\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 7pt\">"+name+"</font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 6pt\">"+ability+"\n";
        row += "                                <br>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        // The total, ranks, modifier and misc cells are underlined with a bottom border and
        // separated by '=' and '+' cells. This mirrors the column headers built in buildSkills.
        row += "                        <td align=\"center\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 6pt\"><b>"+total+"</b>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 7pt\"><b>=</b>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 6pt\">\n";
        row += "                                "+ranks+"<br>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 7pt\"><b>+</b>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 6pt\"><b>"+modifier+"<br></b>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 7pt\"><b>+</b>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                        <td align=\"center\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\" valign=\"bottom\">\n";
        row += "                            <font face=\"Verdana\" style=\"font-size: 6pt\">\n";
        row += "                                "+misc+"<br>\n";
        row += "                            </font>\n";
        row += "                        </td>\n";
        row += "                    </tr>";
        return row;
    }

    /**
     * Emits one equipment row. Name and quantity come from the character's item entry; cost and
     * weight are looked up in the item table when an id is linked. An itemid of '-1' marks an
     * entry with no catalogue item and leaves cost and weight empty. A linked id that matches no
     * row gives the same empty cells.
     */
    private String itemRow(String name, String itemid, String qty, boolean grey) {
        String row = "";
        if(grey){
            row += "\t\t<tr bgcolor=\"#DDDDDD\">\n";
        }else{
            row += "\t\t<tr>\n";
        }
        row += "            <td style=\"border-left: 2px solid black; border-bottom: 1px solid black\">\n";
        row += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">\n";
        row += "                    <span style=\"margin-left: 1ex\">"+name+"\n";
        row += "                        <br>\n";
        row += "                    </span>\n";
        row += "                </font>\n";
        row += "            </td>\n";
        row += "            <td align=\"center\" style=\"border-bottom: 1px solid black; border-left: 1px solid black\">\n";
        row += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+qty+"</font>\n";
        row += "            </td>\n";
        // Empty defaults, printed as blank cells when no catalogue row is read.
        String price = "";
        String weight = "";
        if(!itemid.equals("-1")) {
            // sqlEscapeString wraps the trimmed id in single quotes and doubles any quote inside
            // it, so an id of 12 appears as '12' in the WHERE clause.
            itemid = DatabaseUtils.sqlEscapeString(itemid.trim());
            // Reopened on each call because the previous builder, or the previous itemRow call,
            // left the wrapper closed. Every linked item costs one open, one query and one close.
            database.reopenDatabase();
            Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM item WHERE id = "+itemid+" LIMIT 1", null);
            // Column positions are read once from the result set before the cursor moves.
            // getColumnIndex returns -1 for a column name the result does not contain.
            int weightIndex = cursor.getColumnIndex("weight");
            int costIndex = cursor.getColumnIndex("cost");

            // LIMIT 1 keeps at most one row. With no match, weight and price keep their empty
            // defaults.
            if (cursor.moveToFirst()) {
                weight = cursor.getString(weightIndex);
                price = cursor.getString(costIndex);
            }
            cursor.close();
            // Each lookup ends with the wrapper closed, so any later query in this class first
            // calls reopenDatabase.
            database.close();
        }

        row += "            <td align=\"right\" style=\"border-bottom: 1px solid black; border-left: 1px solid black\">\n";
        row += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+price+"</font>\n";
        row += "            </td>\n";
        row += "            <td align=\"center\" style=\"border-right: 1px solid black; border-left: 1px solid black; border-bottom: 1px solid black\">\n";
        row += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+weight+"\n";
        row += "                    <br>\n";
        row += "                </font>\n";
        row += "            </td>\n";
        row += "        </tr>";

        return row;
    }

    /**
     * Builds the three-row block for one psionic power. The first row has a PREP cell spanning the
     * whole block, then name, power points, save, manifesting time, duration and range. The second
     * row has power resistance, display and discipline; the third has a full-width description.
     * Stats come from the power table unless powerId is '-1'. Custom powers pass '-1' and render
     * with every stat empty.
     */
    private String powerRow(String name, String powerId, boolean grey, String level) {
        String power_points = "";
        String savingthrow = "";
        String cast_time = "";
        String duration = "";
        String range = "";
        String power_resistance = "";
        String display = "";
        String discipline = "";
        String desc = "";
        // '-1' is the marker for powers with no catalogue row. The lookup and its open and close
        // are skipped, and all nine strings stay empty.
        if(!powerId.equals("-1")) {
            database.reopenDatabase();
            // powerId goes into the SQL text as given; callers pass the spellid column value read
            // from player_powers.
            Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM power WHERE id="+powerId, null);
            int power_pointsIndex = cursor.getColumnIndex("power_points");
            int savingthrowIndex = cursor.getColumnIndex("saving_throw");
            int cast_timeIndex = cursor.getColumnIndex("manifesting_time");
            int durationIndex = cursor.getColumnIndex("duration");
            int rangeIndex = cursor.getColumnIndex("range");
            int descIndex = cursor.getColumnIndex("description");
            int pr_index = cursor.getColumnIndex("power_resistance");
            int d_index = cursor.getColumnIndex("display");
            int di_index = cursor.getColumnIndex("discipline");
            // Each matching row overwrites all nine strings, so if the id matched several rows the
            // last row's values would be kept.
            if(cursor.moveToFirst()) {
                do {
                    power_points = cursor.getString(power_pointsIndex);
                    savingthrow = cursor.getString(savingthrowIndex);
                    cast_time = cursor.getString(cast_timeIndex);
                    duration = cursor.getString(durationIndex);
                    range = cursor.getString(rangeIndex);
                    desc = cursor.getString(descIndex);
                    power_resistance = cursor.getString(pr_index);
                    display = cursor.getString(d_index);
                    discipline = cursor.getString(di_index);
                } while (cursor.moveToNext());
                cursor.close();

            }else{
                // With no matching row, these four are set to empty again; the other five fields
                // still hold their empty initial values.
                power_points = "";
                savingthrow = "";
                cast_time = "";
                duration = "";
            }
            // The wrapper is closed after every lookup. That is why buildPowers checks isOpen and
            // reopens before each query that can follow a powerRow call.
            database.close();
        }

        String table = "";
        table += "        <tr>\n";
        // rowspan=3 lets the PREP cell cover the stat row, the detail row and the description row
        // of this block.
        table += "            <td width=\"5%\" align=\"center\" rowspan=\"3\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">";
        // A true grey flag prints 1 in the PREP cell; otherwise the cell holds only a line break.
        // buildPowers sets the flag from the second '-sepa-' part of the stored name.
        if(grey){
            table += "1";
        }
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><b>"+name+"</b>\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        // The stat cells follow the header order built in buildPowers: power points, save,
        // manifesting time, duration, range.
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+power_points+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+savingthrow+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+cast_time+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+duration+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+range+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "        </tr>\n";
        table += "        <tr>\n";
        table += "            <td colspan=\"2\">\n";
        // The three detail cells are labelled in italics, and the stored text follows the label
        // directly with no added space.
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Power Resistance:</i>"+power_resistance+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td colspan=\"3\" align=\"left\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Display:</i>"+display+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td colspan=\"2\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Discipline:</i>"+discipline+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "        </tr>\n";
        table += "        <tr>\n";
        table += "            <td colspan=\"7\" align=\"left\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\">\n";
        // The description is placed in one wide cell and keeps whatever markup the stored text
        // contains.
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Desc:</i>"+desc+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "        </tr>\n";
        return table;
    }

    /**
     * Inline stylesheet used by the class attributes across the sheet. The classes v4 to v10 set
     * one font face at the point size named by the digit, so v7 is 7pt. The w variants add white
     * text for the black header cells. div.description styles the notes paragraph built in
     * buildSpells, and .checkbox sets a symbol font.
     */
    private String buildStyles() {
        String html = "";
        html += "<style>\n";
        // The rules sit inside an HTML comment marker within the style element; browsers still
        // apply CSS written this way.
        html += "<!-- div.description {\n";
        html += "    font-family: Times New Roman, Times Roman, serif;\n";
        html += "    font-size: 9pt;\n";
        html += "}\n";
        html += "div.description p {\n";
        html += "    text-indent: 12pt;\n";
        html += "    margin: 6pt 8pt\n";
        html += "}\n";
        html += "div.description table {\n";
        html += "    text-indent: 0pt;\n";
        html += "    margin: 6pt 14pt\n";
        html += "}\n";
        html += "div.description td {\n";
        html += "    font-family: Times New Roman, Times Roman, serif;\n";
        html += "    font-size: 9pt;\n";
        html += "    text-indent: 0pt;\n";
        html += "    padding: 0pt 6pt\n";
        html += "}\n";
        html += "div.description ul {\n";
        html += "    position: relative;\n";
        html += "    top: 0pt;\n";
        html += "    left: -10pt;\n";
        html += "    margin-top: 0pt\n";
        html += "}\n";
        html += ".v4 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:4pt;\n";
        html += "}\n";
        html += ".v5 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:5pt;\n";
        html += "}\n";
        html += ".v6 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:6pt;\n";
        html += "}\n";
        html += ".v7 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:7pt;\n";
        html += "}\n";
        html += ".v8 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:8pt;\n";
        html += "}\n";
        html += ".v9 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:9pt;\n";
        html += "}\n";
        html += ".v10 {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:10pt;\n";
        html += "}\n";
        // White-text variants, paired with bgcolor="black" cells for section and column headers.
        html += ".v6w {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:6pt;\n";
        html += "    color:white\n";
        html += "}\n";
        html += ".v8w {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:8pt;\n";
        html += "    color:white\n";
        html += "}\n";
        html += ".v9w {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:9pt;\n";
        html += "    color:white\n";
        html += "}\n";
        html += ".v10w {\n";
        html += "    font-family: Verdana;\n";
        html += "    font-size:10pt;\n";
        html += "    color:white\n";
        html += "}\n";
        html += ".checkbox {\n";
        html += "    font-family: Wingdings;\n";
        html += "    font-size:10pt;\n";
        html += "    color:black\n";
        html += "}\n";
        html += "-->\n";
        html += "</style>\n";

        return html;
    }

    /**
     * Opens the body and builds the top block of the sheet. It holds name and player, class
     * summary, race, alignment, an empty deity cell, level, empty physical-detail cells and an XP
     * strip, with an image column on the right. The class list and the level come from
     * player_classes rows. XP for next level and XP remaining are computed from that level and the
     * XP attribute.
     */
    private String buildSummary(int characterId) {
        String html = "";

        html += "\n <body bgcolor=\"white\">"; //start html body

        // Two-cell outer layout: 80% for the information grid and 20% for the image column
        // appended at the end.
        html += "\n    <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">";

        html += "\n        <tr>";

        html += "\n            <td align=\"left\" valign=\"top\" width=\"80%\">";

        // The inner grid is eight columns wide. Name and player span 4 each, the class row uses
        // 2+2+2+2, and the level row uses eight single cells.
        html += "\n                <table cellpadding=\"0\" cellspacing=\"6\" border=\"0\" width=\"100%\" bgcolor=\"white\">";

        html += "\n                    <tr valign=\"bottom\">";


        html += "\n                        <td colspan=\"4\" style=\"border-bottom: 1pt solid black\">";

        // Character title, with the player name from the playername attribute beside it.
        html += "\n                            <font face=\"ForgottenUncial, timesnewroman, Verdana\" style=\"font-size:14pt\">" + character.title + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"4\" style=\"border-bottom: 1pt solid black\">";

        html += "\n                            <font face=\"ForgottenUncial, timesnewroman, Verdana\" style=\"font-size:10pt\">" + character.attributes.get("playername") + "</font>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr valign=\"bottom\">";

        html += "\n                        <td colspan=\"2\">";

        // classes accumulates 'Name count ' pairs. level counts every class row, so each row in
        // player_classes stands for one level taken in that class.
        String classes = "";
        int level = 0;
        database.reopenDatabase();
        // Sorted by name so repeated rows of one class come together. The run counting below
        // depends on that order.
        Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM player_classes WHERE character="+characterId+" ORDER BY name", null);
        int nameIndex = cursor.getColumnIndex("name");
        int hpIndex = cursor.getColumnIndex("hp");

        if (cursor.moveToFirst()) {
            int count = 1;
            do {
                level+=1;
                // A name not yet found in the accumulated text starts a new run: the previous
                // run's count is appended, then the new name, and the counter restarts at 1. For
                // rows Fighter, Fighter, Wizard: first 'Fighter ', then count 2, then 'Fighter 2
                // Wizard ' with count 1. After the loop the text is 'Fighter 2 Wizard 1 ' and
                // level is 3. The membership test is a substring search on the text built so far.
                if (!classes.contains(cursor.getString(nameIndex))) {
                    // != compares references here. It is false only while classes is still the
                    // initial empty literal, that is, for the first name, so no count is written
                    // before the first class.
                    if(classes != "") {
                        classes += count + " ";
                    }
                    classes += cursor.getString(nameIndex) + " ";
                    count=1;
                } else {
                    count++;
                }

                try {
                    Integer.parseInt(cursor.getString(hpIndex));
                } catch(Exception e){ }
            } while (cursor.moveToNext());
            // Appends the count of the final run. With no rows this step is skipped, leaving
            // classes empty and level at 0.
            classes += count + " ";
        }
        cursor.close();
        database.close();

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + classes + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"2\">";

        // Race and alignment come from the race and allignment attribute keys, spelled as stored.
        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + character.attributes.get("race") + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"2\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + character.attributes.get("allignment") + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"2\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td colspan=\"2\" style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">";

        html += "\n                                CLASS";

        html += "\n                            </font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"2\" style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">";

        html += "\n                                RACE";

        html += "\n                            </font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"2\" style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">";

        html += "\n                                ALIGNMENT";

        html += "\n                            </font>";

        html += "\n                        </td>";

        html += "\n                        <td colspan=\"2\" style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">";

        html += "\n                                DEITY";

        html += "\n                            </font>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr valign=\"bottom\">";

        html += "\n                        <td>";

        // Character level here is the row count from player_classes, not a stored attribute.
        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + level + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                        <td>";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">LEVEL</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">SIZE</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">AGE</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">GENDER</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">HEIGHT</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">WEIGHT</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">EYES</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">HAIR</font>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr valign=\"bottom\">";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\">";

        // Current XP is printed from the XP attribute as stored.
        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + character.attributes.get("XP") + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\">";

        // XP needed for the next level, computed as level*(level+1)*500. Level 3 gives 3*4*500 =
        // 6000, level 1 gives 1000, and a character with no class rows gives 0.
        int xp4nl = level * (level + 1) * 500;

        html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + xp4nl + "</font>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\">";
        // XP remaining is that threshold minus current XP; for example, XP 4500 at level 3 prints
        // 1500. A missing or non-numeric XP attribute makes parseInt throw, the catch writes an
        // empty cell, and the row keeps its shape.
        try {
            html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\">" + (xp4nl - Integer.parseInt(character.attributes.get("XP"))) + "</font>";
        }catch (Exception e){
            html += "\n                            <font face=\"Verdana\" style=\"font-size:8pt\"></font>";
        }
        html += "\n                        </td>";

        // colspan 5 fills the rest of the eight-column grid (3 + 5). The box is left blank, under
        // the In Game XP Gained label in the next row.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" colspan=\"5\"></td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">Current XP</font>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">XP for Next Level</font>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">XP Remaining</font>";

        html += "\n                        </td>";

        html += "\n                        <td style=\"border-top-width:1px; border-top: 1pt solid black\" align=\"center\" colspan=\"5\">";

        html += "\n                            <font face=\"Verdana\" style=\"font-size:7pt\">In Game XP Gained</font>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                </table>";

        html += "\n            </td>";

        html += "\n            <td align=\"left\" valign=\"top\" width=\"20%\">";

        html += "\n                <img src=\"https://publisher.example/DD35/img/logo.png\" width=\"150\" height=\"150\" style=\"border:2px; border: 2pt solid black\">";

        html += "\n            </td>";

        html += "\n        </tr>";

        html += "\n    </table>";

        return html;
    }

    /**
     * Continues the layout row opened by buildAbilityScores. It starts with a cell rather than a
     * row and holds HP and AC, then closes that row. It adds a row for initiative, base attack and
     * saving throws, and opens a third row whose attack-bonus cell is left open for
     * buildEquipment. hp comes from the caller. Every other value is an attribute printed as
     * stored, except the initiative breakdown.
     */
    private String buildCombatStats(String hp) {
        String html = "";
        // No opening row tag: this cell becomes the second cell of the row that buildAbilityScores
        // opened and left open after its ability-score cell.
        html += "\n" +
                "\t\t\t\t<td colspan=\"5\" valign=\"top\">";
        html += "\n                <table border=\"0\" width=\"100%\">";
        html += "\n                    <tr valign=\"bottom\">";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" valign=\"bottom\" class=\"v4\"><b>TOTAL</b>";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"6\" align=\"center\" class=\"v4\">";
        html += "\n                            WOUNDS/CURRENT HP";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"4\" align=\"center\" class=\"v4\">";
        html += "\n                            SUBDUAL DAMAGE";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"4\" align=\"center\" class=\"v4\">";
        html += "\n                            DAMAGE REDUCTION";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"4\" align=\"center\" class=\"v4\">";
        html += "\n                            HIT DIE TYPE";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td colspan=\"5\" align=\"center\" class=\"v4\"><b>SPEED</b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td height=\"20\" align=\"center\" bgcolor=\"black\" class=\"v9w\"><b>HP</b>";
        html += "\n                        </td>";
        // hp is the caller's string, written directly into the TOTAL box. The wound, subdual,
        // damage-reduction, hit-die and speed boxes are left empty.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>" + hp + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"6\" style=\"border: 1px solid black\">";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"4\" style=\"border: 1px solid black\">";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"4\" align=\"center\" style=\"border: 1px solid black\" class=\"v8\"><b><br></b>";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"5\" align=\"center\" style=\"border: 1px solid black\" class=\"v6\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td colspan=\"7\" align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        // Empty row that only carries widths, fixing the column proportions for the HP and AC rows
        // of this inner table.
        html += "\n                    <tr>";
        html += "\n                        <td width=\"11%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                        <td width=\"2%\"></td>";
        html += "\n                        <td width=\"5%\"></td>";
        html += "\n                    </tr>";
        html += "\n                    <span class=\"v4\">";
        html += "\n                        <br>";
        html += "\n                    </span>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" height=\"20\" bgcolor=\"black\" class=\"v9w\"><b>AC</b>";
        html += "\n                        </td>";
        // Total, flat-footed and touch AC come from the ac, ff and touch attributes. The cells
        // after them are empty placeholders for AC components.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>" + character.attributes.get("ac") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>" + character.attributes.get("ff") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>" + character.attributes.get("touch") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td rowspan=\"2\"></td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b><br></b>";
        html += "\n                        </td>";
        html += "\n                        <td rowspan=\"2\"></td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b><br></b>";
        html += "\n                        </td>";
        html += "\n                        <td rowspan=\"2\"></td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b><br></b>";
        html += "\n                        </td>";
        html += "\n                        <td rowspan=\"2\"></td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b><br></b>";
        html += "\n                        </td>";
        html += "\n                        <td rowspan=\"2\"></td>";
        html += "\n                        <td align=\"center\" class=\"v9\"><b><br></b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" valign=\"top\" class=\"v6\">TOTAL</td>";
        html += "\n                        <td align=\"center\" class=\"v4\">FLAT";
        html += "\n                            <br>FOOTED</td>";
        html += "\n                        <td align=\"center\" class=\"v4\">TOUCH";
        html += "\n                            <br>AC";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\"> </td>";
        html += "\n                        <td align=\"center\" class=\"v4\"> </td>";
        html += "\n                        <td align=\"center\" class=\"v4\">  </td>";
        html += "\n                        <td align=\"center\" class=\"v4\"> </td>";
        html += "\n                        <td align=\"center\" class=\"v4\"> </td>";
        html += "\n                        <td align=\"center\" class=\"v4\"> </td>";
        html += "\n                    </tr>";
        html += "\n                </table>";
        html += "\n            </td>";
        // Closes the row shared with buildAbilityScores. The next row holds initiative and base
        // attack on the left and the saving throws in a four-column cell.
        html += "\n        </tr>";
        html += "\n        <tr>";
        html += "\n            <td align=\"right\" valign=\"top\">";
        html += "\n                <span class=\"v4\">";
        html += "\n                    <br>";
        html += "\n                </span>";
        html += "\n                <table align=\"center\" width=\"100%\">";
        html += "\n                    <tr>";
        html += "\n                        <td colspan=\"5\" height=\"20\" align=\"center\" bgcolor=\"black\" class=\"v9w\"><b>INITIATIVE</b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>";
        html += "\n" +
                "\t\t\t\t\t\t" + character.attributes.get("initiative") +"\n\t\t\t\t\t\t</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b>+</b>";
        html += "\n                        </td>";
        // The DEX MOD box is recomputed from dex_score with abilityModifier rather than read from
        // a stored value.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>" + abilityModifier(character.attributes.get("dex_score")) + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b>+</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v9\"><b>";
        // The misc modifier is derived as initiative minus the DEX modifier text parsed back to an
        // int. Initiative 5 with dex_score 14 ('+2') prints 3. If initiative is not numeric, or
        // dex_score is missing so the modifier text is empty, parseInt throws and the box stays
        // empty.
        try {
            html += "\n" + (Integer.parseInt(character.attributes.get("initiative")) - Integer.parseInt(abilityModifier(character.attributes.get("dex_score"))));
        }catch (Exception e){

        }
        html += "\n </b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" valign=\"top\" class=\"v7\">TOTAL</td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" valign=\"top\" class=\"v5\">DEX MOD</td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v5\">MISC MOD</td>";
        html += "\n                    </tr>";
        html += "\n                </table>";
        html += "\n                <table align=\"center\" width=\"100%\">";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" height=\"20\" bgcolor=\"black\" class=\"v9w\"><b>BASE ATTACK BONUS</b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        // Base attack bonus is shown from the base_attack attribute, in the larger v10 style.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("base_attack") +"</b>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                </table>";
        html += "\n            </td>";
        html += "\n            <td colspan=\"4\" valign=\"top\">";
        html += "\n                <table width=\"98%\">";
        html += "\n                    <tr valign=\"bottom\">";
        html += "\n                        <td align=\"center\" width=\"20%\" class=\"v4\">SAVING THROWS";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" width=\"10%\" class=\"v4\">TOTAL</td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" width=\"10%\" class=\"v4\">";
        html += "\n                            <br></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" width=\"10%\" class=\"v4\">";
        html += "\n                            <br></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" width=\"10%\" class=\"v4\">";
        html += "\n                            <br></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" width=\"10%\" class=\"v4\">";
        html += "\n                            <br></td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" width=\"10%\" class=\"v4\">";
        html += "\n                            <br></td>";
        html += "\n                        <td align=\"left\" valign=\"top\" width=\"20%\" rowspan=\"4\" style=\"border: 1px solid black\" class=\"v4\">";
        html += "\n                            ";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>Fortitude</b>";
        html += "\n                            <font face=\"Verdana\" style=\"font-size:5pt\" color=\"white\">";
        html += "\n                                <br>Con</font>";
        html += "\n                        </td>";
        // Fortitude, Reflex and Will totals come from the fort, ref and will attributes. The
        // breakdown cells in each row are empty placeholders.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("fort") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" >";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>Reflex</b>";
        html += "\n                            <font face=\"Verdana\" style=\"font-size:5pt\" color=\"white\">";
        html += "\n                                <br>Dex</font>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("ref") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" >";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>Will</b>";
        html += "\n                            <font face=\"Verdana\" style=\"font-size:5pt\" color=\"white\">";
        html += "\n                                <br>Wis</font>";
        html += "\n                        </td>";
        html += "\n                         <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("will") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" >";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                </table>";
        html += "\n            </td>";
        html += "\n        </tr>";

        // Third row. Its cell holding melee, ranged and grapple is not closed in this method, so
        // the weapon and armor tables from buildEquipment land inside it, below the attack table.
        html += "\n        <tr>";
        html += "\n            <td colspan=\"4\" valign=\"top\">";

        html += "\n                <table width=\"98%\">";
        html += "\n                    <tr>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v5\">";
        html += "\n                            TOTAL";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\">";
        html += "\n                            ";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\">";
        html += "\n                            ";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\">";
        html += "\n                            ";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\">";
        html += "\n                            ";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td></td>";
        html += "\n                        <td align=\"center\" class=\"v4\">";
        html += "\n                            ";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>MELEE</b>";
        html += "\n                            <font face=\"Verdana\" style=\"font-size:5pt\" color=\"white\">";
        html += "\n                                <br>ATTACK BONUS";
        html += "\n                            </font>";
        html += "\n                        </td>";
        // Melee bonus comes from the melee attribute; the breakdown cells to its right stay empty.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("melee") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" >";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>RANGED</b>";
        html += "\n                            <font face=\"Verdana\" style=\"font-size:5pt\" color=\"white\">";
        html += "\n                                <br>ATTACK BONUS";
        html += "\n                            </font>";
        html += "\n                        </td>";
        // The ranged bonus is read from the attribute key range.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("range") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" >";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        html += "\n                    <tr>";
        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>Grapple</b>";
        html += "\n                            <br>";
        html += "\n                            <span>";
        html += "\n                                <font face=\"Verdana\" style=\"font-size:5pt\" color=\"white\">MODIFIER</font>";
        html += "\n                            </span>";
        html += "\n                        </td>";
        // The grapple value is read from the attribute key graple, spelled as stored.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("graple") + "</b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v10\"><b></b>";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" class=\"v7\"><b></b>";
        html += "\n                        </td>";
        html += "\n                        <td align=\"center\" >";
        html += "\n                            <br>";
        html += "\n                        </td>";
        html += "\n                    </tr>";
        // Returns after the inner attack table, with the enclosing cell and row still open;
        // buildEquipment fills that cell and buildSkills starts the next one.
        html += "\n                </table>";
        return html;
    }

    /**
     * Same two-table layout as weaponTable with armor labels. The attack, damage and critical
     * arguments fill the ARMOR BONUS, MAX DEX BONUS and SPELL FAILURE boxes, because
     * buildEquipment reads weapons and armor from the same player_equip columns.
     */
    private String armorTable(String name, String type, String attack, String damage, String critical, String notes) {
        String table = "";
        table += "<br/>";
        table += "\n" +
                "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"98%\">";
        table += "\n" +
                "                    <tr>";
        table += "\n" +
                "                        <td rowspan=\"2\" colspan=\"3\" width=\"30%\" align=\"center\" bgcolor=\"black\" class=\"v8w\"><b>" +name+ "</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td width=\"24%\" align=\"center\" bgcolor=\"black\" class=\"v6w\"><b>ARMOR BONUS</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td width=\"18%\" align=\"center\" bgcolor=\"black\" class=\"v6w\"><b>MAX DEX BONUS</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td width=\"18%\" align=\"center\" bgcolor=\"black\" class=\"v6w\"><b>SPELL FAILURE</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                    <tr>";
        // The first value goes under ARMOR BONUS, the second under MAX DEX BONUS and the third
        // under SPELL FAILURE, matching the header order above.
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +attack+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +damage+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +critical+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                </table>";
        table += "\n" +
                "                <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"98%\">";
        table += "\n" +
                "                    <tr>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"black\" width=\"25%\" class=\"v6w\"><b>TYPE</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"black\" width=\"75%\" class=\"v6w\"><b>NOTES</b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                    <tr>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +type+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                        <td align=\"center\" bgcolor=\"white\" style=\"border: 1px solid black\" class=\"v8\"><b>" +notes+ "<br></b>";
        table += "\n" +
                "                        </td>";
        table += "\n" +
                "                    </tr>";
        table += "\n" +
                "                </table>";
        return table;
    }

    /**
     * Builds the three-row block for one spell, in the same layout as powerRow. The first row has
     * PREP, name, spellcraft DC, save, casting time, duration and range. The second has spell
     * resistance, components and school; the third has a full-width description. Stats come from
     * the spell table unless spellId is '-1', which custom spells pass to get empty stats.
     */
    private String spellRow(String name, String spellId, boolean grey, String level) {
        String spellCraftDC = "";
        String savingThrow = "";
        String castTime = "";
        String duration = "";
        String range = "";
        String spellResistance = "";
        String materialComponents = "";
        String school = "";
        String description = "";
        // With '-1' the database is never touched, so the wrapper's open or closed state is left
        // as it was.
        if(!spellId.equals("-1")) {
            database.reopenDatabase();
            // spellId goes into the SQL text as given; buildSpells passes the spellid column read
            // from player_spells.
            Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM spell WHERE id="+spellId, null);
            int spellCraftDCIndex = cursor.getColumnIndex("spellcraft_dc");
            int savingThrowIndex = cursor.getColumnIndex("saving_throw");
            int castTimeIndex = cursor.getColumnIndex("casting_time");
            int durationIndex = cursor.getColumnIndex("duration");
            int rangeIndex = cursor.getColumnIndex("range");
            int descriptionIndex = cursor.getColumnIndex("description");
            int spellResistIndex = cursor.getColumnIndex("spell_resistance");
            int materialComponentIndex = cursor.getColumnIndex("material_components");
            int schoolIndex = cursor.getColumnIndex("school");
            // Every matching row overwrites the nine strings; with several rows the last row's
            // values remain.
            if(cursor.moveToFirst()) {
                do {
                    spellCraftDC = cursor.getString(spellCraftDCIndex);
                    savingThrow = cursor.getString(savingThrowIndex);
                    castTime = cursor.getString(castTimeIndex);
                    duration = cursor.getString(durationIndex);
                    range = cursor.getString(rangeIndex);
                    description = cursor.getString(descriptionIndex);
                    spellResistance = cursor.getString(spellResistIndex);
                    materialComponents = cursor.getString(materialComponentIndex);
                    school = cursor.getString(schoolIndex);
                } while (cursor.moveToNext());
                cursor.close();

            }else{
                // Only these four are reset when no row matches; the rest still hold their empty
                // initial values.
                spellCraftDC = "";
                savingThrow = "";
                castTime = "";
                duration = "";
            }
            // Closed after each lookup, so buildSpells has to reopen before its next level query.
            database.close();
        }
        String table = "";
        table += "        <tr>\n";
        table += "            <td width=\"5%\" align=\"center\" rowspan=\"3\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">";
        // A true grey flag prints 1 in the PREP cell. buildSpells reads that flag from the second
        // '-sepa-' part of the stored spell name.
        if(grey){
            table += "1";
        }
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><b>"+name+"</b>\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+spellCraftDC+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+savingThrow+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+castTime+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+duration+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td>\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\">"+range+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "        </tr>\n";
        table += "        <tr>\n";
        table += "            <td colspan=\"2\">\n";
        // The material_components column fills the Components cell, and the school column fills
        // School.
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Spell Resistance:</i>"+spellResistance+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td colspan=\"3\" align=\"left\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Components:</i>"+materialComponents+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "            <td colspan=\"2\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>School:</i>"+school+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "        </tr>\n";
        table += "        <tr>\n";
        table += "            <td colspan=\"7\" align=\"left\" style=\"border-bottom-width:1px; border-bottom: 1pt solid black\">\n";
        table += "                <font face=\"Verdana\" style=\"font-size:8pt\" color=\"black\"><i>Desc:</i>"+description+"\n";
        table += "                    <br>\n";
        table += "                </font>\n";
        table += "            </td>\n";
        table += "        </tr>\n";
        return table;
    }

    /**
     * Opens the main stats table with a width row, then a row whose first cell (rowspan 2, colspan
     * 2) lists STR through CHA. Each ability shows its stored score, its computed modifier and
     * empty temporary-score boxes. The method returns after closing that cell, leaving the row and
     * the outer table open. buildCombatStats adds the next cell and later rows, and buildSkills
     * finally closes the row and the table.
     */
    private String buildAbilityScores() {

        String html = "";
        html += "\n" +
                "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" bgcolor=\"white\">";

        // Row that only carries widths. The percentages 15/15/15/10/15/15/15 fix the seven columns
        // that later cells span.
        html += "\n        <tr>";

        html += "\n            <td width=\"15%\"></td>";

        html += "\n            <td width=\"15%\"></td>";

        html += "\n            <td width=\"15%\"></td>";

        html += "\n            <td width=\"10%\"></td>";

        html += "\n            <td width=\"15%\"></td>";

        html += "\n            <td width=\"15%\"></td>";

        html += "\n            <td width=\"15%\"></td>";

        html += "\n        </tr>";

        html += "\n        <tr>";

        // rowspan=2 keeps the ability block beside both the HP/AC cell and the initiative row that
        // buildCombatStats adds next.
        html += "\n            <td rowspan=\"2\" colspan=\"2\" valign=\"top\">";

        html += "\n                <table width=\"100%\">";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" width=\"28%\" class=\"v4\">ABILITY";

        html += "\n                            <br>NAME</td>";

        html += "\n                        <td align=\"center\" width=\"18%\" class=\"v4\">ABILITY";

        html += "\n                            <br>SCORE</td>";

        html += "\n                        <td align=\"center\" width=\"18%\" class=\"v4\">ABILITY";

        html += "\n                            <br>MODIFIER</td>";

        html += "\n                        <td align=\"center\" width=\"18%\" class=\"v4\">TEMPORARY";

        html += "\n                            <br>SCORE</td>";

        html += "\n                        <td align=\"center\" width=\"18%\" class=\"v4\">TEMPORARY";

        html += "\n                            <br>MODIFIER</td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>STR</b>";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("str_score") + "</b>";

        html += "\n                        </td>";

        // The modifier box uses abilityModifier: a stored 16 shows +3, and a missing str_score
        // shows nothing. The other five abilities follow the same pattern with their own _score
        // keys.
        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + abilityModifier(character.attributes.get("str_score")) + "</b>";

        html += "\n                        </td>";

        // The temporary score and temporary modifier are left as empty boxes with light grey
        // borders.
        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>DEX</b>";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("dex_score") + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + abilityModifier(character.attributes.get("dex_score")) + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>CON</b>";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("con_score") + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + abilityModifier(character.attributes.get("con_score")) + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>INT</b>";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("int_score") + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + abilityModifier(character.attributes.get("int_score")) + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>WIS</b>";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("wis_score") + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + abilityModifier(character.attributes.get("wis_score")) + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                    <tr>";

        html += "\n                        <td align=\"center\" bgcolor=\"black\" class=\"v10w\"><b>CHA</b>";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + character.attributes.get("cha_score") + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 1px solid black\" class=\"v10\"><b>" + abilityModifier(character.attributes.get("cha_score")) + "</b>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                        <td align=\"center\" style=\"border: 3px solid lightgray\">";

        html += "\n                            <br>";

        html += "\n                        </td>";

        html += "\n                    </tr>";

        html += "\n                </table>";

        // Closes only the ability cell; the row it sits in stays open for buildCombatStats.
        html += "\n            </td>";
        return html;
    }

    /**
     * Appends one weapon or armor block per player_equip row for the character. The blocks land
     * inside the attack-bonus cell that buildCombatStats left open. Rows are sorted by equiptype,
     * so entries of one kind sit together. Type 1 becomes a weapon table and any other value an
     * armor table.
     */
    private String buildEquipment(int characterId) {
        database.reopenDatabase();
        // Opens its own connection, because buildSummary closed the wrapper after reading
        // player_classes.
        Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM player_equip WHERE character="+characterId+" ORDER BY equiptype", null);
        String html= "";
        int nameIndex = cursor.getColumnIndex("name");
        int typeIndex = cursor.getColumnIndex("type");
        int attackIndex = cursor.getColumnIndex("attack");
        int damageIndex = cursor.getColumnIndex("damage");
        int criticalIndex = cursor.getColumnIndex("critical");
        int notesIndex = cursor.getColumnIndex("notes");
        int etIndex = cursor.getColumnIndex("equiptype");
        // With no equipment rows the result is an empty string, and the attack-bonus cell just
        // ends after its table.
        if(cursor.moveToFirst()) {
            do {
                int equip = cursor.getInt(etIndex);
                // Only equiptype 1 goes to weaponTable; 0, 2 or any other value renders through
                // armorTable.
                if(equip == 1) {
                    html += weaponTable(cursor.getString(nameIndex), cursor.getString(typeIndex), cursor.getString(attackIndex), cursor.getString(damageIndex), cursor.getString(criticalIndex), cursor.getString(notesIndex));
                }else{
                    html += armorTable(cursor.getString(nameIndex), cursor.getString(typeIndex), cursor.getString(attackIndex), cursor.getString(damageIndex), cursor.getString(criticalIndex), cursor.getString(notesIndex));
                }
            } while (cursor.moveToNext());
        }
        // Cursor and wrapper are both closed, so buildSkills reopens for its own query.
        cursor.close();
        database.close();
        return html;
    }

    /**
     * Returns one black title row with white bold text. It is used for SPELLS PER DAY, MAGIC
     * SPELLS, PSIONIC POWERS, the custom groups and each level group.
     */
    private String sectionHeader(String header){
        String row = "        <tr>\n";
        row += "            <td colspan=\"11\" width=\"100%\" bgcolor=\"black\" align=\"center\">\n";
        row += "                <font face=\"Verdana\" style=\"font-size:9pt\" color=\"white\"><b>"+header+"\n";
        row += "\t\t\t\t\t\t\t\t\t</b>\n";
        row += "                </font>\n";
        row += "            </td>\n";
        row += "        </tr>\n";
        return row;
    }

    /**
     * Closes the body opened in buildSummary and the html element started in buildHeader.
     */
    private String buildFooter(){
        return "</body></html>";
    }

    /**
     * Starts a new table after the skills block. It adds a width row, the EQUIPMENT title, the
     * headings ITEM, QTY, COST (ea.) and WEIGHT, then one itemRow per player_items entry.
     */
    private String buildItemsTable(int characterId) {
        String html = "";
        html += "\t\t<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\" width=\"100%\" bgcolor=\"white\">\n";
        html += "        <tr>\n";
        html += "            <td width=\"50%\"></td>\n";
        html += "            <td width=\"15%\"></td>\n";
        html += "            <td width=\"15%\"></td>\n";
        html += "            <td width=\"15%\"></td>\n";
        html += "        </tr>\n";
        html += "        <tr>\n";
        html += "            <td align=\"center\" colspan=\"4\" bgcolor=\"black\" class=\"v9w\"><b>EQUIPMENT</b>\n";
        html += "            </td>\n";
        html += "        </tr>\n";
        html += "        <tr>\n";
        html += "            <td align=\"center\" style=\"border-left: 2px solid black; border-bottom: 1px solid black\" class=\"v8\">\n";
        html += "                ITEM\n";
        html += "            </td>\n";
        html += "            <td align=\"center\" style=\"border-left: 1px solid black; border-bottom: 1px solid black\" class=\"v8\">\n";
        html += "                QTY\n";
        html += "            </td>\n";
        html += "            <td align=\"center\" style=\"border-left: 1px solid black; border-bottom: 1px solid black\" class=\"v8\">\n";
        html += "                COST (ea.)\n";
        html += "            </td>\n";
        html += "            <td align=\"center\" style=\"border-left: 1px solid black;border-right: 1px solid black; border-bottom: 1px solid black\" class=\"v8\">\n";
        html += "                WEIGHT\n";
        html += "            </td>\n";
        html += "            \n";
        html += "        </tr>";


        database.reopenDatabase();
        // No ORDER BY, so items appear in the order SQLite returns the rows.
        Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM player_items WHERE character="+characterId, null);
        int nameIndex = cursor.getColumnIndex("name");
        int itemidIndex = cursor.getColumnIndex("itemid");
        int qtyIndex = cursor.getColumnIndex("amount");
        if(cursor.moveToFirst()) {
            // Striping starts without a background on the first item and alternates each row, the
            // opposite of the skills list.
            boolean grey = false;
            do {

                // itemRow gets the raw itemid text; '-1' means no catalogue lookup, and any other
                // value triggers a query in the item table.
                html += itemRow(cursor.getString(nameIndex), cursor.getString(itemidIndex), cursor.getString(qtyIndex), grey);
                grey = !grey;
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return html;
    }

    /**
     * Money box with one cell for each coin attribute (CP, SP, GP, PP) and an empty Misc row. It
     * reads only the attribute map, not the database.
     */
    private String buildMoney(int characterId) {
        String html = "";
        html += "<table bgcolor='white' border='0' cellpadding='3' cellspacing='0' width='100%'><tbody>";
        html += "       <tr><td colspan='4' class='v8w' align='center' bgcolor='black'><b>MONEY</b></td></tr><tr><td width='25%'></td><td width='25%'></td><td width='25%'></td><td width='25%'>";
        // Each coin cell shows a bold label followed by the stored amount from the attribute of
        // the same name.
        html += "       </td></tr><tr><td style='border-left: 1px solid black; border-bottom: 1px solid black' class='v7'><b> CP - </b>"+character.attributes.get("CP")+"<br></td>";
        html += "       <td style='border-left: 1px solid black; border-bottom: 1px solid black' class='v7'><b> SP - </b>"+character.attributes.get("SP")+"<br></td>";
        html += "       <td style='border-left: 1px solid black; border-bottom: 1px solid black' class='v7'><b> GP - </b>"+character.attributes.get("GP")+"<br></td>";
        html += "       <td style='border-left: 1px solid black; border-bottom: 1px solid black; border-right: 1px solid black' class='v7'><b> PP - </b>"+character.attributes.get("PP")+"<br></td>";
        html += "       </tr><tr><td colspan='4' style='border-left: 1px solid black; border-bottom: 1px solid black; border-right: 1px solid black' class='v7'><b> Misc - </b></td>";
        html += "       </tr></tbody></table>";
        return html;
    }

    /**
     * Lists each player_feats name in its own bordered row under a FEATS title, then adds an empty
     * row whose top border closes the box. The method ends with a forced page break and blank
     * lines, so the powers and spells sections start on a new printed page.
     */
    private String buildFeats(int characterId) {
        String html = "";
        html += "<table border=\"0\" cellpadding=\"0\" cellspacing=\"4\" width=\"100%\" bgcolor=\"white\">\n";
        html += "        <tr>\n";
        html += "            <td width=\"50%\"></td>\n";
        html += "            <td width=\"25%\"></td>\n";
        html += "            <td width=\"25%\"></td>\n";
        html += "        </tr>\n";
        html += "        <tr>\n";
        html += "\t\t\t<td valign=\"top\">\n";
        html += "                <table border=\"0\" cellpadding=\"3\" cellspacing=\"0\" width=\"100%\" bgcolor=\"white\">\n";
        html += "                    <tr>\n";
        html += "                        <td align=\"center\" bgcolor=\"black\" class=\"v8w\"><b>FEATS</b>\n";
        html += "                        </td>\n";
        html += "                    </tr>\n";

        // Reopened because buildItemsTable closed the wrapper after its item rows.
        database.reopenDatabase();
        Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM player_feats WHERE character="+characterId, null);
        int nameIndex = cursor.getColumnIndex("name");
        if(cursor.moveToFirst()) {
            do {
                html += "                    <tr>\n";
                html += "                        <td style=\"border-left: 1px solid black; border-right: 1px solid black; border-top: 1px solid black\" class=\"v8\">\n";
                html += "                            <span style=\"margin-left:1ex\">"+cursor.getString(nameIndex)+"</span>\n";
                html += "                        </td>\n";
                html += "                    </tr>\n";
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        // Closing row: its top border draws the bottom edge of the last feat row, or of the title
        // when there are no feats.
        html += "                    <tr>\n";
        html += "                        <td style=\" border-top: 1px solid black\" class=\"v8\">\n";
        html += "                            <span style=\"margin-left:1ex\"></span>\n";
        html += "                        </td>\n";
        html += "                    </tr>\n";
        html += "                </table>\n";
        html += "            </td>\n";
        html += " \t\t</tr>\n";

        html += " </table>\n";
        // page-break-after: always moves the following content to a new printed page.
        html += " <br style=\"page-break-after: always\">\n";
        html += " <br/><br/><br/><br/><br/><br/>\n";
        return html;
    }

    /**
     * Builds the psionic powers section, or returns an empty string when the character has no
     * player_powers rows. After the column headings it lists custom powers (spellid -1) with blank
     * stats. Then, for levels 0 to 9, it lists each linked power whose level text matches that
     * level, with stats looked up per row by powerRow.
     */
    private String buildPowers(int characterId) {
        database.reopenDatabase();
        SQLiteDatabase db = database.getDatabase();
        Cursor cursor = db.rawQuery("SELECT *  FROM player_powers WHERE character="+characterId, null);
        // Probe of row count only. With no rows, the wrapper is closed and nothing is emitted, so
        // the export contains no empty powers table.
        if(cursor.getCount()==0) {
            cursor.close();
            database.close();
            return "";
        }
        // Only the probe cursor is closed; the wrapper stays open for the custom-power query
        // below.
        cursor.close();

        String html = "";
        // Seven headings. powerRow's first row fills the same seven columns in the same order.
        html += "<table align=\"top\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" bgcolor=\"white\">\n";
        html += "        <tr>\n";
        html += "            <td align=\"center\" valign=\"bottom\" width=\"5%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">PREP</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"15%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">POWER NAME</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"5%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">POWER POINTS</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"10%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">SAVE</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"8%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">MANIFESTING TIME\n";
        html += "                </font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"22%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">DURATION</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"25%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">RANGE</font>\n";
        html += "            </td>\n";
        html += "        </tr>\n";

        html += sectionHeader("PSIONIC POWERS");
        // Reopen guard before the query. powerRow closes the wrapper after each lookup, so the
        // same check precedes every later query and db is fetched again after reopening.
        if(!database.isOpen()) {
            database.reopenDatabase();
            db = database.getDatabase();
        }
        // spellid -1 marks powers with no entry in the power table; they are listed in their own
        // group.
        Cursor customCursor = db.rawQuery("SELECT *  FROM player_powers WHERE character="+characterId+" AND spellid=-1", null);
        int nameIndex = customCursor.getColumnIndex("name");
        int spellIdIndex = customCursor.getColumnIndex("spellid");
        // The CUSTOM POWERS heading is written only when at least one such row exists.
        if(customCursor.moveToFirst()) {
            html += sectionHeader("CUSTOM POWERS");
            do {
                // Stored names pack extra fields with '-sepa-'. Part 0 is the display name, and
                // part 1 is a flag that prints 1 under PREP when it reads 'true' or '1'.
                // 'Focus-sepa-true' shows Focus with PREP 1; a plain name has no flag.
                String[] parts = customCursor.getString(nameIndex).split("-sepa-");
                boolean grey = (parts.length > 1 && (parts[1].equals("true") || parts[1].equals("1")));
                // The id passed here is the stored '-1', so powerRow skips its lookup and leaves
                // the stats blank.
                html += powerRow(parts[0], customCursor.getString(spellIdIndex), grey, "-2" );
            } while (customCursor.moveToNext());
        }
        customCursor.close();

        // Ten passes, one for each level from 0 to 9. A level heading is written only when at
        // least one power matches that level.
        for(int level = 0; level<10; level++) {
            // Needed on every pass, because powerRow calls during the previous level closed the
            // wrapper. db is fetched again after reopening.
            if(!database.isOpen()) {
                database.reopenDatabase();
                db = database.getDatabase();
            }
            // Joins player_powers to power on the id and filters the level text with LIKE '% N%'.
            // For N = 2, a level text of 'Psion 2' matches because of the space before the digit.
            // The pattern matches a substring, so a power whose level text lists several levels
            // can appear under each of them.
            Cursor levelCursor = db.rawQuery("SELECT player_powers.name as spellname, power.level as level, spellid  FROM player_powers,power WHERE character=" + characterId + " AND power.id=player_powers.spellid AND level LIKE " + "'% " + level + "%'", null);
            int name_index = levelCursor.getColumnIndex("spellname");
            int spellid_index = levelCursor.getColumnIndex("spellid");

            if (levelCursor.moveToFirst()) {
                html += sectionHeader(level+ " LEVEL");
                do {
                    String[] parts = levelCursor.getString(name_index).split("-sepa-");
                    boolean grey = (parts.length > 1 && (parts[1].equals("true") || parts[1].equals("1")));
                    // A third part holds the level the entry is assigned to. The row is skipped
                    // under any level that differs from it, unless that part is '-1'.
                    // 'Focus-sepa-false-sepa-3' appears only in the level-3 group; a name with no
                    // third part appears under every level its text matches.
                    boolean ready = (parts.length > 2 && (!parts[2].equals(""+level) && !parts[2].equals("-1")));
                    if(!ready) {
                        html += powerRow(parts[0], levelCursor.getString(spellid_index), grey, ""+level);
                    }
                } while (levelCursor.moveToNext());
            }
            levelCursor.close();
        }

        // Final close. powerRow calls in the loop may already have closed the wrapper.
        database.close();

        // Closes the powers table and forces a page break before the spells section.
        html += "\t</table>\n";
        html += "    <br style=\"page-break-after: always\">\n";

        return html;
    }

    /**
     * Same structure as buildPowers, using player_spells and the spell table. It is preceded by a
     * SPELLS PER DAY table from the spellsperday attribute and followed by a Miscellaneous Notes
     * box. With no spell rows it returns an empty string, which also leaves the notes box out of
     * the export.
     */
    private String buildSpells(int characterId) {
        database.reopenDatabase();
        SQLiteDatabase db = database.getDatabase();
        // Probe of row count only, as in buildPowers; zero rows close the wrapper and skip the
        // whole section.
        Cursor cursor = db.rawQuery("SELECT *  FROM player_spells WHERE character="+characterId, null);
        if(cursor.getCount()==0) {
            cursor.close();
            database.close();
            return "";
        }
        cursor.close();

        String html = "";
        html += "<table align=\"top\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" bgcolor=\"white\">\n";

        html += sectionHeader("SPELLS PER DAY");
        // spellsperday is printed as stored, in one centered cell below the heading.
        html += "        <tr><td align=\"center\">"+character.attributes.get("spellsperday")+"</td></tr>";
        html += "</table>";

        html += "<table align=\"top\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" bgcolor=\"white\">\n";
        html += "        <tr>\n";
        html += "            <td align=\"center\" valign=\"bottom\" width=\"5%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">PREP</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"15%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">SPELL NAME</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"5%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">DC</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"10%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">SAVE</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"8%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">CAST TIME\n";
        html += "                </font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"22%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">DURATION</font>\n";
        html += "            </td>\n";
        html += "            <td valign=\"bottom\" width=\"25%\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:7pt\">RANGE</font>\n";
        html += "            </td>\n";
        html += "        </tr>\n";

        // The MAGIC SPELLS heading is always written once the probe found rows, even if every
        // spell later lands in the custom group.
        html += sectionHeader("MAGIC SPELLS");
        // Same reopen guard as in buildPowers; spellRow closes the wrapper after each catalogue
        // lookup.
        if(!database.isOpen()) {
            database.reopenDatabase();
            db = database.getDatabase();
        }
        // spellid -1 selects spells with no catalogue entry; they get a CUSTOM SPELLS group and
        // blank stats.
        Cursor customCursor = db.rawQuery("SELECT *  FROM player_spells WHERE character=" + characterId + " AND spellid=-1", null);
        int nameIndex = customCursor.getColumnIndex("name");
        int spellIdIndex = customCursor.getColumnIndex("spellid");
        if (customCursor.moveToFirst()) {
            html += sectionHeader("CUSTOM SPELLS");
            do {
                // Same '-sepa-' layout as powers: display name first, then a prepared flag read as
                // 'true' or '1'.
                String[] parts = customCursor.getString(nameIndex).split("-sepa-");
                boolean grey = (parts.length > 1 && (parts[1].equals("true") || parts[1].equals("1")));
                html += spellRow(parts[0], customCursor.getString(spellIdIndex), grey, "-2");
            } while (customCursor.moveToNext());
        }
        customCursor.close();

        // Levels 0 to 9, each queried separately; empty levels produce no heading.
        for(int level = 0; level<10; level++) {
            if(!database.isOpen()) {
                database.reopenDatabase();
                db = database.getDatabase();
            }
            // Joins player_spells to spell and filters with LIKE '% N%'. A level text such as
            // 'Cleric 3' matches N = 3, and a spell listed for several levels can show in more
            // than one group.
            Cursor levelCursor = db.rawQuery("SELECT player_spells.name as spellname, spell.level as level, spellid  FROM player_spells,spell WHERE character=" + characterId + " AND spell.id=player_spells.spellid AND level LIKE " + "'% " + level + "%'", null);
            int name_index = levelCursor.getColumnIndex("spellname");
            int spellid_index = levelCursor.getColumnIndex("spellid");

            if (levelCursor.moveToFirst()) {
                html += sectionHeader(level+ " LEVEL");
                do {
                    String[] parts = levelCursor.getString(name_index).split("-sepa-");
                    boolean grey = (parts.length > 1 && (parts[1].equals("true") || parts[1].equals("1")));
                    // Same rule as for powers: a third part that names a different level, and is
                    // not '-1', hides the spell under this level. 'Light-sepa-1-sepa-0' appears
                    // only in the level-0 group, with PREP 1.
                    boolean ready = (parts.length > 2 && (!parts[2].equals(""+level) && !parts[2].equals("-1")));
                    if(!ready) {
                        html += spellRow(parts[0], levelCursor.getString(spellid_index), grey, ""+level);
                    }
                } while (levelCursor.moveToNext());
            }
            levelCursor.close();
        }

        // Closes whatever connection the loop left open, before the notes markup is built.
        database.close();

        html += "\t</table>\n";
        html += "    <br style=\"page-break-after: always\">\n";

        // Notes box: a black title row, then one bordered cell with the notes attribute in a
        // paragraph styled by div.description.
        html += "    <table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">\n";
        html += "        <tr>\n";
        html += "            <td width=\"100%\" align=\"center\" bgcolor=\"black\">\n";
        html += "                <font face=\"Verdana\" style=\"font-size:9pt\" color=\"white\"><b>Miscellaneous Notes</b>\n";
        html += "                </font>\n";
        html += "            </td>\n";
        html += "        </tr>\n";

        html += "        <tr>\n";
        html += "            <td width=\"100%\" valign=\"top\" style=\"border: 1px solid black\">\n";
        html += "                <div class=\"description\">\n";
        // The notes attribute is inserted as stored, so any markup it contains is rendered as
        // markup.
        html += "                    <p>" + character.attributes.get("notes") + "</p>\n";
        html += "                </div>\n";
        html += "                <font face=\"Verdana\" style=\"font-size:3pt\" color=\"black\"></font>\n";
        html += "            </td>\n";
        html += "        </tr>\n";
        html += "    </table>\n";

        return html;
    }



    /**
     * Writes the full sheet for characterId to DnD35/<title>.html in the app's private files
     * directory and returns that file. It returns null if any step throws. hp goes straight into
     * the combat block; all other data comes from the character entry and the database.
     */
    public File exportToFile(int characterId, String hp) {
        String output;
        try {
            // getFilesDir is the app's private internal storage; the DnD35 folder is created on
            // the first export.
            File saveDir = new File(context.getFilesDir(), "DnD35");
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }
            // The file name is the character title plus .html. An existing file with that name is
            // overwritten, because FileOutputStream truncates it on open.
            File saveFile = new File(saveDir, character.title+".html");
            // Containment check on canonical paths. A title such as '../x' resolves outside DnD35
            // and raises an IOException; the catch below logs it, and the method returns null.
            if (!saveFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator)) {
                throw new IOException("File name outside export directory: " + character.title);
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(saveFile);
            // No charset is given, so the platform default is used. On Android that default is
            // UTF-8, matching the meta tag from buildHeader.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            try {
                // The order of concatenation is both the page order and the nesting order.
                // buildAbilityScores, buildCombatStats, buildEquipment and buildSkills share one
                // open table row, so these four must stay adjacent and in this sequence. Each
                // builder reopens and closes the database itself, and they run one after another
                // on the calling thread.
                output = buildHeader() + buildStyles() + buildSummary(characterId) + buildAbilityScores()+buildCombatStats(hp) + buildEquipment(characterId)+buildSkills(characterId) + buildItemsTable(characterId) + buildMoney(characterId) + buildFeats(characterId) + buildPowers(characterId) + buildSpells(characterId)+ buildFooter();

                myOutWriter.append(output);
            } finally {
                myOutWriter.close();

                fOut.close();
            }

            return saveFile;

        } catch (Exception e) {
           // Any failure, whether file, I/O or a database error inside a builder, is only logged
           // here, and the method falls through to the null return.
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the skills cell to the row left open by the ability and combat blocks. The cell holds a
     * header with a Max Ranks box and column titles, one skillRow per player_skills entry, and
     * notes on untrained use and armor penalties. It then closes its own table, the cell, the
     * shared row and the outer table opened by buildAbilityScores. The method is public, but its
     * nesting is only complete when it is emitted right after buildEquipment, as exportToFile
     * does.
     */
    public String buildSkills(int characterId) {
        String html = "";
        // Starts with a cell rather than a row, so it becomes the next cell of the open row, after
        // the attack-bonus cell that buildCombatStats opened.
        html += "" +
                "            <td colspan=\"3\" valign=\"top\">\n";

        html += "                <br>\n";

        html += "                <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n";

        html += "                    <tr>\n";

        html += "                        <td bgcolor=\"black\" align=\"center\"></td>\n";

        html += "                        <td colspan=\"4\" bgcolor=\"black\" align=\"left\">\n";

        html += "                            <font face=\"Verdana\" style=\"font-size: 12pt\" color=\"white\"><b>SKILLS</b>\n";

        html += "                            </font>\n";

        html += "                        </td>\n";

        html += "                        <td colspan=\"2\" bgcolor=\"black\" align=\"center\">\n";

        html += "                            <font face=\"Verdana\" style=\"font-size: 8pt\" color=\"white\"><b>Max\n";

        html += "\t\t\t\t\t\t\t<br>Ranks\n";

        html += "\t\t\t\t\t\t</b>\n";

        html += "                            </font>\n";

        html += "                        </td>\n";

        // Box beside the Max Ranks label, left empty; the bold tags inside it hold no value.
        html += "                        <td colspan=\"3\" style=\"border: 4px solid black\" align=\"center\">\n";

        html += "                            <font face=\"Verdana\" style=\"font-size: 9pt\"><b>\n";

        html += "\t\t\t\t\t\t\t</b>\n";

        html += "                            </font>\n";

        html += "                        </td>\n";

        html += "                    </tr>\n";

        html += "                    <tr>\n";

        html += "                        <td colspan=\"10\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" style=\"font-size: 4pt\">\n";

        html += "                                <br>\n";

        html += "                            </font>\n";

        html += "                        </td>\n";

        html += "                    </tr>\n";

        html += "                    <tr>\n";

        html += "                        <td align=\"center\" width=\"2%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" style=\"font-size: 4pt\">\n";

        html += "                                <br>\n";

        html += "                            </font>\n";

        html += "                        </td>\n";

        html += "                        <td align=\"left\" valign=\"bottom\" width=\"45%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" color=\"white\" style=\"font-size: 7pt\">SKILL NAME</font>\n";

        html += "                        </td>\n";

        html += "                        <td align=\"center\" valign=\"bottom\" width=\"13%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" color=\"white\" style=\"font-size: 7pt\">KEY\n";

        html += "                                <br>ABILITY</font>\n";

        html += "                        </td>\n";

        html += "                        <td align=\"center\" valign=\"bottom\" width=\"10%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" color=\"white\" style=\"font-size: 7pt\">TOTALL\n";

        html += "                            </font>\n";

        html += "                        </td>\n";

        html += "                        <td bgcolor=\"black\">\n";

        html += "                            <br>\n";

        html += "                        </td>\n";

        html += "                        <td align=\"center\" valign=\"bottom\" width=\"10%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" color=\"white\" style=\"font-size: 7pt\">RANKS</font>\n";

        html += "                        </td>\n";

        html += "                        <td bgcolor=\"black\">\n";

        html += "                            <br>\n";

        html += "                        </td>\n";

        html += "                        <td align=\"center\" valign=\"bottom\" width=\"10%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" color=\"white\" style=\"font-size: 7pt\">ABILITY\n";

        html += "                                <br>MOD</font>\n";

        html += "                        </td>\n";

        html += "                        <td bgcolor=\"black\">\n";

        html += "                            <br>\n";

        html += "                        </td>\n";

        html += "                        <td align=\"center\" valign=\"bottom\" width=\"10%\" bgcolor=\"black\">\n";

        html += "                            <font face=\"Verdana\" color=\"white\" style=\"font-size: 7pt\">MISC\n";

        html += "                                <br>MOD</font>\n";

        html += "                        </td>\n";

        html += "                    </tr>\n";


        // Reopened because buildEquipment closed the wrapper after reading player_equip.
        database.reopenDatabase();
        Cursor cursor = database.getDatabase().rawQuery("SELECT * FROM player_skills WHERE character="+characterId, null);
        int nameIndex = cursor.getColumnIndex("name");
        int totalindex = cursor.getColumnIndex("total");
        int abilityindex = cursor.getColumnIndex("ability");
        int ranksindex = cursor.getColumnIndex("ranks");
        if(cursor.moveToFirst()) {
            // Striping starts grey on the first skill and alternates, the opposite of the items
            // list.
            boolean grey = true;
            do {
                // The ranks column also holds the misc bonus. '4-sepa-2' gives ranks 4 and misc 2;
                // a plain '4' gives ranks 4 and misc 0.
                String[] parts = cursor.getString(ranksindex).split("-sepa-");
                String misc = "0";
                if (parts.length > 1) {
                    misc = parts[1];
                }
                String ranks = parts[0];
                // Total and ability are passed through as stored; skillRow computes the ability
                // modifier from the ability abbreviation.
                html += skillRow(cursor.getString(nameIndex), cursor.getString(totalindex), cursor.getString(abilityindex), ranks, misc, grey);
                grey = !grey;
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        html += "\t\t\t\t</tr>\n";

        html += "                </table>\n";

        html += "                <font face=\"Verdana\" style=\"font-size: 5pt\">Skills marked with\n";

        html += "                    <font face=\"Wingdings\" style=\"font-size: 8pt\">n</font>can be used untrained.</font>\n";

        html += "                <font face=\"Verdana\" style=\"font-size: 5pt\">* armor check penalty, if any, applies.</font>\n";

        html += "                <font face=\"Verdana\" style=\"font-size: 5pt\">** Double armor penalty</font>\n";

        html += "                <br>\n";

        // These closing tags end, in order, the skills cell, the row shared with the ability and
        // combat blocks, and the outer table started in buildAbilityScores.
        html += "            </td>\n";

        html += "        </tr>\n";

        html += "    </table>";
        return html;
    }
}
