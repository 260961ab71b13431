package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.CommonUtils;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** J7: the home screen shows the served media index and refreshes it on demand. */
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
    public void homeShowsServedIndexAndRefreshFetchesItAgain() throws Exception {
        StoreAct2 home = HomeHost.home();
        String shown = AppHost.texts(home);
        assertTrue(shown, shown.contains("サンプル新聞 夕刊") && shown.contains("地域版") && shown.contains("週刊サンプル"));
        assertEquals("R01", home.appComponent.subMediaLists.get("SUB").findItem("R01").mediaCode);
        String topData = CommonUtils.getStoragePath(home, false) + "selronix_jp_papers_admin/contents/top_data/";
        assertTrue("index not cached", new File(topData + "media.jd").exists());
        int fetched = server.count("media");

        home.findViewById(R.id.top_other).performClick();
        assertTrue("refresh fetched nothing", AppHost.runUntil(() -> server.count("media") > fetched));
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 朝刊")));
    }

    @Test
    public void homeWithoutSettingsGoesBackToStart() throws Exception {
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class).setup().get();
        Intent next = AppHost.nextStarted();
        assertNotNull(next);
        assertEquals(TopAct.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
