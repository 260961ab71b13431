/*
 * Checks the back-number list that home opens for a media code. The happy path waits until the
 * served issues appear as text. It then finds the grid by walking the window's view tree, checks
 * the issue count and taps one to confirm the viewer is started with that issue's content.json.
 * The failure path takes the network away before the list activity is built. It expects an error
 * dialog and no grid at all.
 */
package selronix.jp.papers.backnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.viewer.ImageViewerAct;
import stubs.server.ContentServer;

/** The back numbers of a media, listed from home, and one of them opened. */
@RunWith(RobolectricTestRunner.class)
public class BacknumberTest {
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
     * Depth-first, in child order, returning the first GridView found. A leaf that is not a
     * GridView fails the loop test at once and returns null, as does a tree without one.
     */
    static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    @Test
    public void listShowsServedIssuesAndTapOpensOne() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTM");
        Intent list = AppHost.nextStarted();
        BacknumberAct act = Robolectric.buildActivity(BacknumberAct.class, list).setup().get();
        // Waits until the served issue date appears on screen. The screen's texts are the failure
        // message.
        assertTrue(AppHost.texts(act), AppHost.runUntil(() -> AppHost.texts(act).contains("20240501")));
        GridView g = grid(act.getWindow().getDecorView());
        // The stub serves two issues for MTM.
        assertEquals(2, g.getCount());
        // Position 1 is the 20240501 issue, whose content.json the viewer intent must name.
        g.performItemClick(null, 1, 1);
        Intent viewer = AppHost.nextStarted();
        assertEquals(ImageViewerAct.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("contentJsonUrl").endsWith("/content/MTM/20240501/content.json"));
    }

    @Test
    public void listNotLoadableShowsError() throws Exception {
        StoreAct2 home = AppHost.home();
        home.openBacknumber("MTM");
        Intent list = AppHost.nextStarted();
        // The network is removed after home has started the list but before BacknumberAct is
        // built, so only the list's own load runs offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BacknumberAct act = Robolectric.buildActivity(BacknumberAct.class, list).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(act) != null));
        assertTrue(AppHost.texts(AppHost.dialog(act).getWindow().getDecorView()).contains("データ取得エラー"));
        // When the load fails, no grid is added at all, not even an empty one.
        assertEquals(null, grid(act.getWindow().getDecorView()));
    }
}
