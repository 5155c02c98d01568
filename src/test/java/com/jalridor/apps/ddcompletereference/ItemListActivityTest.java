/*
 * Covers the entry list screen: filtering, opening rows, and the two-pane layout on large screens.
 * It also covers bookmarks, adding, editing and deleting house rules and locations, and the card
 * print dialog. Each case loads rows through StartFlow.database and a load call that fills
 * ContentIndex.entries, then builds the list activity. The row helper finds rows by title in
 * ContentIndex.entries. The print case swaps in two shadows that record the posted request and the
 * print job, so no network or print framework is used.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

    /**
     * Three skill rows with ids 1 to 3 in title order. ItemDetailActivityTest also uses them, so
     * its positions 0, 1 and 2 mean Climb, Hide and Jump.
     */
    static final String SKILLS = "{\"id\":1,\"name\":\"Climb\",\"key_ability\":\"Str\",\"full_text\":\"<p>Scale a wall</p>\",\"reference\":\"SRD\"},"
            + "{\"id\":2,\"name\":\"Hide\",\"key_ability\":\"Dex\",\"full_text\":\"<p>Stay unseen</p>\",\"reference\":\"SRD\"},"
            + "{\"id\":3,\"name\":\"Jump\",\"key_ability\":\"Str\",\"full_text\":\"<p>Leap</p>\",\"reference\":\"SRD\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    private ItemListActivity startList(int addbtn) {
        // The "addbtn" extra's value is chosen per case along with the loaded table (2 for rules,
        // 0 for locations); without the extra the add button is gone.
        Intent intent = new Intent(app, ItemListActivity.class).putExtra("addbtn", addbtn);
        return Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
    }

    private View row(ItemListActivity activity, String title) {
        ListView list = StartFlow.rows(activity);
        for (int i = 0; i < list.getCount(); i++) {
            // Position i in the list is taken to be entry i of ContentIndex.entries. It returns
            // null when no title matches, which the location case uses to check a deletion.
            if (ContentIndex.entries.get(i).title.equals(title)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void filterThenRowOpensTheDetail() throws Exception {
        StartFlow.database("skill", SKILLS).loadSkills();
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        assertEquals("Skill list", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.addbtn).getVisibility());

        ((EditText) activity.findViewById(R.id.filter)).setText("hid");
        // Filtering completes asynchronously, so the test waits until "hid" leaves a single row,
        // Hide, before clicking position 0.
        StartFlow.await("the filtered list", () -> StartFlow.rows(activity).getAdapter().getCount() == 1);
        StartFlow.rows(activity).performItemClick(null, 0, 0);

        Intent intent = StartFlow.next(activity, ItemDetailActivity.class);
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        assertEquals("Hide", ((TextView) detail.findViewById(R.id.titleText)).getText().toString());
        WebView web = detail.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stay unseen"));

        shadowOf(detail).clickMenuItem(R.id.print);
        assertEquals("Hide", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheDetailBesideTheList() throws Exception {
        StartFlow.database("skill", SKILLS).loadSkills();
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.printitem).isVisible());

        StartFlow.rows(activity).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Jump", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.printitem);
        assertEquals("Jump", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void bookmarkBoxStoresTheEntryUnderItsType() throws Exception {
        StartFlow.database("skill", SKILLS).loadSkills();
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();

        ((CheckBox) row(activity, "Jump").findViewById(R.id.bookmark)).setChecked(true);
        ((CheckBox) row(activity, "Climb").findViewById(R.id.bookmark)).setChecked(true);
        assertEquals("3,1", BookmarkStore.loadValue(activity, "Skilllijst", ""));
        assertTrue(((CheckBox) row(activity, "Jump").findViewById(R.id.bookmark)).isChecked());

        ((CheckBox) row(activity, "Jump").findViewById(R.id.bookmark)).setChecked(false);
        assertEquals("1", BookmarkStore.loadValue(activity, "Skilllijst", ""));
    }

    @Test
    public void houseRulesAreAddedEditedAndDeleted() throws Exception {
        // The stored rule uses id 4, so the rule added next is expected at id 5 and the edited
        // copy at id 6.
        DndDatabase db = StartFlow.database("rules", "{\"id\":4,\"name\":\"Flanking\",\"full_text\":\"+2 to hit\",\"reference\":\"User\"}");
        db.loadRules();
        ItemListActivity activity = startList(2);
        // "Combat Rules" appears here as well, and its row has no bookmark box.
        assertEquals(View.GONE, row(activity, "Combat Rules").findViewById(R.id.bookmark).getVisibility());
        // the add button shows an image, above the Forum button
        ImageView add = activity.findViewById(R.id.addbtn);
        // Height and position are only known after layout, which setup() brings about by making
        // the activity visible.
        assertTrue(add.getDrawable() != null && add.getHeight() > 0);
        assertTrue(add.getBottom() <= activity.findViewById(R.id.btnForum).getTop());

        activity.findViewById(R.id.addbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editname)).setText("Critical fumbles");
        ((EditText) dialog.findViewById(R.id.editnotes)).setText("A 1 drops\nthe weapon");
        dialog.findViewById(R.id.ButtonSubmit).performClick();
        // A newline typed into the notes is stored as <br/>.
        assertEquals("A 1 drops<br/>the weapon", db.getEntry("rules", "5").label);
        assertTrue(row(activity, "Critical fumbles") != null);

        row(activity, "Flanking").findViewById(R.id.buttonedit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("+2 to hit", ((EditText) dialog.findViewById(R.id.editnotes)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editnotes)).setText("+2 to hit\nwhen opposite");
        dialog.findViewById(R.id.ButtonSubmit).performClick();
        // Editing stores the changed rule as a new row under the next id (6) and removes the old
        // id 4, rather than updating it in place.
        assertNull(db.getEntry("rules", "4"));
        assertEquals("+2 to hit<br/>when opposite", db.getEntry("rules", "6").label);

        row(activity, "Critical fumbles").findViewById(R.id.buttonremove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deletion takes effect only after the confirmation's positive button and a looper idle.
        assertNull(db.getEntry("rules", "5"));

        // The filter starts again from the entries left, so the replaced rule is not back.
        ((EditText) activity.findViewById(R.id.filter)).setText("flank");
        StartFlow.await("the filtered list", () -> StartFlow.rows(activity).getAdapter().getCount() == 1);
    }

    @Test
    public void locationsAreAddedEditedAndDeleted() throws Exception {
        DndDatabase db = StartFlow.database("location", "{\"id\":3,\"name\":\"Old Mill\",\"category\":\"Village\",\"population\":\"40\",\"full_text\":\"<h1>Old Mill</h1>\",\"reference\":\"User\"}");
        db.loadLocations();
        ItemListActivity activity = startList(0);

        activity.findViewById(R.id.addbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner category = dialog.findViewById(R.id.LocationCategory);
        // Index 4 of the category spinner is the one saved as "Nature", and it shows the nature
        // fields that hold the type.
        category.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nature).getVisibility());
        ((EditText) dialog.findViewById(R.id.editname)).setText("Misty Woods");
        ((EditText) dialog.findViewById(R.id.edittype)).setText("Forest");
        dialog.findViewById(R.id.ButtonSubmit).performClick();
        assertEquals("Nature", db.getEntry("location", "4").attributes.get("category"));
        // The type is written into the stored label as "<b>Type:</b>" followed by the text, with
        // no space between them.
        assertTrue(db.getEntry("location", "4").label.contains("<b>Type:</b>Forest"));

        row(activity, "Old Mill").findViewById(R.id.buttonedit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("40", ((EditText) dialog.findViewById(R.id.editpopulation)).getText().toString());
        // The edit dialog comes back with the stored population and category preselected.
        assertEquals("Village", ((Spinner) dialog.findViewById(R.id.LocationCategory)).getSelectedItem());
        ((EditText) dialog.findViewById(R.id.editpopulation)).setText("55");
        dialog.findViewById(R.id.ButtonSubmit).performClick();
        // As with rules, the edited location gets the next id (5) and its old id 3 is removed.
        assertNull(db.getEntry("location", "3"));
        assertEquals("55", db.getEntry("location", "5").attributes.get("population"));

        row(activity, "Misty Woods").findViewById(R.id.buttonremove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getEntry("location", "4"));
        // A null row shows that the deleted location is gone from the shown list, not just from
        // the database.
        assertNull(row(activity, "Misty Woods"));
    }

    /** Records what the card page posts instead of loading it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These static fields outlive a single test, so the print case clears them before acting.
         */
        static WebView posted;
        static String body;
        @RealObject WebView webView;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = webView;
            // The URL and body are joined with '?' so one URL-decoded string can be searched for
            // both the endpoint and the posted card data.
            body = url + "?" + new String(postData);
        }
    }

    /** Records the print job handed to the print framework. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = printJobName;
            return null;
        }
    }

    @Test
    @Config(shadows = {PostingWebView.class, RecordingPrintManager.class})
    public void printDialogPostsTheCardsAndPrintsThePage() throws Exception {
        StartFlow.database("skill", SKILLS).loadSkills();
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        // These are reset because the recorders are static and keep values left by earlier runs.
        PostingWebView.posted = null;
        RecordingPrintManager.job = null;

        shadowOf(activity).clickMenuItem(R.id.print);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The print style choice is hidden for this skill list.
        assertEquals(View.GONE, dialog.findViewById(R.id.printstyle).getVisibility());
        ((Spinner) dialog.findViewById(R.id.SpinnerCardColor)).setSelection(2);
        dialog.findViewById(R.id.ButtonSubmit).performClick();
        // Submitting closes the dialog before the card page's response is handled.
        assertFalse(dialog.isShowing());

        // The posted body is form-encoded, so it is decoded before looking for the JSON fragments.
        String body = URLDecoder.decode(PostingWebView.body, "utf-8");
        assertTrue(body.startsWith("https://cards-service.example/DDcards/cards.php?cards=["));
        assertTrue(body.contains("\"color\": \"Maroon\""));
        assertTrue(body.contains("\"title\": \"Climb\""));
        // Climb's card carries the "muscle-up" icon.
        assertTrue(body.contains("\"icon\": \"muscle-up\""));

        WebView page = PostingWebView.posted;
        // The shadowed postUrl never loads a page, so the finish callback is invoked by hand; it
        // is what hands the page to the print framework under the recorded job name.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://cards-service.example/DDcards/cards.php");
        assertEquals("DnD Reference Document", RecordingPrintManager.job);
    }
}
