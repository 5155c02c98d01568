/*
 * Exercises the DM encounter tools screen, always opened from the DM screen's button by open().
 * The map sliders set the grid size and room count, and the drawn bitmap is saved as a PNG and
 * shared. The name generator gives five names for a race and gender. The encounter, bookmark and
 * treasure buttons each open the item list filled from imported content, whose entries are then
 * read from ContentIndex.entries. Exporting checks the storage permission, so tests that save
 * grant it first.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DungeonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DungeonActivityTest {

    @Test
    public void theSlidersDrawANewMapThatIsExportedAsAPng() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DungeonActivity dungeon = open();
        DungeonView map = (DungeonView) dungeon.findViewById(R.id.dungeon_canvas);
        ((SeekBar) dungeon.findViewById(R.id.sbMapSize)).setProgress(20);
        ((SeekBar) dungeon.findViewById(R.id.sbMaxRooms)).setProgress(6);
        // A slider progress of 20 is shown as map size 30, and the map below uses the same 30.
        assertEquals("Map size: 30", ((TextView) dungeon.findViewById(R.id.textViewMapSize)).getText().toString());
        dungeon.findViewById(R.id.btnDungeon).performClick();

        assertEquals(30, map.gridSize);
        int floor = 0;
        // Samples every second pixel and counts those in the floor colour; at least one means
        // rooms were drawn.
        for (int x = 0; x < map.bitmap.getWidth(); x += 2) {
            for (int y = 0; y < map.bitmap.getHeight(); y += 2) {
                if (map.bitmap.getPixel(x, y) == Color.parseColor("#888888")) floor++;
            }
        }
        assertTrue(floor > 0);

        dungeon.findViewById(R.id.btnSaveImage).performClick();
        byte[] head = new byte[4];
        // The map is saved as DnD35/DungeonMap.png under the app's files directory.
        try (FileInputStream png = new FileInputStream(new File(dungeon.getFilesDir(), "DnD35/DungeonMap.png"))) {
            assertEquals(4, png.read(head));
        }
        // Bytes 1 to 3 of the PNG signature spell "PNG".
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        Intent chooser = shadowOf(dungeon).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void anExportThatFailsSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Before its first layout the canvas has no map to write.
        DungeonActivity dungeon = Robolectric.buildActivity(DungeonActivity.class).create().get();
        dungeon.findViewById(R.id.btnSaveImage).performClick();
        assertEquals("Error writing to file, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveNamesForTheChosenRaceAndGender() {
        DungeonActivity dungeon = open();
        Spinner race = (Spinner) dungeon.findViewById(R.id.spinnerRace);
        // Position 1 is Dwarf and gender position 1 is chosen, and every name has to end in one of
        // the listed endings.
        race.setSelection(1);
        ((Spinner) dungeon.findViewById(R.id.spinnerGender)).setSelection(1);
        assertEquals("Dwarf", race.getSelectedItem());
        dungeon.findViewById(R.id.btnRandomName).performClick();

        String[] names = ((EditText) dungeon.findViewById(R.id.editRandomNames)).getText().toString().split("\n");
        assertEquals(5, names.length);
        for (String name : names) {
            assertTrue(name, name.matches("[A-Z][a-z]+(hild|dis|ra|wyn|gret|ja)"));
        }
    }

    /** Loot for the treasure and monsters for the encounters. */
    private static void importContent() throws Exception {
        // Two magic items, one piece of equipment and three monsters, two of them from the same
        // environment.
        StartFlow.database("item", "{\"name\":\"Potion of Healing\",\"category\":\"Potion\",\"price\":\"50 gp\",\"full_text\":\"-\",\"reference\":\"DMG\"}",
                "{\"name\":\"Holy Avenger\",\"category\":\"Weapon\",\"price\":\"120,630 gp\",\"full_text\":\"-\",\"reference\":\"DMG\"}");
        StartFlow.database("equipment", "{\"name\":\"Silk rope\",\"category\":\"Adventuring Gear\",\"cost\":\"10 gp\",\"full_text\":\"-\",\"reference\":\"PHB\"}");
        StartFlow.database("monster", "{\"name\":\"Wolf\",\"type\":\"Animal\",\"environment\":\"Temperate forests\",\"ch\":\"1\",\"full_text\":\"-\",\"reference\":\"MM\"}",
                "{\"name\":\"Owlbear\",\"type\":\"Magical Beast\",\"environment\":\"Temperate forests\",\"ch\":\"4\",\"full_text\":\"-\",\"reference\":\"MM\"}",
                "{\"name\":\"Camel\",\"type\":\"Animal\",\"environment\":\"Warm deserts\",\"ch\":\"1\",\"full_text\":\"-\",\"reference\":\"MM\"}");
    }

    @Test
    public void anEncounterOfTheChosenCrAndAreaAndItsBookmark() throws Exception {
        importContent();
        DungeonActivity dungeon = open();
        ((Spinner) dungeon.findViewById(R.id.spinnerEncounter)).setSelection(3);
        ((Spinner) dungeon.findViewById(R.id.spinnerEncounterArea)).setSelection(4);
        dungeon.findViewById(R.id.btnEncounter).performClick();

        // With these CR and area selections only the wolf is listed; the owlbear and camel are
        // left out.
        StartFlow.next(dungeon, ItemListActivity.class);
        assertEquals(1, ContentIndex.entries.size());
        ContentIndex.ContentEntry wolf = ContentIndex.entries.get(0);
        assertEquals("Wolf", wolf.title);

        // Bookmarking the wolf under the monster list key makes the bookmarks button list it.
        BookmarkStore.saveString(dungeon, "Monsterlijst", wolf.name);
        dungeon.findViewById(R.id.btnMonsterBookmarks).performClick();
        StartFlow.next(dungeon, ItemListActivity.class);
        assertEquals("Wolf", ContentIndex.entries.get(0).title);
    }

    @Test
    public void treasureKeepsToTheTypedGoldOrTheLevelsLimit() throws Exception {
        importContent();
        DungeonActivity dungeon = open();
        ((EditText) dungeon.findViewById(R.id.editGold)).setText("3000000000");
        dungeon.findViewById(R.id.btnLoot).performClick();
        assertEquals("Fill in a valid gold value.", ShadowToast.getTextOfLatestToast());
        ((EditText) dungeon.findViewById(R.id.editGold)).setText("50");
        // With 50 gold only the 10 gp silk rope is listed, not the 50 gp potion.
        dungeon.findViewById(R.id.btnLoot).performClick();
        StartFlow.next(dungeon, ItemListActivity.class);
        assertEquals(Arrays.asList("Silk rope"), StartFlow.titles());
        assertEquals("Equipment", ContentIndex.entries.get(0).getType());

        ((Spinner) dungeon.findViewById(R.id.spinnerEL)).setSelection(1);
        // Another EL selection adds the potion; equipment comes before items in the list.
        dungeon.findViewById(R.id.btnLoot).performClick();
        assertEquals(Arrays.asList("Silk rope", "Potion of Healing"), StartFlow.titles());
        assertEquals("Equipment", ContentIndex.entries.get(0).getType());
        assertEquals("Item", ContentIndex.entries.get(1).getType());
    }

    /**
     * Builds the dungeon screen from the intent the DM screen started and makes it visible, so the
     * canvas is laid out and gets a map; the looper is idled so posted work finishes.
     */
    private static DungeonActivity open() {
        DMschermActivity dm = Robolectric.buildActivity(DMschermActivity.class).setup().get();
        dm.findViewById(R.id.EncounterTools).performClick();
        DungeonActivity dungeon = Robolectric.buildActivity(DungeonActivity.class, shadowOf(dm).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dungeon;
    }
}
