/*
 * Drives the dice screen as a user would: each roll picks a die in the spinner, types an amount
 * and clicks Roll, and the test then reads the result field, where the newest roll must stand on
 * the first line.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RollDiceActivityTest {

    @Test
    public void eachRollGoesAboveTheEarlierOnes() {
        RollDiceActivity dice = Robolectric.buildActivity(RollDiceActivity.class).setup().get();
        roll(dice, 2, "3");
        roll(dice, 8, "2");

        String[] lines = ((EditText) dice.findViewById(R.id.editTextResult)).getText().toString().split("\n");
        assertTrue(lines[0], lines[0].matches("Roll 2 Color: [a-z]+ \\+ [a-z]+"));
        Matcher d6 = Pattern.compile("Roll 3 d6: ([1-6]) \\+ ([1-6]) \\+ ([1-6]) = (\\d+)").matcher(lines[1]);
        assertTrue(lines[1], d6.matches());
        // The printed total must equal the sum of the three faces, for example 4 + 2 + 6 must read
        // = 12.
        assertEquals(Integer.parseInt(d6.group(1)) + Integer.parseInt(d6.group(2)) + Integer.parseInt(d6.group(3)),
                Integer.parseInt(d6.group(4)));
    }

    private static void roll(RollDiceActivity dice, int die, String amount) {
        ((Spinner) dice.findViewById(R.id.SpinnerDice)).setSelection(die);
        ((EditText) dice.findViewById(R.id.editDice)).setText(amount);
        dice.findViewById(R.id.btnRoll).performClick();
    }
}
