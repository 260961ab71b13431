/*
 * Checks the login flow that opening paid media starts. A correct id and password store an
 * encrypted session and continue to BacknumberAct. A wrong password stores nothing and opens
 * nothing. An expired stored session is refreshed by a second auth request before the media opens.
 * Session validity is read through LoggingUtils.getAuthStatus against the server time held by the
 * home screen's media list, which serverTime exposes.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.SessionInfo;
import app.legacy.LoggingUtils;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** The login dialog before paid media logs in, and an expired session is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
     * getAuthStatus takes a reference time; the tests pass this media list server time rather than
     * System.currentTimeMillis.
     */
    private static long serverTime(StoreAct2 home) {
        return home.appComponent.mediaList.serverTime;
    }

    @Test
    public void loginStoresSessionAndResumesOpening() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTE");
        AppHost.login(home, "reader01", "pass0001");
        Intent next = AppHost.nextStarted();
        assertEquals(BacknumberAct.class.getName(), next.getComponent().getClassName());
        assertEquals("MTE", next.getStringExtra("media_code"));
        SessionInfo session = LoggingUtils.getStoredAuthData(home);
        assertEquals("U100001", session.account);
        assertEquals("T100001", session.region);
        // 1 is the status the tests expect for a stored session that expires after the server
        // time.
        assertEquals(1, LoggingUtils.getAuthStatus(home, serverTime(home)));
        // The profile request is made after the login, off the main thread, so it is awaited.
        assertTrue("profile not fetched", AppHost.runUntil(() -> server.count("attribute") == 1));
    }

    @Test
    public void wrongPasswordStoresNoSession() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTE");
        AppHost.login(home, "reader01", "wrong");
        // Waits for the auth request itself, then for a dialog, before checking that nothing was
        // stored.
        assertTrue(AppHost.runUntil(() -> server.count("auth") == 1));
        AppHost.runUntil(() -> AppHost.dialog(home) != null);
        // 3 is the status expected when no session was stored; 2 is the expired case below and 1
        // the valid one.
        assertEquals(3, LoggingUtils.getAuthStatus(home, serverTime(home)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, server.count("viewable_medias"));
    }

    @Test
    public void expiredSessionIsRefreshedBeforeOpening() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTE");
        AppHost.login(home, "reader01", "pass0001");
        AppHost.nextStarted();
        SessionInfo s = LoggingUtils.getStoredAuthData(home);
        // Keeps the account, token and region but sets the expiry to 1, which lies before any
        // server time, so the status becomes 2.
        home.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("data",
                LoggingUtils.encryptText(s.account + "," + s.token + "," + s.region + ",1")).commit();
        assertEquals(2, LoggingUtils.getAuthStatus(home, serverTime(home)));

        home.openBacknumber("MTE");
        Intent next = AppHost.nextStarted();
        assertEquals(BacknumberAct.class.getName(), next.getComponent().getClassName());
        // Two auth requests in all: the first login and the refresh caused by the expired session.
        assertEquals(2, server.count("auth"));
        assertEquals(1, LoggingUtils.getAuthStatus(home, serverTime(home)));
        // The refreshed session keeps the token from the first login.
        assertEquals(s.token, LoggingUtils.getStoredAuthData(home).token);
    }
}
