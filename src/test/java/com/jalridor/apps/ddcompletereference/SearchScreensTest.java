/*
 * Seeds content tables through the app's own import and stores bookmark ids with BookmarkStore. It
 * then opens a search screen from the start screen and checks what that screen's buttons find. The
 * search and bookmarks helpers click through to ItemListActivity but never build it. The expected
 * titles are read from ContentIndex.entries, which the clicked search filled before it sent its
 * intent. Each bookmark id matches the id of a seeded or imported row, so every bookmark list
 * holds just those rows.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each search screen as the start screen opens it: a hit, "no results" (once for the screens that
 * share SearchSchermActivity), and its bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    /**
     * Built fresh for each test; the bookmarks are saved with it as the Context.
     */
    private StartschermActivity start;

    @Before
    public void startTheApp() {
        // Waits for the deity import's toast, so the deity test finds the imported deities.
        start = StartFlow.start();
    }

    /** Types the name, clicks the button and checks the list it opened, or the no-results dialog. */
    private static void search(Activity screen, int field, String name, int button, String... titles) {
        ((TextView) screen.findViewById(field)).setText(name);
        // With no titles expected, the click must start no activity and show the no-results dialog
        // instead.
        screen.findViewById(button).performClick();
        if (titles.length == 0) {
            assertNull(shadowOf(screen).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("No results.", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
            // Closed before the next search on the same screen, so that search's dialog is then
            // the latest one.
            dialog.dismiss();
        } else {
            // Asserts the intent goes to ItemListActivity; the titles come from the shared index,
            // in its order.
            StartFlow.next(screen, ItemListActivity.class);
            assertEquals(Arrays.asList(titles), StartFlow.titles());
        }
    }

    /**
     * Same check for a bookmarks button: the list holds that screen's bookmarked rows in index
     * order, e.g. the class bookmark before the race one on the class screen.
     */
    private static void bookmarks(Activity screen, int button, String... titles) {
        screen.findViewById(button).performClick();
        StartFlow.next(screen, ItemListActivity.class);
        assertEquals(Arrays.asList(titles), StartFlow.titles());
    }

    @Test
    public void spellsAndPowers() throws Exception {
        StartFlow.database("spell", "{'id':'1','name':'Fireball','school':'Evocation','subschool':'Fire',"
                + "'level':'Sorcerer 3, Wizard 3','full_text':'x','reference':'SRD'}");
        StartFlow.database("power", "{'id':'1','name':'Mind Thrust','level':'Psion 1, Wilder 1',"
                + "'full_text':'x','reference':'SRD'}");
        // The ids match the seeded rows, so each bookmark list holds exactly one row.
        BookmarkStore.saveValue(start, "Spelllijst", "1");
        BookmarkStore.saveValue(start, "Powerlijst", "1");
        // The spell screen also carries the psionic power fields and buttons.
        SearchSpellSchermActivity screen = StartFlow.open(start, R.id.btnSpells, SearchSpellSchermActivity.class);

        search(screen, R.id.editName, "fire", R.id.btnSpells, "Fireball");
        // No spell name contains wish, so this takes the no-results path.
        search(screen, R.id.editName, "wish", R.id.btnSpells);
        // Powers are searched from their own field and button on the same screen.
        search(screen, R.id.editPsiName, "thrust", R.id.btnPowers, "Mind Thrust");
        search(screen, R.id.editPsiName, "wish", R.id.btnPowers);
        bookmarks(screen, R.id.btnBookmarks, "Fireball");
        bookmarks(screen, R.id.btnBookmarksPsi, "Mind Thrust");
    }

    @Test
    public void monstersAndSummonTables() throws Exception {
        // 97 is on the Summon Monster I table.
        StartFlow.database("monster", "{'id':'97','name':'Celestial dog','family':'Dog','type':'Magical Beast',"
                + "'environment':'Temperate plains','alignment':'neutral good','ch':'1','full_text':'x','reference':'SRD'}");
        BookmarkStore.saveValue(start, "Monsterlijst", "97");
        SearchMonsterSchermActivity screen = StartFlow.open(start, R.id.btnMonsters, SearchMonsterSchermActivity.class);
        search(screen, R.id.editName, "dog", R.id.btnSearch, "Celestial dog");
        search(screen, R.id.editName, "tarrasque", R.id.btnSearch);
        bookmarks(screen, R.id.btnBookmarks, "Celestial dog");

        // The summon tables are reached from the spell screen, not from the start screen.
        SearchSpellSchermActivity spells = StartFlow.open(start, R.id.btnSpells, SearchSpellSchermActivity.class);
        TableListActivity tables = StartFlow.open(spells, R.id.btnTables, TableListActivity.class);
        assertEquals("Summon Monster 9", ((TextView) tables.findViewById(R.id.btnMonster9)).getText().toString());
        bookmarks(tables, R.id.btnMonster1, "Celestial dog");
        // No seeded monster is on the ninth table, so the button shows the no-results dialog and
        // starts nothing.
        tables.findViewById(R.id.btnMonster9).performClick();
        assertNull(shadowOf(tables).getNextStartedActivity());
        assertEquals("No results.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void feats() throws Exception {
        StartFlow.database("feat", "{'id':'1','name':'Power Attack','type':'General','full_text':'x','reference':'SRD'}");
        BookmarkStore.saveValue(start, "Featlijst", "1");
        SearchFeatSchermActivity screen = StartFlow.open(start, R.id.btnFeats, SearchFeatSchermActivity.class);
        search(screen, R.id.editName, "power", R.id.btnSearch, "Power Attack");
        search(screen, R.id.editName, "cleave", R.id.btnSearch);
        bookmarks(screen, R.id.btnBookmarks, "Power Attack");
    }

    @Test
    public void classesAndRaces() throws Exception {
        StartFlow.database("class", "{'id':'1','name':'Paladin','type':'Base','alignment':'lawful good',"
                + "'hit_die':'d10','full_text':'x','reference':'SRD'}",
                "{'id':'2','name':'Druid','type':'Base','alignment':'neutral good, lawful neutral, neutral, chaotic neutral or neutral evil',"
                + "'hit_die':'d8','full_text':'x','reference':'SRD'}");
        StartFlow.database("race", "{'id':'1','name':'Dwarf','full_text':'x','reference':'SRD'}");
        BookmarkStore.saveValue(start, "Classlijst", "1");
        BookmarkStore.saveValue(start, "Racelijst", "1");
        SearchClassSchermActivity screen = StartFlow.open(start, R.id.BtnClasses, SearchClassSchermActivity.class);
        Spinner alignment = screen.findViewById(R.id.SpinnerAllignment);
        // Position 9 is chaotic neutral; only the Druid's alignment list contains it, so the empty
        // name search returns Druid and not the lawful good Paladin.
        alignment.setSelection(9);
        assertEquals("chaotic neutral", alignment.getSelectedItem());
        search(screen, R.id.editName, "", R.id.btnSearch, "Druid");
        search(screen, R.id.editRaceName, "dwarf", R.id.btnRaces, "Dwarf");
        // Class and race bookmarks share one list, classes first.
        bookmarks(screen, R.id.btnBookmarks, "Paladin", "Dwarf");
    }

    @Test
    public void itemsAndEquipment() throws Exception {
        StartFlow.database("item", "{'id':'1','name':'Bag of Holding','category':'Wondrous Item',"
                + "'subcategory':'Slotless','price':'2500','full_text':'x','reference':'SRD'}");
        StartFlow.database("equipment", "{'id':'1','name':'Longsword','family':'Weapons','category':'Martial',"
                + "'subcategory':'One-Handed Melee','full_text':'x','reference':'SRD'}");
        BookmarkStore.saveValue(start, "Itemlijst", "1");
        BookmarkStore.saveValue(start, "Equipmentlijst", "1");
        SearchItemSchermActivity screen = StartFlow.open(start, R.id.btnItems, SearchItemSchermActivity.class);
        search(screen, R.id.editName, "bag", R.id.btnSearch, "Bag of Holding");
        search(screen, R.id.editEquipName, "long", R.id.btnEquipment, "Longsword");
        bookmarks(screen, R.id.btnBookmarks, "Bag of Holding", "Longsword");
    }

    @Test
    public void deities() throws Exception {
        // The deities come from the first-start import.
        BookmarkStore.saveValue(start, "Deitylijst", "1");
        SearchDeitySchermActivity screen = StartFlow.open(start, R.id.btnDeities, SearchDeitySchermActivity.class);
        // pel matches Pelor among the imported deities.
        search(screen, R.id.editName, "pel", R.id.btnSearch, "Pelor");
        ((Spinner) screen.findViewById(R.id.SpinnerAllignment)).setSelection(3);
        ((TextView) screen.findViewById(R.id.editFullText)).setText("war");
        // With alignment position 3 and war in the full text, the empty name search narrows to
        // Hextor alone.
        search(screen, R.id.editName, "", R.id.btnSearch, "Hextor");
        // Bookmark id 1 is the id Pelor gets from the import.
        bookmarks(screen, R.id.btnBookmarks, "Pelor");
    }
}
