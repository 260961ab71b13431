/*
 * Exercises the in-app web pages through their WebViews and Robolectric's ShadowWebView.
 * startToHome launches TopAct with a given intent, agrees to the terms dialog and returns the
 * StoreAct2 intent that follows. Some tests then build home so it forwards a web link to
 * WebSiteAct. Others build WebViewAct or WebSearchAct directly from the intents their callers
 * construct. Link handling is checked by calling the WebViewClient by hand, and Back by faking the
 * WebView's history. Offline behaviour is checked by clearing the active network. The shadow's
 * record of loadUrl and loadDataWithBaseURL calls shows what each page was given.
 */
package selronix.jp.papers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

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
import org.robolectric.shadows.ShadowWebView;

import jp.renrerel.viewer.viewer.base.CustamApplication;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** Web pages inside the app (WebSiteAct, WebViewAct, WebSearchAct). */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** Starts the app as a user does (terms agreed) with the launch intent given; gives the home intent. */
    private Intent startToHome(Intent launch) throws Exception {
        TopAct top = Robolectric.buildActivity(TopAct.class, launch).setup().get();
        // Fails with "no terms dialog" if runUntil gives up before TopAct shows the dialog.
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        // btn_plus is the agree button. Only after it is clicked does TopAct start StoreAct2.
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        Intent home = AppHost.nextStarted();
        assertEquals(StoreAct2.class.getName(), home.getComponent().getClassName());
        return home;
    }

    @Test
    public void webLinkHandedToTheAppOpensInTheInAppBrowserAndBackCloses() throws Exception {
        String page = server.baseUrl() + "/html/info/";
        // A VIEW intent carrying the server page, as the system hands a tapped web link to the
        // app.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        Intent home = startToHome(launch);
        // Home is built from the intent TopAct started, which carries the link on, so home starts
        // WebSiteAct with it.
        Robolectric.buildActivity(StoreAct2.class, home).setup();
        Intent web = AppHost.nextStarted();
        assertEquals(WebSiteAct.class.getName(), web.getComponent().getClassName());
        WebSiteAct site = Robolectric.buildActivity(WebSiteAct.class, web).setup().get();
        ShadowWebView shadow = shadowOf(site.webView);
        assertEquals(page, shadow.getLastLoadedUrl());

        // a non-web link on the page goes to another app; web links stay in the view
        WebViewClient client = shadow.getWebViewClient();
        // A tel: link is claimed (true) and handed to another app through an intent carrying the
        // same Uri.
        assertTrue(client.shouldOverrideUrlLoading(site.webView, "tel:0312345678"));
        assertEquals(Uri.parse("tel:0312345678"), shadowOf(site).getNextStartedActivity().getData());
        // A web link is not claimed, so the WebView loads it in place.
        assertTrue(!client.shouldOverrideUrlLoading(site.webView, server.baseUrl() + "/kiji/K1.html"));

        // Back goes through the page history first, then closes
        shadow.setCanGoBack(true);
        site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(!site.isFinishing());
        shadow.setCanGoBack(false);
        // With no history left, Back finishes the activity.
        site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(site.isFinishing());
    }

    @Test
    public void webSiteOfflineLoadsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. WebSiteAct then never loads the
        // URL, so the recorded URL stays null.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebSiteAct.class).putExtra("url", server.baseUrl() + "/html/info/");
        WebSiteAct site = Robolectric.buildActivity(WebSiteAct.class, web).setup().get();
        assertNull(shadowOf(site.webView).getLastLoadedUrl());
    }

    @Test
    public void localHtmlLoadsFromItsFolderAndAFileOutsideStaysBlank() throws Exception {
        // The local page lives in files/zip/tmp/link/. secret.html is written one level up,
        // outside that folder.
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zip/tmp/link/");
        base.mkdirs();
        // The bytes are UTF-8 while the page declares SHIFT_JIS. The expected data below shows the
        // declaration rewritten to UTF-8 and a trailing newline added.
        Files.write(new File(base, "index.html").toPath(),
                "<html><meta charset=SHIFT_JIS><body>地図</body></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(base.getParentFile(), "secret.html").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        String baseDir = base.getPath() + "/";
        // the intent BookViewerActivity builds for a zip link (type 11)
        Intent local = new Intent(RuntimeEnvironment.getApplication(), WebViewAct.class)
                .putExtra("isLocal", true).putExtra("baseDirPath", baseDir).putExtra("fileName", "index.html");
        WebViewAct view = Robolectric.buildActivity(WebViewAct.class, local).setup().get();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(view.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///" + baseDir, loaded.baseUrl);
        assertEquals("<html><meta charset=UTF-8><body>地図</body></html>\n", loaded.data);
        // a link on the local page opens outside
        shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, server.baseUrl() + "/html/x/");
        // A web link on the local page starts an outside VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(view).getNextStartedActivity().getAction());
        view.findViewById(R.id.close_button).performClick();
        assertTrue(view.isFinishing());

        // "../secret.html" points outside the base folder, so nothing is loaded.
        local.putExtra("fileName", "../secret.html");
        WebViewAct outside = Robolectric.buildActivity(WebViewAct.class, local).setup().get();
        assertNull(shadowOf(outside.webView).getLastLoadDataWithBaseURL());
    }

    // A web link tapped on the local page opens one outside viewer, not a second one as the view loads it too.
    @Test
    public void localPageLinkOpensOneOutsideViewer() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zip/tmp/link/");
        base.mkdirs();
        Files.write(new File(base, "index.html").toPath(), "<a href=x>地図</a>".getBytes(StandardCharsets.UTF_8));
        Intent local = new Intent(RuntimeEnvironment.getApplication(), WebViewAct.class)
                .putExtra("isLocal", true).putExtra("baseDirPath", base.getPath() + "/").putExtra("fileName", "index.html");
        WebViewAct view = Robolectric.buildActivity(WebViewAct.class, local).setup().get();
        WebViewClient client = shadowOf(view.webView).getWebViewClient();
        String link = server.baseUrl() + "/html/x/";
        // Covers both outcomes. If the client does not claim the link, the WebView would load it
        // and fire onPageStarted, so that call is made here. Either way, exactly one VIEW intent
        // must result.
        if (!client.shouldOverrideUrlLoading(view.webView, link)) {
            client.onPageStarted(view.webView, link, null); // the WebView loads a link it is not told to skip
        }
        Intent outside = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(link), outside.getData());
        assertNull("a second outside viewer", shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void articleSearchPageLoadsWithTheAppUserAgentAndShowsLoadErrors() throws Exception {
        startToHome(new Intent(RuntimeEnvironment.getApplication(), TopAct.class));
        // Reads the same settings ImageViewerAct uses, so the intent matches the real one.
        app.settings.AppComponent c = ((CustamApplication) RuntimeEnvironment.getApplication()).appComponent;
        // the intent ImageViewerAct builds for menu 34
        Intent search = new Intent(RuntimeEnvironment.getApplication(), WebSearchAct.class);
        search.putExtra("url", c.settings.searchDbUrl);
        search.putExtra("user_agent", c.settings.userAgentPlus);
        WebSearchAct act = Robolectric.buildActivity(WebSearchAct.class, search).setup().get();
        // The search URL resolves to the stub server's /search/ page.
        assertEquals(server.baseUrl() + "/search/", shadowOf(act.webView).getLastLoadedUrl());
        // The app's extra user-agent part ends in "/stubserver", and it is appended to the
        // WebView's own string.
        assertTrue(act.webView.getSettings().getUserAgentString().endsWith("/stubserver"));

        WebViewClient client = shadowOf(act.webView).getWebViewClient();
        // An error followed by the finish of the same URL makes the activity replace the page with
        // its failure text through loadDataWithBaseURL.
        client.onReceivedError(act.webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", server.baseUrl() + "/search/");
        client.onPageFinished(act.webView, server.baseUrl() + "/search/");
        assertTrue(shadowOf(act.webView).getLastLoadDataWithBaseURL().data.contains("読み込みに失敗しました。"));
        // The home button on the search screen closes it.
        act.findViewById(R.id.web_search_home).performClick();
        assertTrue(act.isFinishing());
    }
}
