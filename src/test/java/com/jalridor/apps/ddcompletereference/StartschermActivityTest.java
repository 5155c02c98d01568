/*
 * Exercises the start screen after a fresh launch through StartFlow. It covers the deity import,
 * the purchase gates, buying through the in-app store, the search-everything field, bookmarks
 * across content kinds, the list buttons, the options menu and the outside links. Seeded rows go
 * in through StartFlow.database after the start. Every list check reads ContentIndex.entries,
 * which the screen's last search or list filled before it started ItemListActivity. Purchases are
 * marked in BillingStore before the launch, since the screen restores them while starting.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.vending.billing.BillingStore;
import com.android.vending.billing.PurchaseActivity;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartschermActivityTest {

    @Test
    public void freshStartImportsTheDeitiesAndKeepsThePurchaseGates() {
        StartschermActivity start = StartFlow.start();
        new DndDatabase(start).searchDeities("", "", "", "");
        // Empty filters list every deity, so the fresh import leaves exactly ten.
        assertEquals(10, ContentIndex.entries.size());

        // Both Upgrade buttons run the buy flow against the store, whose purchase screen ends not bought.
        for (int upgrade : new int[] {R.id.btnUpgrade, R.id.btnUpgrade2}) {
            start.findViewById(upgrade).performClick();
            // The buy flow's request code is captured before the purchase screen is built, so its
            // result can be handed back to the start screen as the system would.
            ShadowActivity.IntentSenderRequest buy = shadowOf(start).getLastIntentSenderRequest();
            Intent screen = shadowOf(start).getNextStartedActivity();
            PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get();
            // Feeds the purchase screen's result code and intent back under the buy request's
            // code.
            start.onActivityResult(buy.requestCode, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        }
        // With nothing bought, DM tools stay disabled, the character manager stays hidden and
        // Upgrade stays shown.
        assertFalse(start.findViewById(R.id.btnDMtools).isEnabled());
        assertEquals(View.GONE, start.findViewById(R.id.btnCharacters).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnUpgrade).getVisibility());
    }

    @Test
    public void boughtItemsOpenDmToolsAndTheCharacterManager() {
        // Marked before the launch, so the restore the start screen runs finds both items.
        BillingStore.markBought("premium");
        BillingStore.markBought("unlockcharactermanager");
        StartschermActivity start = StartFlow.start();
        View characters = start.findViewById(R.id.btnCharacters);
        // The restore finishes after setup, so the test waits until both gates have opened.
        StartFlow.await("restored purchases", () -> start.findViewById(R.id.btnDMtools).isEnabled()
                && characters.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, start.findViewById(R.id.btnUpgrade).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.btnUpgrade2).getVisibility());

        start.findViewById(R.id.btnDMtools).performClick();
        StartFlow.next(start, DMschermActivity.class);
        characters.performClick();
        // The character list opens with the addbtn extra at 1; -1 is the value when the extra is
        // absent.
        assertEquals(1, StartFlow.next(start, ItemListActivity.class).getIntExtra("addbtn", -1));
    }

    @Test
    public void searchEverythingNeedsThreeCharacters() throws Exception {
        StartschermActivity start = StartFlow.start();
        // Seeded after the start, into the same database the start screen searches.
        StartFlow.database("spell", "{'id':'1','name':'Snilloc snowball','full_text':'A frozen orb flies.','reference':'SRD'}");
        EditText field = start.findViewById(R.id.overallSearch);

        String tooShort = "Your search string should be at least 3 characters!";
        // Two characters are refused from the keyboard's search action and from the button alike,
        // and nothing is started.
        field.setText("sn");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        // Cleared so the next check reads the button's own toast.
        ShadowToast.reset();
        start.findViewById(R.id.btnSearchEverything).performClick();
        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());

        // Three characters are enough; sni is found in the spell name.
        field.setText("sni");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartFlow.next(start, ItemListActivity.class);
        assertEquals(Arrays.asList("Snilloc snowball"), StartFlow.titles());

        // frozen orb appears only in the full text, so the search covers full text too.
        field.setText("frozen orb");
        start.findViewById(R.id.btnSearchEverything).performClick();
        StartFlow.next(start, ItemListActivity.class);
        assertEquals(Arrays.asList("Snilloc snowball"), StartFlow.titles());
    }

    @Test
    public void bookmarksListTheBookmarkedEntriesOfEveryKind() throws Exception {
        StartschermActivity start = StartFlow.start();
        StartFlow.database("spell", "{'id':'1','name':'Fireball','full_text':'x','reference':'SRD'}",
                "{'id':'2','name':'Haste','full_text':'x','reference':'SRD'}");
        StartFlow.database("equipment", "{'id':'3','name':'Rope','category':'Item','full_text':'x','reference':'SRD'}");
        StartFlow.database("rules", "{'id':'4','name':'Critical fumbles','full_text':'x','reference':'User'}");
        // Of the two spells only Haste is bookmarked; the equipment row is bookmarked under
        // Goodslijst and the rule under HouseRulelijst.
        BookmarkStore.saveValue(start, "Spelllijst", "2");
        BookmarkStore.saveValue(start, "Goodslijst", "3");
        BookmarkStore.saveValue(start, "HouseRulelijst", "4");

        start.findViewById(R.id.btnBookmarks).performClick();
        StartFlow.next(start, ItemListActivity.class);
        // The list runs spells, then goods, then house rules, and the equipment row is typed
        // Goods.
        assertEquals(Arrays.asList("Haste", "Rope", "Critical fumbles"), StartFlow.titles());
        assertEquals("Goods", ContentIndex.entries.get(1).getType());
    }

    @Test
    public void domainsSkillsAndRulesOpenTheList() throws Exception {
        StartschermActivity start = StartFlow.start();
        StartFlow.database("domain", "{'id':'1','name':'Fire','full_text':'x','reference':'SRD'}");
        StartFlow.database("skill", "{'id':'1','name':'Climb','key_ability':'Str','full_text':'x','reference':'SRD'}");

        start.findViewById(R.id.btnDomains).performClick();
        StartFlow.next(start, ItemListActivity.class);
        assertEquals(Arrays.asList("Fire"), StartFlow.titles());
        start.findViewById(R.id.btnSkills).performClick();
        StartFlow.next(start, ItemListActivity.class);
        assertEquals(Arrays.asList("Climb"), StartFlow.titles());

        // Rules: the house rules (none yet) and the three rule pages, which ship as assets.
        start.findViewById(R.id.btnRules).performClick();
        // Rules open the list with the addbtn extra at 2.
        assertEquals(2, StartFlow.next(start, ItemListActivity.class).getIntExtra("addbtn", -1));
        // No house rule was seeded, so the three entries are the rule pages.
        assertEquals(3, ContentIndex.entries.size());
        for (ContentIndex.ContentEntry rule : ContentIndex.entries) {
            // Each rule entry's label is an asset path; the page must open and hold an h1 heading.
            try (InputStream page = start.getAssets().open(rule.label)) {
                // The \A delimiter makes Scanner return the whole stream as one token.
                assertTrue(rule.label, new Scanner(page).useDelimiter("\\A").next().contains("<h1>"));
            } catch (Exception e) {
                // Wrapped with the label, so a failure names the page that failed.
                throw new AssertionError(rule.label, e);
            }
        }
    }

    @Test
    public void menuSetsSwipingAndOpensFeedbackAndLinksOpenTheBrowser() {
        StartschermActivity start = StartFlow.start();
        RoboMenu menu = new RoboMenu(start);
        start.onCreateOptionsMenu(menu);
        MenuItem swipe = menu.findItem(R.id.swipeNavigation);
        // Swiping starts checked; selecting the item unchecks it and stores 0, and the read's
        // default of 1 proves the value was written.
        assertTrue(swipe.isChecked());
        start.onOptionsItemSelected(swipe);
        assertFalse(swipe.isChecked());
        assertEquals(0, BookmarkStore.getIntSetting(start, "isSwipeEnabled", 1));

        // Feedback opens a dialog with a submit button.
        start.onOptionsItemSelected(menu.findItem(R.id.feedback));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertNotNull(feedback.findViewById(R.id.ButtonSubmit));

        // Both links leave the app through VIEW intents for the browser, checked by action and
        // address.
        start.findViewById(R.id.btnForum).performClick();
        Intent browser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://dndref.example/DD35/", browser.getDataString());
        start.findViewById(R.id.btnCreator).performClick();
        assertEquals("http://dndref.example/DDcreator/", shadowOf(start).getNextStartedActivity().getDataString());
    }
}
