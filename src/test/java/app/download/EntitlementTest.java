/*
 * Drives the home screen through opening the paid MTE back numbers and logging in through the
 * dialog, then checks what the server's viewable_medias answer leads to. Each test gets a fresh
 * server, so request counts start at zero. A granted login starts BacknumberAct and stores a
 * purchase record, which a second open reuses without another request. A refused login leaves a
 * dialog and stores nothing. A session the server does not know is removed before the login dialog
 * is shown.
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

import app.legacy.LoggingUtils;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** The entitlement check before paid media (the back numbers of the paid MTE from home). */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {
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
    public void grantedMediaOpensAndTheGrantIsCached() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTE");
        AppHost.login(home, "reader01", "pass0001");
        assertEquals(BacknumberAct.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Exactly one entitlement request for the first open; the cache check below depends on
        // this baseline.
        assertEquals(1, server.count("viewable_medias"));
        assertTrue(ScrapHelper.loadPurchase(home, "MTE") != null);

        // The second open finds the grant that ScrapHelper stored, so the count must stay at 1.
        home.openBacknumber("MTE");
        Intent again = AppHost.nextStarted();
        assertEquals("MTE", again.getStringExtra("media_code"));
        assertEquals("the cached grant was not used", 1, server.count("viewable_medias"));
    }

    @Test
    public void mediaNotGrantedAsksForSubscription() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTE");
        AppHost.login(home, "reader02", "pass0002");
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(home) != null
                && AppHost.texts(AppHost.dialog(home).getWindow().getDecorView()).contains("購読申し込みが必要です。")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ScrapHelper.loadPurchase(home, "MTE"));
    }

    @Test
    public void sessionUnknownToServerIsClearedAndLoginAsked() throws Exception {
        StoreAct2 home = AppHost.home();
        // Stores an encrypted session for U100001 that expires one hour (3600000 ms) from now, so
        // it looks current locally and only the server can reject the stale token.
        home.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("data",
                LoggingUtils.encryptText("U100001,stale,T100001," + (System.currentTimeMillis() + 3600000L))).commit();
        home.openBacknumber("MTE");
        // The entitlement request is made with the stale session first; the session is cleared
        // only after that.
        assertTrue(AppHost.runUntil(() -> server.count("viewable_medias") == 1));
        assertTrue("stale session kept", AppHost.runUntil(() -> LoggingUtils.getStoredAuthData(home) == null));
        AppHost.login(home, "reader01", "pass0001");
        assertEquals(BacknumberAct.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
