package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.WebSiteAct;
import stubs.server.ContentServer;

/** Tapping a page's link hotspots opens the linked web page and jumps to the linked page. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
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
    public void webLinkOpensThePageAndPageLinkJumps() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        viewer.findViewById(R.id.cancel).performClick(); // the interstitial ad's close button
        // page 1's links sit at y 600-640 of 800; on the 320-px-wide screen about y 341-362
        tap(viewer.pageView, 240, 352); // the first tap after opening is taken by the page itself
        tap(viewer.pageView, 240, 352);
        Intent web = AppHost.nextStarted();
        assertEquals(WebSiteAct.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.org/news", web.getStringExtra("url"));

        tap(viewer.pageView, 80, 352);
        assertTrue("the page link did not jump", AppHost.runUntil(() -> viewer.currentPage == 1));
    }

    private static void tap(View page, float x, float y) throws InterruptedException {
        Thread.sleep(400); // apart from the last tap: not a double tap
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
