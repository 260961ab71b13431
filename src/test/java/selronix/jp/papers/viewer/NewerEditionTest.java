/*
 * Exercises the viewer's newer-edition check, which is selected as menu item 8. In the first test
 * the older 20240501 issue is opened from the backnumber list. The check finds 20240502 on the
 * server and asks about it, and the positive button starts a new ImageViewerAct whose
 * contentJsonUrl ends in that issue's content.json. On the newest issue the check ends with its
 * progress dialog hidden, no failure toast and no activity started. With no active network it
 * shows viewer_offline and sends no further "media" requests to the server.
 */
package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** The viewer's newer-edition check (menu 8, which no menu adds) offers the server's newer issue and opens it; offline it asks nothing. */
@RunWith(RobolectricTestRunner.class)
public class NewerEditionTest {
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
    public void newerIssueOnTheServerIsOfferedAndOpened() throws Exception {
        StoreAct2 home = AppHost.home();
        // Opens the backnumber list for media code MTM; the list is started as an intent and built
        // on the next line.
        home.openBacknumber("MTM");
        BacknumberAct list = Robolectric.buildActivity(BacknumberAct.class, AppHost.nextStarted()).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(list).contains("20240501")));
        // The cell is found by its date text, and the loop climbs up its parents to the GridView
        // that holds it.
        View row = ViewerHost.find(list.getWindow().getDecorView(), "20240501");
        while (!(row instanceof GridView)) row = (View) row.getParent();
        GridView grid = (GridView) row;
        // Clicks grid position 1 with no view; the next assertion confirms that this opens
        // 20240501.
        grid.performItemClick(null, 1, 1);
        ImageViewerAct viewer = ViewerHost.open(AppHost.nextStarted()).get();
        assertEquals("20240501", viewer.contentInfo.displayDate);

        viewer.onOptionsItemSelected(new RoboMenuItem(8));
        // The question appears in the latest dialog once the check has compared the open issue
        // with the server's issue list.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新しい紙面があります。表示しますか？")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent newer = AppHost.nextStarted();
        assertEquals(ImageViewerAct.class.getName(), newer.getComponent().getClassName());
        // The actual URL is used as the message; it must point at the 20240502 issue's
        // content.json.
        assertTrue(newer.getStringExtra("contentJsonUrl"), newer.getStringExtra("contentJsonUrl").endsWith("/content/MTM/20240502/content.json"));
    }

    // On the newest issue the check hides its progress and reports no failure.
    @Test
    public void newestIssueShowsNoErrorAndOpensNothing() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        // openIssue opens the newest issue, so the check has nothing newer to offer.
        assertEquals("20240502", viewer.contentInfo.displayDate);
        viewer.onOptionsItemSelected(new RoboMenuItem(8));
        // A non-null progressDialog proves the check ran, and a hidden one proves it finished.
        assertTrue(AppHost.runUntil(() -> viewer.progressDialog != null && !viewer.progressDialog.isShowing()));
        assertNotEquals(viewer.getString(R.string.err_download_issue_list_failed), ShadowToast.getTextOfLatestToast());
        // No activity was started, so no newer viewer was opened.
        assertNull(shadowOf(viewer.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineSaysSoAndAsksTheServerNothing() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        // The "media" requests made while opening are counted first, as a baseline to compare
        // against afterwards.
        int asked = server.count("media");
        ConnectivityManager cm = (ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        viewer.onOptionsItemSelected(new RoboMenuItem(8));
        assertTrue(AppHost.runUntil(() -> viewer.getString(R.string.viewer_offline).equals(ShadowToast.getTextOfLatestToast())));
        // The offline check added no requests to the baseline.
        assertEquals(asked, server.count("media"));
    }
}
