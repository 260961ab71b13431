/*
 * Checks restoring scraps through DownloadScrapAct from the home drawer after UploadScrapAct has
 * uploaded them. The upload helper saves scraps, logs in, and presses upload until it reports
 * completion. Each test then opens the restore screen from drawer entry 42 and presses scrap_no to
 * step through confirmation and restore, checking the messages shown. Other cases cover an account
 * with nothing uploaded, and a downloaded list file deleted between steps, which must report error
 * code -1099 each time.
 */
package selronix.jp.papers.scrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import app.database.AppDatabaseHelper;
import app.scrap.ScrapData;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** Scraps uploaded to the stand-in restored from the home drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadScrapTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // Registers block counts for external storage, given as total, free and available blocks,
        // so space queries on that path return these figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    private static boolean shows(DownloadScrapAct restore, String text) throws Exception {
        // Polls until the restore screen's text contains the given message; false means the
        // message never appeared.
        return AppHost.runUntil(() -> AppHost.texts(restore).contains(text));
    }

    /** Saves the scraps and uploads them from home's drawer, logged in as reader01. */
    private static void upload(StoreAct2 home, String[]... scraps) throws Exception {
        // Drawer entry 41 yields the upload intent. The scraps are saved after taking it and
        // before the activity is built, so they are in the database when the activity is created.
        Intent toUpload = ScrapSteps.drawer(home, 41);
        ScrapSteps.saveScraps(scraps);
        UploadScrapAct upload = Robolectric.buildActivity(UploadScrapAct.class, toUpload).setup().get();
        // The same right-hand button first leads to the login and then, once the upload label
        // shows, starts the upload.
        upload.findViewById(R.id.btyes_right_frame).performClick();
        AppHost.login(upload, "reader01", "pass0001");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(upload).contains("[アップロード]")));
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(upload).contains("完了")));
    }

    @Test
    public void uploadedScrapsComeBackWithTheirImages() throws Exception {
        StoreAct2 home = AppHost.home();
        upload(home, new String[]{"首相が会見", "会見の本文", "MTE", "20240101"},
                new String[]{"天気は晴れ", "晴れの本文", "R02", "20240102"});
        // Empties the local scrap table, so everything checked afterwards must come from the
        // restore.
        new AppDatabaseHelper(home, 2).executeSql("delete from tbl_scrap_data");

        DownloadScrapAct restore = Robolectric.buildActivity(DownloadScrapAct.class, ScrapSteps.drawer(home, 42)).setup().get();
        restore.findViewById(R.id.scrap_no).performClick();
        assertTrue(AppHost.texts(restore), shows(restore, "一時保存されているデータを復元します。よろしいですか？"));
        // A second press on the same button confirms the restore.
        restore.findViewById(R.id.scrap_no).performClick();
        assertTrue(AppHost.texts(restore), shows(restore, "スクラップ帳データの復元が完了しました。"));

        // getScrapList(3) returns the second uploaded scrap first. Each restored scrap's image
        // file must be non-empty, so images came back along with the text.
        ArrayList<ScrapData> back = new AppDatabaseHelper(home, 2).getScrapList(3);
        assertEquals(2, back.size());
        assertEquals("天気は晴れ", back.get(0).title);
        assertEquals("会見の本文", back.get(1).text);
        for (ScrapData s : back) assertTrue(s.imagePath, new File(s.imagePath).length() > 0);
    }

    @Test
    public void nothingUploadedSaysThereIsNoData() throws Exception {
        DownloadScrapAct restore = Robolectric.buildActivity(DownloadScrapAct.class, ScrapSteps.drawer(AppHost.home(), 42)).setup().get();
        restore.findViewById(R.id.scrap_no).performClick();
        // Nothing was uploaded in this test, so after logging in the restore finds no saved data
        // for reader01.
        AppHost.login(restore, "reader01", "pass0001");
        assertTrue(AppHost.texts(restore), shows(restore, "一時保存されているデータがありません。"));
    }

    // A missing archive list stops the restore with -1099, and resuming reports it again.
    @Test
    public void missingArchiveListReportsErrorOnEveryAttempt() throws Exception {
        StoreAct2 home = AppHost.home();
        upload(home, new String[]{"首相が会見", "会見の本文", "MTE", "20240101"});

        DownloadScrapAct restore = Robolectric.buildActivity(DownloadScrapAct.class, ScrapSteps.drawer(home, 42)).setup().get();
        restore.findViewById(R.id.scrap_no).performClick();
        assertTrue(AppHost.texts(restore), shows(restore, "一時保存されているデータを復元します。よろしいですか？"));
        // Deleting the downloaded list file between confirmation and restore forces the failure;
        // deleteFile returning true shows the file existed.
        assertTrue(restore.deleteFile("downloadAPIData.jsd"));
        restore.findViewById(R.id.scrap_no).performClick();
        assertTrue(AppHost.texts(restore), shows(restore, "(エラーコード:-1099)"));
        restore.findViewById(R.id.scrap_no).performClick();
        assertTrue("the resumed attempt reported nothing", shows(restore, "(エラーコード:-1099)"));
    }
}
