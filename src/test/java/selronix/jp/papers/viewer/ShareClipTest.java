package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import selronix.jp.papers.AppHost;
import stubs.server.ContentServer;

/** A crop frame (menu 4, which no menu adds) over page 1 is shared as a JPEG of that part; a page that may not be clipped says so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareClipTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // FileProvider keeps each authority's folders for the process; each test here has a data folder of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void cropFrameIsSharedAsAJpeg() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        viewer.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(12, viewer.touchMode);
        viewer.onOptionsItemSelected(new RoboMenuItem(5));
        Intent chooser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("サンプル新聞 朝刊"));
        Uri jpeg = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // the chosen app reads it through the app's provider, with the grant; a file: Uri is refused on hand-over
        assertEquals("content", jpeg.getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = viewer.getContentResolver().openInputStream(jpeg)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals("the frame starts on the middle half of the 600 x 800 page", 300 * 400, size.outWidth * size.outHeight);
        assertEquals(0, viewer.touchMode);
    }

    // In landscape a clip of a spread scrolled to its right half is of that half's page.
    @Test
    @Config(qualifiers = "land")
    public void landscapeClipOfTheRightHalfIsOfThatPage() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        viewer.pageSeekBar.setProgress(1);
        viewer.onStopTrackingTouch(viewer.pageSeekBar);
        assertTrue(AppHost.runUntil(() -> viewer.currentPage == 1 && !viewer.isBusy)); // spread of pages 2 and 3
        // zoomed to twice the fit and scrolled to the right edge, the matrix a zoom leaves
        float scale = viewer.currentScale = viewer.currentScale * 2;
        viewer.imageMatrix.setValues(new float[] {scale, 0, viewer.viewWidth - viewer.pageWidth * scale, 0, scale, 0, 0, 0, 1});
        viewer.pageView.dragBy(0, 0);
        viewer.onOptionsItemSelected(new RoboMenuItem(4));
        viewer.onOptionsItemSelected(new RoboMenuItem(5));
        Intent share = AppHost.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("サンプル新聞 朝刊 2024年5月2日 朝刊 スポーツ", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue("the viewer left its page", AppHost.runUntil(() -> viewer.currentPage == 1));
    }

    @Test
    public void pageThatMayNotBeClippedSaysSo() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        viewer.pageSeekBar.setProgress(2);
        viewer.onStopTrackingTouch(viewer.pageSeekBar);
        assertTrue(AppHost.runUntil(() -> viewer.currentPage == 2)); // page 3: kkn 0
        viewer.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals("表示中の紙面では切り抜きが行えません。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, viewer.touchMode);
    }
}
