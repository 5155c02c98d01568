/*
 * Drives the homebrew form from start to search through Robolectric, across three kinds of entry:
 * feats, equipment and deities. The feat case runs the whole round trip. It adds a feat, finds it
 * through the feat search, then opens it in the detail screen and edits it from there. It confirms
 * the overwrite and reads the stored text back. Every case first fills the content through
 * StartFlow.database. It then opens the form with the open helper and picks spinner values with
 * select, which idles the main looper so that queued callbacks run before the next assertion.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.wasabeef.richeditor.RichEditor;

@RunWith(RobolectricTestRunner.class)
public class HomebrewSchermActivityTest {

    /** Content the form's spinners list (the equipment categories have no "All" to fall back on). */
    private static DndDatabase content() throws Exception {
        // The equipment call comes first and its result is dropped; only the database returned by
        // the feat call is kept for later direct queries.
        StartFlow.database("equipment", "{\"name\":\"Rope\",\"category\":\"Adventuring Gear\",\"full_text\":\"-\",\"reference\":\"PHB\"}");
        return StartFlow.database("feat", "{\"name\":\"Dodge\",\"type\":\"General\",\"full_text\":\"-\",\"reference\":\"PHB\"}",
                "{\"name\":\"Empower Spell\",\"type\":\"Metamagic\",\"full_text\":\"-\",\"reference\":\"PHB\"}");
    }

    @Test
    public void aCustomFeatIsAddedFoundEditedAndOverwritten() throws Exception {
        DndDatabase db = content();
        DMschermActivity dm = Robolectric.buildActivity(DMschermActivity.class).setup().get();
        dm.findViewById(R.id.ButtonHomebrew).performClick();
        // Robolectric records the intent the Homebrew button asks for but does not launch it, so
        // the form is built here from that intent.
        HomebrewSchermActivity form = open(shadowOf(dm).getNextStartedActivity());
        // The table spinner is set before the type spinner, since the feat type value is only
        // looked for after "feat" is chosen.
        select(form, R.id.spinnertable, "feat");
        select(form, R.id.spinnerfeatType, "Metamagic");
        ((EditText) form.findViewById(R.id.editName)).setText("Silent Stomp");
        ((RichEditor) form.findViewById(R.id.editTextFullText)).setHtml("<p>Stomp quietly.</p>");
        form.findViewById(R.id.btnAdd).performClick();
        assertEquals("feat added to the database.", ShadowToast.getTextOfLatestToast());

        SearchFeatSchermActivity search = Robolectric.buildActivity(SearchFeatSchermActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editName)).setText("Stomp");
        select(search, R.id.SpinnerType, "Metamagic");
        search.findViewById(R.id.btnSearch).performClick();
        // "Stomp" with type Metamagic matches neither Dodge nor Empower Spell, so exactly one
        // entry means only the new feat was found.
        assertEquals(1, ContentIndex.entries.size());
        assertEquals("Silent Stomp", ContentIndex.entries.get(0).title);

        // Without this "Premium" value a user entry's edit button stays hidden, as
        // userEntryWithoutPremiumHasNoEdit in ItemDetailActivityTest expects.
        BookmarkStore.putString(dm, "Premium", "true");
        // Item id 0 is the position in ContentIndex.entries, which the search above left holding
        // only Silent Stomp.
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, new Intent().putExtra("item_id", 0)).setup().get();
        detail.findViewById(R.id.buttonedit).performClick();
        form = open(shadowOf(detail).getNextStartedActivity());
        assertEquals("Silent Stomp", ((EditText) form.findViewById(R.id.editName)).getText().toString());
        assertEquals("Metamagic", ((Spinner) form.findViewById(R.id.spinnerfeatType)).getSelectedItem());
        RichEditor editor = (RichEditor) form.findViewById(R.id.editTextFullText);
        assertTrue(editor.getHtml(), editor.getHtml().contains("Stomp quietly."));
        editor.setHtml("<p>Stomp very quietly.</p>");
        form.findViewById(R.id.btnAdd).performClick();
        // Saving an entry that already exists asks for confirmation; the positive button accepts,
        // and idling runs the work that button posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reloading the feats rebuilds ContentIndex.entries from the stored rows, so a count of 1
        // shows the edit replaced the feat rather than adding a second one.
        db.loadFeats("Stomp", "Metamagic");
        assertEquals(1, ContentIndex.entries.size());
        assertEquals("<p>Stomp very quietly.</p>", ContentIndex.entries.get(0).label);
    }

    @Test
    public void customEquipmentIsSavedOnAFreshAppAndFound() throws Exception {
        StartFlow.database(null);
        HomebrewSchermActivity form = open(new Intent(RuntimeEnvironment.getApplication(), HomebrewSchermActivity.class));
        select(form, R.id.spinnertable, "equipment");
        ((EditText) form.findViewById(R.id.editName)).setText("Stomp Boots");
        form.findViewById(R.id.btnAdd).performClick();

        SearchItemSchermActivity search = Robolectric.buildActivity(SearchItemSchermActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editEquipName)).setText("Stomp");
        search.findViewById(R.id.btnEquipment).performClick();
        assertEquals(1, ContentIndex.entries.size());
    }

    @Test
    public void aCustomDeityIsSavedWithoutDeityFields() throws Exception {
        DndDatabase db = content();
        HomebrewSchermActivity form = open(new Intent(RuntimeEnvironment.getApplication(), HomebrewSchermActivity.class));
        select(form, R.id.spinnertable, "deity");
        ((EditText) form.findViewById(R.id.editName)).setText("Stompa");
        form.findViewById(R.id.btnAdd).performClick();

        // The three other deity filters are left empty so that only the name "Stompa" narrows the
        // search.
        db.searchDeities("Stompa", "", "", "");
        assertEquals(1, ContentIndex.entries.size());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        DndDatabase db = StartFlow.database(null);
        HomebrewSchermActivity form = open(new Intent(RuntimeEnvironment.getApplication(), HomebrewSchermActivity.class));
        form.findViewById(R.id.btnAdd).performClick();
        assertEquals("Fill in a name!", ShadowToast.getTextOfLatestToast());
        // The row count is read from the database handle after reopenDatabase; a refused add is
        // expected to leave the item table with no rows.
        db.reopenDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getDatabase(), "item"));
    }

    private static HomebrewSchermActivity open(Intent intent) {
        // setup() alone would not make the form visible; visible() attaches it to a window so its
        // views are laid out, and the idle runs anything queued while it was created.
        HomebrewSchermActivity form = Robolectric.buildActivity(HomebrewSchermActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static void select(Activity activity, int spinnerId, String value) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // Every position is checked, so if the value appears twice the last match stays selected;
        // if it is absent the spinner keeps its current selection and nothing fails here.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i, false);
        }
        // Spinner selection listeners are delivered through the main looper, so idling makes the
        // choice take effect before the caller reads dependent views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
