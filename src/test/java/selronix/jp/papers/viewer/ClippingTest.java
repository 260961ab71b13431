/*
 * Checks the viewer's clipping mode on the first issue. A long press on page 1's first article
 * asks whether to clip it. Saving writes one tbl_scrap_data row holding the title, a non-empty
 * image file and the media code, and a second save of the same article asks again first. A page
 * whose articles may not be clipped shows a toast and leaves touchMode at 0. The clip helper
 * selects menu 21, checks that touchMode became 8, and fakes a long press as a down event, 1.5 s
 * of main-looper time, then an up event.
 */
package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.AppDatabaseHelper;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import stubs.server.ContentServer;

/** In clipping mode (menu 21, which no menu adds) a long-pressed article is saved as a scrap; saving it again asks first. */
@RunWith(RobolectricTestRunner.class)
public class ClippingTest {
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
    public void longPressedArticleIsSavedAndASecondSaveAsksFirst() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        // Closing the interstitial first lets the touches sent by clip reach the page view.
        viewer.findViewById(R.id.cancel).performClick(); // the interstitial ad's close button
        AlertDialog ask = clip(viewer);
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("[新しい図書館が開館][切り抜き]"));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 切り抜き
        assertTrue(AppHost.runUntil(() -> "スクラップしました。".equals(ShadowToast.getTextOfLatestToast())));
        // The saved row is read back directly from the app database; try-with-resources closes the
        // cursor.
        try (Cursor c = new AppDatabaseHelper(viewer, 2).getReadableDatabase().rawQuery("select tx_kizi_title, pt_scrap_image, cd_media from tbl_scrap_data", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("新しい図書館が開館", c.getString(0));
            // The stored image path is used as the message, and the file must be non-empty, which
            // proves the clip image was actually written.
            assertTrue(c.getString(1), new File(c.getString(1)).length() > 0);
            assertEquals("MTM", c.getString(2));
        }

        // The same article is clipped a second time, so the negative button now leads to a
        // question instead of a save.
        clip(viewer).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue("no already-saved question", AppHost.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("[当記事は既に保存済みです。再度切り抜きますか？]")));
    }

    @Test
    public void pageWithoutClippableArticlesSaysSo() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        // Progress 2 is page index 2, the third page; the viewer changes page in
        // onStopTrackingTouch, so that method is called after setting the progress.
        viewer.pageSeekBar.setProgress(2);
        viewer.onStopTrackingTouch(viewer.pageSeekBar);
        assertTrue(AppHost.runUntil(() -> viewer.currentPage == 2)); // page 3's articles are not clippable (kkn 0)
        viewer.onOptionsItemSelected(new RoboMenuItem(21));
        assertEquals("表示中のページは切り抜きができません。", ShadowToast.getTextOfLatestToast());
        // Touch mode stays 0, so clipping mode was never entered.
        assertEquals(0, viewer.touchMode);
    }

    /** Menu 21, then a long press on page 1's first article; gives the dialog it opens. */
    private static AlertDialog clip(ImageViewerAct viewer) throws InterruptedException {
        viewer.onOptionsItemSelected(new RoboMenuItem(21));
        // Mode 8 is checked before pressing, so a failure points at the menu and not at the
        // gesture.
        assertEquals(8, viewer.touchMode);
        View page = viewer.pageView;
        Thread.sleep(400);
        long t = SystemClock.uptimeMillis();
        // The press lands at x 150, y 80 on the page view, over page 1's first article.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 80, 0));
        // Holding for 1.5 s of main-looper time lets the long-press timeout pass before the up
        // event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The up event keeps down time t, so it belongs to the same gesture.
        page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 80, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Gives the latest dialog, which is the one the long press opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
