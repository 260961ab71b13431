/*
 * Checks the home drawer's delete-data entry. Each test downloads issue MTM through
 * openDeleteDialog, presses one button of the confirmation dialog, and then inspects the stored
 * contents folder and ContentCache. A fresh ContentServer is started before every test and stopped
 * after it.
 */
package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.ContentCache;
import app.util.CommonUtils;
import selronix.jp.papers.AppHost;
import stubs.server.ContentServer;

/** Delete the stored paper data from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDataTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /**
     * Downloads MTM first so there is something to delete, and consumes the activity start that
     * the download causes. It then picks drawer entry 6, checks its label and the dialog's
     * question, and returns the dialog without pressing anything.
     */
    private static AlertDialog openDeleteDialog(StoreAct2 home) throws Exception {
        home.startDownload("MTM");
        AppHost.nextStarted();
        assertEquals("紙面データの削除", AppHost.menu(home, 6));
        AlertDialog dialog = (AlertDialog) AppHost.dialog(home);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("紙面データを削除しますか？"));
        return dialog;
    }

    @Test
    public void okDeletesStoredIssuesButKeepsIndex() throws Exception {
        StoreAct2 home = AppHost.home();
        String contents = CommonUtils.getStoragePath(home, false) + "selronix_jp_papers_admin/contents/";
        openDeleteDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes later, so the check polls until the MTM folder is gone; the cached
        // index under top_data must still exist afterwards.
        assertTrue("stored issue kept", AppHost.runUntil(() -> !new File(contents + "MTM").exists()));
        assertEquals(0, ContentCache.findLatest(home, "MTM").length);
        assertTrue(new File(contents + "top_data/media.jd").exists());
    }

    @Test
    public void cancelKeepsStoredIssues() throws Exception {
        StoreAct2 home = AppHost.home();
        openDeleteDialog(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition never holds, so the wait runs to its end and gives any delayed deletion
        // time to happen before the count is checked.
        AppHost.runUntil(() -> false);
        assertEquals(1, ContentCache.findLatest(home, "MTM").length);
    }
}
