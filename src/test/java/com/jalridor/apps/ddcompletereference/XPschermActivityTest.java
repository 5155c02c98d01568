/*
 * Drives the XP screen as a user reaches it: the DM screen's XP button starts it, then each case
 * fills in party level, character count and CR, presses calculate and checks the shown text.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XPschermActivityTest {

    @Test
    public void theXpButtonAwardsEachCharacterTheirShare() {
        DMschermActivity dm = Robolectric.buildActivity(DMschermActivity.class).setup().get();
        dm.findViewById(R.id.btnXP).performClick();
        // The XP screen is built from the intent the DM screen started, so it sees whatever that
        // click put in it.
        XPschermActivity xp = Robolectric.buildActivity(XPschermActivity.class, shadowOf(dm).getNextStartedActivity()).setup().get();

        // The expected strings show each share rounded down: 2,250 shared by 4 is 562.5, shown as
        // 562; likewise 62.5 and 37.5 give 62 and 37.
        assertEquals("562 XP per character", award(xp, "5", "4", "6"));   // 2,250 for the party: one CR up is x1.5
        assertEquals("62 XP per character", award(xp, "10", "4", "3"));   // 250: seven down
        assertEquals("75 XP per character", award(xp, "4", "4", "1"));    // CR 1 gives at most 300
        assertEquals("37 XP per character", award(xp, "2", "4", "0.5"));  // half of CR 1
        assertEquals("0 XP per character", award(xp, "9", "4", "1"));     // eight down: nothing
        assertEquals("Fill in the party level, the number of characters and the CR.", award(xp, "5", "", "6"));
    }

    /**
     * Each call overwrites all three fields on the same activity before clicking, so no value
     * carries over from the case before.
     */
    private static String award(XPschermActivity xp, String level, String characters, String cr) {
        ((EditText) xp.findViewById(R.id.editPartyLevel)).setText(level);
        ((EditText) xp.findViewById(R.id.editCharacters)).setText(characters);
        ((EditText) xp.findViewById(R.id.editCR)).setText(cr);
        xp.findViewById(R.id.btnCalculate).performClick();
        return ((TextView) xp.findViewById(R.id.textXP)).getText().toString();
    }
}
