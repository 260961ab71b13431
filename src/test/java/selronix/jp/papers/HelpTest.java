package selronix.jp.papers;

import selronix.jp.papers.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** The help page and the about-this-app page from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** The asset the WebView was given, checked to be in the app's assets (aapt here packs none). */
    private static String loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, new File("src/main/assets/" + url.replace("file:///android_asset/", "")).isFile());
        return url;
    }

    @Test
    public void helpForEachTabAndAboutPageLoadBundledPages() throws Exception {
        StoreAct2 home = AppHost.home();
        assertEquals("ヘルプ", AppHost.menu(home, 4));
        Intent help = AppHost.nextStarted();
        WebviewHelpAct act = Robolectric.buildActivity(WebviewHelpAct.class, help).setup().get();
        // Polls until the WebView has been given a URL, so the URL is never read before the
        // activity has issued its load.
        AppHost.runUntil(() -> shadowOf(act.webView).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/help_html/help_1.html", loaded(act.webView));

        // The same home activity is reused. After switching to the second tab, help index 4 leads
        // to help_3.html instead of help_1.html.
        home.findViewById(R.id.tab_btn_2).performClick();
        AppHost.menu(home, 4);
        WebviewHelpAct act3 = Robolectric.buildActivity(WebviewHelpAct.class, AppHost.nextStarted()).setup().get();
        AppHost.runUntil(() -> shadowOf(act3.webView).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/help_html/help_3.html", loaded(act3.webView));

        // The about item is checked by its label and opened while home is still on the second tab.
        assertEquals("このアプリについて", AppHost.menu(home, 7));
        ThisAppAct about = Robolectric.buildActivity(ThisAppAct.class, AppHost.nextStarted()).setup().get();
        AppHost.runUntil(() -> shadowOf(about.webView).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/this_app_html/info.html", loaded(about.webView));
    }
}
