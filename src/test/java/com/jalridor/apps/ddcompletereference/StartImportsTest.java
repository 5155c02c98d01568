/*
 * Checks the imports the start screen runs on launch. A content file opened with the app waits for
 * the storage permission. A dndcr link is downloaded from a local HTTP server and imported only
 * after an overwrite question. The stored LoadDeity value chooses a deity update, and an Italian
 * locale adds the translation pack. Each import ends in a toast, so the tests wait through
 * StartFlow, then load rows with DndDatabase and read ContentIndex.entries.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartImportsTest {

    /**
     * A content pack holds one JSON array per table: here four empty ones, then a single feat row
     * with id 77 in the fifth, which loadFeats and loadByIdList read back.
     */
    private static final String PACK = "[[],[],[],[],[{'id':'77','name':'Shield Sling','type':'General','full_text':'x','reference':'Usergen'}]]";

    /**
     * Launches the start screen with a VIEW intent carrying the URI, as a file manager or a link
     * would.
     */
    private static StartschermActivity open(Uri data) {
        return Robolectric.buildActivity(StartschermActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
    }

    @Test
    public void fileOpenedWithTheAppIsImportedOnceReadingIsAllowed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the app is offered for a PCGen file, and for a content file in a folder with dots
        for (String path : new String[] {"/sdcard/Download/hero.pcg", "/sdcard/my.old.games/homebrew.dd35"}) {
            // Checks the manifest filters: both the .pcg extension and a .dd35 file under a dotted
            // folder must resolve to the start screen.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + path), "application/octet-stream");
            assertEquals(StartschermActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
        // Android 13 and later refuse a storage request unasked when the app targets 33 or more
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU);
        // Written to the app's files folder, so the test needs no real external storage.
        File file = new File(app.getFilesDir(), "homebrew.dd35");
        Files.write(file.toPath(), PACK.getBytes(StandardCharsets.UTF_8));
        StartschermActivity start = open(Uri.fromFile(file));
        // The first-start deity import runs as well and is awaited before the permission answer is
        // given.
        StartFlow.awaitFirstStart();

        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // Opening the file asks only for read access to external storage.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A refused read shows no "Importing data..." progress dialog: the import does not start.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A refusal shows this toast and no progress dialog.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to read your file."));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The same request answered with a grant starts the import, which reports through the
        // success toast.
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        StartFlow.awaitToast("Successfully imported data.");
        // loadFeats fills ContentIndex.entries, so the imported feat must be the only match for
        // sling.
        new DndDatabase(start).loadFeats("sling", "");
        assertEquals(Arrays.asList("Shield Sling"), StartFlow.titles());
    }

    @Test
    public void dndcrLinkIsDownloadedThenImportedAfterTheOverwriteQuestion() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // the pack, and a page that is no content
        server.createContext("/", exchange -> {
            // Only /pack.dd35 serves the pack, with its reference changed to Web. Every other path
            // gets an HTML page that still has status 200, so the later failure comes from the
            // content and not from the HTTP status.
            byte[] body = (exchange.getRequestURI().getPath().equals("/pack.dd35") ? PACK.replace("Usergen", "Web")
                    : "<html>Not found</html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The dndcr scheme wraps the plain http URL of the pack.
            StartschermActivity start = open(Uri.parse("dndcr://http://localhost:" + server.getAddress().getPort() + "/pack.dd35"));
            StartFlow.awaitFirstStart();
            // The progress dialogs are alert dialogs too; the question comes after the download.
            StartFlow.await("the overwrite question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Import and overwrite?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // Kept so the second question can be told apart from this one by identity.
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();

            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StartFlow.awaitToast("Content imported!");
            // Yes keeps the ids, so the row keeps id 77.
            new DndDatabase(start).loadByIdList("77", "feat", "Feat");
            assertEquals(Arrays.asList("Shield Sling"), StartFlow.titles());

            // A download that is no content is reported as failed, and only as failed.
            ShadowToast.reset();
            open(Uri.parse("dndcr://http://localhost:" + server.getAddress().getPort() + "/page.html"));
            StartFlow.await("the second overwrite question", () -> ShadowAlertDialog.getLatestAlertDialog() != ask
                    && "Import and overwrite?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the first toast, a short sleep and one more idle give a late second toast the
            // chance to show, so the count of 1 proves the failure is the only message.
            StartFlow.await("the import's end", () -> ShadowToast.shownToastCount() > 0);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to import data."));
        } finally {
            // Stopped even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }

    @Test
    public void updateOneImportsTheSecondDeityPack() {
        Context app = RuntimeEnvironment.getApplication();
        // With LoadDeity at 2 before the launch, the start screen runs update 1; the four names
        // below are the whole deity list it leaves.
        BookmarkStore.putInt(app, "LoadDeity", 2);
        StartschermActivity start = Robolectric.buildActivity(StartschermActivity.class).setup().get();
        StartFlow.awaitToast("Successfully imported update 1.");
        new DndDatabase(start).searchDeities("", "", "", "");
        assertEquals(Arrays.asList("Hextor", "Kord", "Obad-Hai", "Yondalla"), StartFlow.titles());
    }

    /**
     * The it qualifier sets an Italian locale, under which the start screen also imports the
     * translation pack.
     */
    @Test
    @Config(qualifiers = "it")
    public void italianPackIsImportedWhenTheLanguageIsItalian() {
        StartschermActivity start = StartFlow.start();
        StartFlow.awaitToast("Successfully imported translation.");
        // The auto-translate checkbox shows under this locale.
        assertEquals(View.VISIBLE, start.findViewById(R.id.checkBoxAutoTranslate).getVisibility());
        new DndDatabase(start).loadSpells("palla", "", "", "", "", false);
        assertEquals(Arrays.asList("Palla di fuoco"), StartFlow.titles());
        // The domains list comes back with Italian names, in this order.
        new DndDatabase(start).loadDomains();
        assertEquals(Arrays.asList("Aria", "Fuoco", "Guarigione"), StartFlow.titles());
    }
}
