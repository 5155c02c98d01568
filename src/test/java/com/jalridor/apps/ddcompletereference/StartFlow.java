package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Drives the app the way it runs: a fresh start, then the screens its buttons open. */
final class StartFlow {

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

    /** The titles of the result list, in its order. */
    static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (ContentIndex.ContentEntry entry : ContentIndex.entries) {
            titles.add(entry.title);
        }
        return titles;
    }

    /** Imports JSON rows into one table through the app's own content import, keeping their ids. */
    static void importRows(Context context, String table, String... rows) throws Exception {
        JSONArray tables = new JSONArray();
        for (String name : new DndDatabase(context).getTableNames()) {
            tables.put(new JSONArray(name.equals(table) ? "[" + String.join(",", rows) + "]" : "[]"));
        }
        new DndDatabase(context).importData(tables.toString(), true);
    }
}
