package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app the way it runs: a fresh start, then the screens its buttons open. */
public final class StartFlow {

    private StartFlow() {
    }

    /** Starts the app fresh and waits for its first-start deity import. */
    static StartschermActivity start() {
        StartschermActivity start = Robolectric.buildActivity(StartschermActivity.class).setup().get();
        awaitFirstStart();
        return start;
    }

    static void awaitFirstStart() {
        awaitToast("Successfully imported deities.");
    }

    /** The imports run on their own threads and report through a toast on the main thread. */
    static void awaitToast(String text) {
        await(text, () -> ShadowToast.showedToast(text));
    }

    /** Runs the main looper until the background work has brought about done (10 s at most). */
    static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Clicks the view and builds the activity that the click started. */
    static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The rows of the list screen. */
    static ListView rows(ItemListActivity list) {
        return ((ItemListFragment) list.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
    }

    /** The titles of the result list, in its order. */
    public static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (ContentIndex.ContentEntry entry : ContentIndex.entries) {
            titles.add(entry.title);
        }
        return titles;
    }

    /**
     * The content database as the start screen leaves it, plus JSON rows imported into one table
     * (none for null) through the app's own content import, keeping their ids.
     */
    public static DndDatabase database(String table, String... rows) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DndDatabase db = new DndDatabase(app);
        db.ensureDatabase(app);
        db.upgradeDatabase(0);
        JSONArray tables = new JSONArray();
        for (String name : db.getTableNames()) {
            tables.put(new JSONArray(name.equals(table) ? "[" + String.join(",", rows) + "]" : "[]"));
        }
        db.importData(tables.toString(), true);
        return db;
    }
}
