/*
 * Checks the entry detail screen for swiping between neighbouring entries, rotation, the swipe
 * setting, rule pages, printing and the edit button. Most cases load the shared SKILLS rows, open
 * the list, tap a row, and build the detail screen from the intent that tap recorded. Swipes are
 * simulated with fling as a short down-move-up gesture. The shown title is read with shownTitle
 * only after the looper has run for a second of virtual time.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the loaded list and taps a row, then starts the detail screen the tap asks for. */
    private ItemDetailActivity openFromList(int position) {
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        // The row view is passed as null and the position doubles as the id; the list only needs
        // the position to pick the entry.
        StartFlow.rows(list).performItemClick(null, position, position);
        // Robolectric records the requested start instead of running it, so the detail activity is
        // built by hand from that intent.
        Intent detail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ItemDetailActivity.class, detail).setup().get();
    }

    private static String shownTitle(Activity activity) {
        // Advancing the main looper a full second lets delayed UI work finish before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }

    private static void fling(Activity activity, float fromX, float toX) {
        // All three events share one down time and sit at y=200. A 40 ms span over a large
        // distance moves fast enough to count as a fling. A start at x=300 that ends at x=20 is a
        // leftward swipe.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipeStepsThroughTheListAndStopsAtBothEnds() throws Exception {
        StartFlow.database("skill", ItemListActivityTest.SKILLS).loadSkills();
        // Position 1 is Hide. A leftward swipe moves on to Jump, and a second one stays on Jump as
        // the last entry. Rightward swipes move back to Climb and stop there.
        ItemDetailActivity detail = openFromList(1);

        fling(detail, 300, 20);
        assertEquals("Jump", shownTitle(detail));
        fling(detail, 300, 20);
        assertEquals("Jump", shownTitle(detail));
        fling(detail, 20, 300);
        fling(detail, 20, 300);
        assertEquals("Climb", shownTitle(detail));
        fling(detail, 20, 300);
        assertEquals("Climb", shownTitle(detail));
    }

    @Test
    public void aTurnedScreenSwipesAndPrintsFromTheShownEntry() throws Exception {
        StartFlow.database("skill", ItemListActivityTest.SKILLS).loadSkills();
        ActivityController<ItemDetailActivity> turned = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent().putExtra("item_id", 1)).setup();
        // recreate() rebuilds the activity as after a rotation; the entry at position 1 must still
        // be the one shown, swiped from and printed.
        turned.recreate();
        ItemDetailActivity detail = turned.get();
        assertEquals("Hide", shownTitle(detail));

        shadowOf(detail).clickMenuItem(R.id.print);
        assertEquals("Hide", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());
        fling(detail, 20, 300);
        assertEquals("Climb", shownTitle(detail));
    }

    @Test
    public void swipeSettingOffKeepsTheEntry() throws Exception {
        StartFlow.database("skill", ItemListActivityTest.SKILLS).loadSkills();
        // An int of 0 under "isSwipeEnabled" turns swiping off, so the leftward fling leaves Hide
        // in place.
        BookmarkStore.putInt(app, "isSwipeEnabled", 0);
        ItemDetailActivity detail = openFromList(1);

        fling(detail, 300, 20);
        assertEquals("Hide", shownTitle(detail));
    }

    @Test
    public void ruleEntryShowsTheAssetPageItsLabelNames() throws Exception {
        // No table rows are given, yet loadRules still yields "Combat Rules" at position 0, and
        // that entry is backed by a page in the app's assets.
        StartFlow.database(null).loadRules();
        ItemDetailActivity detail = openFromList(0);

        assertEquals("Combat Rules", shownTitle(detail));
        WebView web = detail.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/combatsheet.html", shadowOf(web).getLastLoadedUrl());
        // The edit button is hidden for this rule entry.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonedit).getVisibility());

        // printing shows the same page
        shadowOf(detail).clickMenuItem(R.id.print);
        Dialog print = ShadowDialog.getLatestDialog();
        assertEquals("Combat Rules", ((TextView) print.findViewById(R.id.titleText)).getText().toString());
        assertEquals("file:///android_asset/combatsheet.html", shadowOf((WebView) print.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void printShowsTheEntryTextEncodedOnce() throws Exception {
        // The text holds '%' and '#' on purpose, to show that they pass through the print path
        // escaped exactly once.
        StartFlow.database("skill", "{\"id\":7,\"name\":\"Brewing\",\"key_ability\":\"Int\",\"full_text\":\"<p>50% #1</p>\",\"reference\":\"SRD\"}").loadSkills();
        ItemDetailActivity detail = openFromList(0);

        shadowOf(detail).clickMenuItem(R.id.print);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // loadData reads its data like a URL, so '%' and '#' arrive as %25 and %23
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
        assertEquals("<html><head></head><body><p>50%25 %231</p></body></html>", shadowOf(web).getLastLoadData().data);
    }

    @Test
    public void userEntryWithoutPremiumHasNoEdit() throws Exception {
        // The reference is "User", but no "Premium" value is stored, so the edit button stays
        // hidden.
        StartFlow.database("skill", "{\"id\":7,\"name\":\"Brewing\",\"key_ability\":\"Int\",\"full_text\":\"<p>Own skill</p>\",\"reference\":\"User\"}").loadSkills();
        ItemDetailActivity detail = openFromList(0);

        assertEquals(View.GONE, detail.findViewById(R.id.buttonedit).getVisibility());
    }
}
