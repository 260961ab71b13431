/*
 * Robolectric tests of the startup step that moves scrap images and stored issues from folders on
 * external storage to the same paths under the app's data directory, and rewrites the paths kept
 * in the scrap and contents tables. oldData seeds two scraps with their files and one issue folder
 * on external storage. Each test then starts TopAct with or without WRITE_EXTERNAL_STORAGE. It
 * checks the files, the stored paths, the sd_copy_flag preference that marks the move as pending,
 * and which server endpoints startup reached.
 */
package app.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.AppDatabaseHelper;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** Data an older version kept on external storage is moved into internal storage at start. */
@RunWith(RobolectricTestRunner.class)
public class StorageMoveTest {
    private ContentServer server;
    /**
     * ext and in differ only in their root, as do extIssue and inIssue, so each moved file is
     * expected at the same relative path inside the data directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String ext = Environment.getExternalStorageDirectory() + "/selronix_jp_papers/";
    private final String in = app.getApplicationInfo().dataDir + "/selronix_jp_papers/";
    private final String extIssue = Environment.getExternalStorageDirectory() + "/selronix_jp_papers_admin/contents/MTM/20240101/";
    private final String inIssue = app.getApplicationInfo().dataDir + "/selronix_jp_papers_admin/contents/MTM/20240101/";

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    private void scrap(String name) {
        ContentValues v = new ContentValues();
        v.put("cd_media", "MTM");
        v.put("tx_kizi_title", name);
        // The scrap rows point at files under the external folder, and the move is expected to
        // rewrite these paths to the in prefix.
        v.put("pt_scrap_image", ext + "scrap/" + name + ".abe");
        v.put("pt_scrap_thumb_image", ext + "scrap/" + name + "_t.abe");
        v.put("dt_scrap_timestamp", "1700000000000");
        v.put("status", 0);
        // AppDatabaseHelper kind 2 holds tbl_scrap_data here and kind 0 holds tbl_contents_info.
        // try-with-resources closes the helper after each insert.
        try (AppDatabaseHelper h = new AppDatabaseHelper(app, 2)) {
            h.getWritableDatabase().insert("tbl_scrap_data", null, v);
        }
    }

    private void oldData() throws Exception {
        for (String name : new String[] {"a", "b"}) {
            scrap(name);
            File img = new File(ext + "scrap/" + name + ".abe");
            img.getParentFile().mkdirs();
            // Each scrap image holds its own name as bytes, so the content of a.abe after the move
            // shows that the right file was copied. Thumbnails hold a single byte only so that
            // they exist.
            Files.write(img.toPath(), name.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(ext + "scrap/" + name + "_t.abe").toPath(), new byte[] {1});
        }
        ContentValues c = new ContentValues();
        c.put("cd_media", "MTM");
        c.put("pt_contents_dir", extIssue);
        c.put("pt_contents_json_file", extIssue + "content.json");
        try (AppDatabaseHelper h = new AppDatabaseHelper(app, 0)) {
            h.getWritableDatabase().insert("tbl_contents_info", null, c);
        }
        new File(extIssue).mkdirs();
        // The issue folder gets a content.json so that its move leaves a file to check.
        Files.write(new File(extIssue + "content.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static String[][] rows(int db, String sql) {
        return new AppDatabaseHelper(RuntimeEnvironment.getApplication(), db).querySelect(sql);
    }

    private static boolean copyPending() {
        // The default is true, so a missing flag counts as a move still pending. The tests expect
        // false once the move has run or was skipped.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).getBoolean("sd_copy_flag", true);
    }

    @Test
    public void oldExternalScrapsAndIssuesAreMovedAndStartupGoesHome() throws Exception {
        oldData();
        // With storage permission granted, no permission dialog appears and startup goes on to the
        // terms dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        assertEquals(StoreAct2.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        assertFalse(copyPending());
        assertEquals("a", new String(Files.readAllBytes(new File(in + "scrap/a.abe").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(in + "scrap/b_t.abe").exists());
        assertTrue(new File(inIssue + "content.json").exists());
        // Every scrap row must now point under the data directory, and both of its files must
        // exist there.
        for (String[] row : rows(2, "select pt_scrap_image, pt_scrap_thumb_image from tbl_scrap_data")) {
            assertTrue(row[0], row[0].startsWith(in) && new File(row[0]).exists() && new File(row[1]).exists());
        }
        String[][] issue = rows(0, "select pt_contents_dir, pt_contents_json_file from tbl_contents_info");
        assertEquals(inIssue, issue[0][0]);
        assertEquals(inIssue + "content.json", issue[0][1]);
        // Both scraps are still listed after their paths change.
        assertEquals(2, new AppDatabaseHelper(app, 2).getScrapList(2).size());
    }

    @Test
    public void storageDeniedAsksForSettingsAndKeepsTheMoveForLater() throws Exception {
        oldData();
        // Without storage permission, startup stops at an AlertDialog instead of the terms dialog.
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no permission dialog", AppHost.runUntil(() -> AppHost.dialog(top) instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) AppHost.dialog(top);
        String shown = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("ストレージ") && shown.contains("設定する") && shown.contains("終了する"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 設定する
        Intent settings = AppHost.nextStarted();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Choosing settings opens the app details screen and finishes TopAct. The flag stays set
        // and the rows keep their external paths, so the move is tried again on the next start. No
        // "setting" request shows that startup stopped before reaching the server.
        assertTrue(top.isFinishing());
        assertTrue("the move was dropped", copyPending());
        assertEquals(0, server.count("setting"));
        assertTrue(rows(2, "select pt_scrap_image from tbl_scrap_data")[0][0].startsWith(ext));
    }

    @Test
    public void storedIssuesWithoutScrapsAndNoPermissionAreLeftAndStartupGoesOn() throws Exception {
        oldData();
        // With the scrap rows removed, only the issue is left. Without permission it stays in
        // place, the flag is cleared and startup reaches the terms dialog, so stored issues alone
        // do not make the app ask for storage.
        try (AppDatabaseHelper h = new AppDatabaseHelper(app, 2)) {
            h.getWritableDatabase().delete("tbl_scrap_data", null, null);
        }
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        assertFalse(copyPending());
        assertFalse(new File(inIssue + "content.json").exists());
    }

    @Test
    public void aFailedScrapMoveStillRunsStartupOnce() throws Exception {
        scrap("gone");   // listed, but its external folder no longer exists
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        // Each endpoint is called once: a failing move lets startup go on and does not make it run
        // a second time.
        assertEquals(1, server.count("setting"));
        assertEquals(1, server.count("start"));
        assertEquals(1, server.count("agree_text"));
    }

    @Test
    public void rationaleExplainsThenAsksAndMovesOnceGranted() throws Exception {
        oldData();
        // Robolectric reports that a rationale should be shown, so TopAct shows an explanatory
        // AlertDialog before asking for the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no notice", AppHost.runUntil(() -> AppHost.dialog(top) instanceof AlertDialog));
        AlertDialog notice = (AlertDialog) AppHost.dialog(top);
        assertTrue(AppHost.texts(notice.getWindow().getDecorView()).contains("【許可】"));
        // The notice's positive button makes TopAct request the permission, which Robolectric
        // records with request code 1001.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> shadowOf(top).getLastRequestedPermission() != null);
        assertEquals(1001, shadowOf(top).getLastRequestedPermission().requestCode);

        // the reader allows it: the move runs, then startup goes on
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the answer by itself, so the test grants the permission and
        // calls the result method with PERMISSION_GRANTED (0) as the system would.
        top.onRequestPermissionsResult(1001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        // The terms dialog is told apart from the rationale notice by not being an AlertDialog.
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null && !(AppHost.dialog(top) instanceof AlertDialog)));
        assertFalse(copyPending());
        assertTrue(new File(in + "scrap/a.abe").exists());
        // One "setting" request shows that startup resumed once after the move.
        assertEquals(1, server.count("setting"));
    }
}
