/*
 * Covers the home drawer's logout entry at menu position 8, with and without a logged-in reader.
 * The logged-in case opens back numbers for MTE to reach the login, signs in, downloads MTM, and
 * then confirms logout. It then checks that the toast appears, the card pager gets a new adapter,
 * the server sees one logout request, stored auth and the MTE purchase are cleared, and the stored
 * issue folder goes away.
 */
package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.download.ScrapHelper;
import app.legacy.LoggingUtils;
import app.util.CommonUtils;
import selronix.jp.papers.AppHost;
import stubs.server.ContentServer;

/** Log out from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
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
    public void logoutEndsSessionAndRemovesStoredIssues() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTE");
        AppHost.login(home, "reader01", "pass0001");
        // The login and the download each start an activity, and each nextStarted call consumes
        // one of them.
        AppHost.nextStarted();
        home.startDownload("MTM");
        AppHost.nextStarted();
        File issue = new File(CommonUtils.getStoragePath(home, false) + "selronix_jp_papers_admin/contents/MTM");
        assertTrue(issue.exists());

        // Kept to prove the home screen is rebuilt: after logout the pager must hold a different
        // adapter object.
        Object shownCards = home.pager.getAdapter();
        assertEquals("ログアウト", AppHost.menu(home, 8));
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(home) != null));
        ((AlertDialog) AppHost.dialog(home)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> "ログアウトしました。".equals(ShadowToast.getTextOfLatestToast())));
        assertNotSame("home not redrawn", shownCards, home.pager.getAdapter());
        assertEquals(1, server.count("logout"));
        assertNull(LoggingUtils.getStoredAuthData(home));
        assertNull(ScrapHelper.loadPurchase(home, "MTE"));
        assertTrue("stored issue kept", AppHost.runUntil(() -> !issue.exists()));
    }

    @Test
    public void logoutWhenNotLoggedInSaysSo() throws Exception {
        StoreAct2 home = AppHost.home();
        AppHost.menu(home, 8);
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(home) != null));
        assertTrue(AppHost.texts(AppHost.dialog(home).getWindow().getDecorView()).contains("ログインしていません。"));
        // Without a session, the dialog says the user is not logged in, no logout request reaches
        // the server, and no success toast appears.
        assertEquals(0, server.count("logout"));
        assertFalse(ShadowToast.showedToast("ログアウトしました。"));
    }
}
