/*
 * Checks the DM screen under Robolectric: its notes field keeps its text when the screen is built
 * again, the Goods button opens a list only once the database has equipment (before that it shows
 * a "No results." dialog and starts nothing), and the Locations button opens the list with its
 * add-button extra and an example location even on an empty database. StartFlow.database sets up
 * the imported content and StartFlow.next checks which activity a click started.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DMschermActivityTest {

    @Test
    public void notesComeBackOnTheNextOpen() {
        ActivityController<DMschermActivity> first = Robolectric.buildActivity(DMschermActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.editNotes)).setText("Goblins wait at the bridge");
        // Ending the first instance's lifecycle is what stores the notes, so the second instance
        // finds them.
        first.pause().stop().destroy();

        DMschermActivity second = Robolectric.buildActivity(DMschermActivity.class).setup().get();
        assertEquals("Goblins wait at the bridge", ((EditText) second.findViewById(R.id.editNotes)).getText().toString());
    }

    @Test
    public void goodsSayNoResultsUntilThereAreSomeThenOpenTheList() throws Exception {
        // An empty database: the Goods button then shows a dialog in place of a list.
        StartFlow.database(null);
        DMschermActivity dm = Robolectric.buildActivity(DMschermActivity.class).setup().get();
        dm.findViewById(R.id.ButtonGoods).performClick();
        assertNull(shadowOf(dm).getNextStartedActivity());
        assertEquals("No results.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());

        StartFlow.database("equipment", "{\"name\":\"Ale (mug)\",\"category\":\"Item\",\"cost\":\"4 cp\",\"full_text\":\"Ale\",\"reference\":\"PHB\"}");
        dm.findViewById(R.id.ButtonGoods).performClick();
        // Once equipment exists, the same button lists it as Goods.
        StartFlow.next(dm, ItemListActivity.class);
        assertEquals("Ale (mug)", ContentIndex.entries.get(0).title);
        assertEquals("Goods", ContentIndex.entries.get(0).getType());
    }

    @Test
    public void locationsOpenTheListWithItsAddButton() throws Exception {
        StartFlow.database(null);
        DMschermActivity dm = Robolectric.buildActivity(DMschermActivity.class).setup().get();
        dm.findViewById(R.id.Locations).performClick();

        // The add-button extra is 0 for locations.
        assertEquals(0, StartFlow.next(dm, ItemListActivity.class).getIntExtra("addbtn", -1));
        assertEquals("Waterdeep (example)", ContentIndex.entries.get(0).title);
        assertEquals("Location", ContentIndex.entries.get(0).getType());
    }
}
