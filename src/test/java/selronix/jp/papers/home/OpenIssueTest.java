/*
 * Starts from the home screen on a per-test ContentServer, taps the upper media card or calls
 * startDownload directly, and checks what follows. Online, the next started intent must target
 * ImageViewerAct with the MTM content URL, a stored JSON file path, the free-media flag and index
 * -1, and ContentCache must hold one MTM entry. Offline with nothing stored, an error dialog
 * appears and no activity starts.
 */
package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.ContentCache;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;
import stubs.server.ContentServer;

/** A tap on a media card downloads its current issue and starts the viewer on it. */
@RunWith(RobolectricTestRunner.class)
public class OpenIssueTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void cardTapStartsViewerOnDownloadedIssue() throws Exception {
        StoreAct2 home = AppHost.home();
        home.findViewById(R.id.medialist_upper_card).performClick();
        Intent viewer = AppHost.nextStarted();
        assertEquals(ImageViewerAct.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("contentJsonUrl"), viewer.getStringExtra("contentJsonUrl").endsWith("/content/MTM/20240502/content.json"));
        assertTrue("issue JSON not stored", new File(viewer.getStringExtra("contentJsonFilePath")).exists());
        assertTrue(viewer.getBooleanExtra("isFreeMedia", false));
        // The default of 0 differs from the expected -1, so a missing extra fails this check.
        assertEquals(-1, viewer.getIntExtra("index", 0));
        assertEquals(1, ContentCache.findLatest(home, "MTM").length);
    }

    @Test
    public void offlineWithoutStoredIssueShowsErrorAndStaysHome() throws Exception {
        StoreAct2 home = AppHost.home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection before the download is
        // requested.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.startDownload("MTM");
        assertTrue("no error shown", AppHost.runUntil(() -> AppHost.dialog(home) != null));
        assertTrue(AppHost.texts(AppHost.dialog(home).getWindow().getDecorView()).contains("データ取得に失敗しました。"));
        // Read straight from the shadow application: null means no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
