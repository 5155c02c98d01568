/*
 * Exercises the initiative tracker through its dialogs, list rows and menu. Entries are added
 * through the add helper, and the adapter order is checked against the expected order of names
 * with assertOrder. The first case checks that the order follows initiative plus modifier, with
 * the higher modifier winning a tie. It edits one entry and removes another, then destroys the
 * activity and builds a new one to check that the list comes back. A confirmed reset must leave a
 * later instance empty. The second case pulls a stored character into the tracker with a rolled
 * initiative.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitiativeTrackerTest {

    @Test
    public void combatantsStaySortedThroughTurnsEditsRemovalAndResetAcrossRestarts() {
        // The controller is kept so that the activity can be paused, stopped and destroyed, which
        // shows that the list survives a fresh instance.
        ActivityController<InitiativeTracker> run = Robolectric.buildActivity(InitiativeTracker.class).setup();
        InitiativeTracker tracker = run.get();
        add(tracker, "Orc", "10", "1", "8");
        add(tracker, "Elf", "12", "3", "6");
        add(tracker, "Dwarf", "13", "2", "20");
        // The rolled initiative is 1 to 20, so with modifier -10 Rat totals -9 to 10. That stays
        // below Orc's 11, so Rat is always last whatever the roll.
        add(tracker, "Rat", null, "-10", "1");
        // Elf and Dwarf both total 15: the higher modifier acts first.
        assertOrder(tracker, "Elf", "Dwarf", "Orc", "Rat");

        // Stepping back once and forward twice must not disturb the order; the next assertion
        // about sorting still holds afterwards.
        tracker.findViewById(R.id.buttonPrev).performClick();
        tracker.findViewById(R.id.buttonNext).performClick();
        tracker.findViewById(R.id.buttonNext).performClick();

        // Position 2 is Orc at this point, as the order just asserted shows.
        row(tracker, 2).findViewById(R.id.buttonEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Orc", ((EditText) edit.findViewById(R.id.editTextName)).getText().toString());
        // A blank initiative is refused and the dialog stays open.
        ((EditText) edit.findViewById(R.id.editTextINI)).setText("");
        edit.findViewById(R.id.ButtonSubmit).performClick();
        assertTrue(edit.isShowing());
        assertEquals("Fill in the initiative, the modifier and the hit points as numbers.", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editTextINI)).setText("20");
        edit.findViewById(R.id.ButtonSubmit).performClick();
        assertOrder(tracker, "Orc", "Elf", "Dwarf", "Rat");
        // Position 3 is Rat, which is then absent from the restarted tracker.
        row(tracker, 3).findViewById(R.id.buttonremove).performClick();
        run.pause().stop().destroy();

        run = Robolectric.buildActivity(InitiativeTracker.class).setup();
        tracker = run.get();
        assertOrder(tracker, "Orc", "Elf", "Dwarf");
        // The background is cast to ColorDrawable, so a row drawn with any other kind of drawable
        // would fail here with a ClassCastException rather than an assertion message.
        assertEquals(Color.parseColor("#660033"), ((ColorDrawable) row(tracker, 1).findViewById(R.id.holderview).getBackground()).getColor());

        shadowOf(tracker).clickMenuItem(R.id.reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        run.pause().stop().destroy();
        // Calling assertOrder with no names checks that the new instance has a count of zero.
        assertOrder(Robolectric.buildActivity(InitiativeTracker.class).setup().get());
    }

    @Test
    public void storedCharactersJoinWithARolledInitiative() throws Exception {
        // Only the name, the hit points of 6 and the modifier of 3 are checked later; every other
        // field is passed as an empty string.
        StartFlow.database(null).saveCharacter(-1, "Mialee", "", "Wizard 1", "Elf", "", "6", "6", "", "", "", "3",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        InitiativeTracker tracker = Robolectric.buildActivity(InitiativeTracker.class).setup().get();
        shadowOf(tracker).clickMenuItem(R.id.addCharacter);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is pressed before the positive one; the entry that results carries a
        // roll between 1 and 20 as its initiative.
        picker.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        InitiativeEntry mialee = (InitiativeEntry) list(tracker).getAdapter().getItem(0);
        assertEquals("Mialee", mialee.name);
        assertEquals(6, mialee.hp);
        assertEquals(3, mialee.modifier);
        assertTrue(mialee.initiative >= 1 && mialee.initiative <= 20);
    }

    /** Fills the add dialog; a null initiative is rolled. */
    private static void add(InitiativeTracker tracker, String name, String initiative, String modifier, String hp) {
        tracker.findViewById(R.id.addbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        EditText ini = (EditText) dialog.findViewById(R.id.editTextINI);
        // Roll fills the initiative field itself; its text is parsed back to check that it lies
        // between 1 and 20.
        if (initiative == null) {
            dialog.findViewById(R.id.buttonRoll).performClick();
            int roll = Integer.parseInt(ini.getText().toString());
            assertTrue(roll >= 1 && roll <= 20);
        } else {
            ini.setText(initiative);
        }
        ((EditText) dialog.findViewById(R.id.editTextINImod)).setText(modifier);
        ((EditText) dialog.findViewById(R.id.editTextHP)).setText(hp);
        dialog.findViewById(R.id.ButtonSubmit).performClick();
    }

    private static ListView list(InitiativeTracker tracker) {
        return (ListView) tracker.findViewById(R.id.list);
    }

    private static View row(InitiativeTracker tracker, int position) {
        // Passing a null convertView makes the adapter build a fresh row with its buttons wired,
        // so a click works without the ListView having laid out that position.
        return list(tracker).getAdapter().getView(position, null, list(tracker));
    }

    private static void assertOrder(InitiativeTracker tracker, String... names) {
        // The count is checked first, so both extra and missing entries fail even when the listed
        // names match.
        assertEquals(names.length, list(tracker).getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((InitiativeEntry) list(tracker).getAdapter().getItem(i)).name);
        }
    }
}
