/*
 * Robolectric test of the page viewer, run against the local content server that AppHost starts
 * before each test and stops after it. Each test opens an issue through ViewerHost and drives the
 * viewer with synthetic MotionEvents, seek bar calls or key presses. It then reads the viewer's
 * fields directly, waiting through AppHost.runUntil where the change is not checked at once.
 */
package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import selronix.jp.papers.AppHost;
import stubs.server.ContentServer;

/** An issue opened from home shows its first page; a swipe and the seek bar turn pages; Back twice closes. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server from
     * startServer.
     */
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
    public void swipeAndSeekBarTurnPagesAndBackTwiceCloses() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        assertEquals(0, viewer.currentPage);
        // A maximum of 2 means progress runs from 0 to 2, which the jump below expects to match
        // currentPage 2.
        assertEquals(2, viewer.pageSeekBar.getMax());

        View page = viewer.pageView;
        long t = SystemClock.uptimeMillis();
        // The drag starts at x 280 and moves five times by 50 px, 10 ms apart, to x 30. It then
        // lifts at t + 60, which makes a 250 px leftward swipe in 60 ms.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 300, 0));
        for (int i = 1; i <= 5; i++) page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 280 - i * 50, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 30, 300, 0));
        assertTrue("the swipe left page 1 showing", AppHost.runUntil(() -> viewer.currentPage == 1));

        viewer.pageSeekBar.setProgress(2);
        // setProgress from code is not a touch, so the test calls the viewer's onStopTrackingTouch
        // itself, where the page jump is expected.
        viewer.onStopTrackingTouch(viewer.pageSeekBar);
        assertTrue("the seek bar did not jump", AppHost.runUntil(() -> viewer.currentPage == 2));

        // 4 is Android's KEYCODE_BACK. The first press only shows the toast, and the second
        // finishes the activity.
        viewer.onKeyDown(4, null);
        assertEquals("もう一度押すと一覧に戻ります。", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
        viewer.onKeyDown(4, null);
        assertTrue(viewer.isFinishing());
    }

    // On a screen where the page fits at the tap-zoom scale, a double tap leaves the scale and ends.
    @Test
    @Config(qualifiers = "w800dp-h1200dp-mdpi")
    public void doubleTapOnAPageAlreadyAtItsZoomScaleEnds() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        // The fitted scale of the shown page must be at least initialScale for this scenario to
        // hold.
        float fit = viewer.pageScales[viewer.currentPage];
        assertTrue(fit + " < " + viewer.initialScale, fit >= viewer.initialScale);

        View page = viewer.pageView;
        long t = SystemClock.uptimeMillis();
        // Two down and up pairs at the same point, each 20 ms long, make the double tap.
        for (int i = 0; i < 2; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400, 20, 0));
        }
        // Both flags must clear before the scale is compared, or an unfinished animation could be
        // read.
        assertTrue("the zoom never ended", AppHost.runUntil(() -> !viewer.isAnimating && !viewer.isZooming));
        assertEquals(fit, viewer.currentScale, 0.001f);
    }
}
