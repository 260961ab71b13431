/*
 * Opens drawer entry 5 from the home screen and checks that the terms of use are fetched from the
 * server once and shown in a dialog headed by their title. When the terms URL points at a file the
 * server does not serve, no dialog appears and home stays open.
 */
package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selronix.jp.papers.AppHost;
import stubs.server.ContentServer;

/** Read the terms of use from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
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
    public void drawerEntryShowsServedTerms() throws Exception {
        StoreAct2 home = AppHost.home();
        int before = server.count("agree_text");
        assertEquals("利用規約", AppHost.menu(home, 5));
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(home) != null
                && AppHost.texts(AppHost.dialog(home).getWindow().getDecorView()).contains("第2条 記事の転載を禁じます。")));
        assertTrue(AppHost.texts(AppHost.dialog(home).getWindow().getDecorView()).startsWith("[利用規約]"));
        assertEquals(before + 1, server.count("agree_text"));
    }

    @Test
    public void termsNotServedLeavesHomeWithoutDialog() throws Exception {
        StoreAct2 home = AppHost.home();
        String url = home.appComponent.settings.agreeTextUrl;
        // Only the file name in the configured URL changes, so the request still goes to the same
        // server but asks for a file it does not serve.
        home.appComponent.settings.agreeTextUrl = url.replace("agree_text.jd", "missing.jd");
        AppHost.menu(home, 5);
        int[] turns = {0};
        // Counts 40 polling turns, which gives the failed fetch time to finish before the absence
        // of a dialog is checked.
        AppHost.runUntil(() -> ++turns[0] > 40);
        assertNull(AppHost.dialog(home));
        assertFalse(home.isFinishing());
    }
}
