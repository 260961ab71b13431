/*
 * Drives the home activity StoreAct2 against a ContentServer that is restarted for each test, and
 * checks what it shows from the served media index. The checks cover the listed titles, a
 * sub-media lookup, the cached copy under top_data, a refresh after the catalog changes, the
 * headline shown on window focus, the offline fallback to the stored index, and the return to
 * TopAct when no settings exist. Most checks read on-screen text through AppHost.texts and count
 * server requests with server.count.
 */
package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.CommonUtils;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** The home screen shows the served media index and refreshes it on demand. */
@RunWith(RobolectricTestRunner.class)
public class HomeIndexTest {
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
    public void homeShowsServedIndexAndRefreshShowsTheChangedOne() throws Exception {
        StoreAct2 home = AppHost.home();
        String shown = AppHost.texts(home);
        assertTrue(shown, shown.contains("サンプル新聞 夕刊") && shown.contains("地域版") && shown.contains("週刊サンプル"));
        // The sub-media list keyed SUB must resolve item R01 to that same media code, which shows
        // the index was parsed beyond its display titles.
        assertEquals("R01", home.appComponent.subMediaLists.get("SUB").findItem("R01").mediaCode);
        String topData = CommonUtils.getStoragePath(home, false) + "selronix_jp_papers_admin/contents/top_data/";
        assertTrue("index not cached", new File(topData + "media.jd").exists());

        // Renames the second media entry and restarts the server with the changed catalog. The
        // refresh button must then fetch media once from the restarted server and replace the old
        // title on screen.
        JSONObject catalog = AppHost.catalog();
        catalog.getJSONArray("media").getJSONObject(1).put("name", "サンプル夕刊 特別号");
        server = AppHost.restartServer(server, catalog);
        home.findViewById(R.id.top_other).performClick();
        assertTrue("refresh fetched nothing", AppHost.runUntil(() -> server.count("media") == 1));
        assertTrue(AppHost.texts(home), AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル夕刊 特別号")));
        assertFalse(AppHost.texts(home).contains("サンプル新聞 夕刊"));
    }

    @Test
    public void headlineShownOnFocusOpensItsMedia() throws Exception {
        StoreAct2 home = AppHost.home();
        home.onWindowFocusChanged(true);
        TextView headline = home.findViewById(R.id.headline_view);
        assertEquals(View.VISIBLE, headline.getVisibility());
        assertEquals("新しい図書館が開館", headline.getText().toString());
        headline.performClick();
        Intent viewer = AppHost.nextStarted();
        assertTrue(viewer.getStringExtra("contentJsonUrl").contains("/content/MTM/"));
    }

    @Test
    public void offlineHomeShowsStoredIndex() throws Exception {
        StoreAct2 first = AppHost.home();
        // Remembers how many media requests the first launch made. With no active network, the
        // second activity must show the title from storage without adding a request or raising a
        // dialog.
        int fetched = server.count("media");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reuses the first activity's intent, so the second launch differs only in having no
        // network.
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class, first.getIntent()).setup().get();
        assertTrue(AppHost.texts(home), AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 夕刊")));
        assertEquals(fetched, server.count("media"));
        assertNull(AppHost.dialog(home));
    }

    @Test
    public void homeWithoutSettingsGoesBackToStart() throws Exception {
        // Built by Robolectric without the intent that AppHost.home prepares, the activity must
        // start TopAct and finish itself.
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class).setup().get();
        Intent next = AppHost.nextStarted();
        assertNotNull(next);
        assertEquals(TopAct.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
