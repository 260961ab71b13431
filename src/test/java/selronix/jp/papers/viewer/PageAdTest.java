/*
 * Runs in native graphics mode, so drawing a view into a Bitmap gives real pixels. It exercises
 * the first issue's ads in four tests. The interstitial shows, with adShown set and ad_host
 * present, and is removed once the main looper has passed 6 s; the page ad's colour then appears
 * at (160, 420) but not at (160, 300). When both stored .idt ad files are overwritten, the viewer
 * opens without the interstitial, and the page ad's file is deleted and cannot be loaded. An
 * interstitial link with an empty colour still lets the ad draw. With its ad map deleted and the
 * server stopped, an issue opens with no adRotation on page 0.
 */
package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.api.ContentAsset;
import app.settings.AppComponent;
import app.util.CommonUtils;
import jp.renrerel.viewer.viewer.base.CustamApplication;
import org.robolectric.RuntimeEnvironment;
import app.overlay.ImageCache;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import stubs.server.ContentServer;

/** The issue's interstitial ad shows over the page and closes itself; the page ad is drawn in its region; an undecodable ad image is dropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageAdTest {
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
    public void interstitialClosesItselfAndThePageAdIsDrawnInItsRegion() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        // The interstitial is waited for, so the 6 s that follow are counted from the moment it is
        // on screen.
        assertTrue(AppHost.runUntil(() -> viewer.adShown));
        assertNotNull(viewer.findViewById(R.id.ad_host));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // vs 5 s
        assertTrue("the interstitial stayed", AppHost.runUntil(() -> viewer.findViewById(R.id.ad_host) == null));

        View page = viewer.pageView;
        // The bitmap matches the page view's size, so the pixel coordinates below are view
        // coordinates.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        assertEquals(Color.parseColor("#f0c040"), shot.getPixel(160, 420)); // AD1 in page 1's bottom region W1
        assertNotEquals(Color.parseColor("#f0c040"), shot.getPixel(160, 300)); // above it, the page itself
    }

    @Test
    public void undecodableAdImagesAreDeletedAndNotShown() throws Exception {
        // tapMedia returns the viewer intent without opening the viewer, so the stored ad files
        // can be altered first.
        Intent open = ViewerHost.tapMedia("サンプル新聞 朝刊");
        File[] stored = new File(viewerAdDir()).listFiles((d, n) -> n.endsWith(".idt"));
        // Both ad images downloaded by the tap are found as .idt files.
        assertEquals(2, stored.length);
        // Three bytes that are not an image replace each file's content.
        for (File f : stored) Files.write(f.toPath(), new byte[] {1, 2, 3});
        ImageViewerAct viewer = ViewerHost.open(open).get();
        assertTrue(AppHost.runUntil(() -> viewer.findViewById(R.id.ad_host) == null));
        assertFalse(viewer.adShown);
        // adRotation.areas is keyed by region name; AD1's entry is cast to ContentAsset to reach
        // its local path.
        ContentAsset ad = (ContentAsset) viewer.adRotation.areas.get("AD1"); // the page ad's image is deleted, its slot stays empty
        assertFalse(new File(ad.localPath).exists());
        // ImageCache gives nothing for the deleted path, so the slot has no image to draw.
        assertNull(ImageCache.load(ad.localPath));
    }

    // A link on the interstitial whose colour is left empty is not outlined, and the ad still shows.
    @Test
    public void interstitialLinkWithoutAColourStillDraws() throws Exception {
        JSONObject catalog = AppHost.catalog();
        // The second ad entry gets a link and an empty "col" before the server is restarted, so
        // the viewer receives it that way.
        catalog.getJSONArray("ads").getJSONObject(1).put("link", "https://www.example.org/ad2").put("col", "");
        server = AppHost.restartServer(server, catalog);
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        assertTrue(AppHost.runUntil(() -> viewer.adShown));
        View ad = viewer.findViewById(R.id.ad_host);
        Bitmap shot = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
        ad.draw(new Canvas(shot));
        // The centre pixel carries the ad image's colour, which proves the empty link colour did
        // not stop the drawing.
        assertEquals(Color.parseColor("#40c0f0"), shot.getPixel(ad.getWidth() / 2, ad.getHeight() / 2));
    }

    // With its stored ad map gone and the server down, a downloaded issue still opens its pages.
    @Test
    public void issueOpensWithoutItsAdMapWhileOffline() throws Exception {
        Intent open = ViewerHost.tapMedia("サンプル新聞 朝刊");
        // The first viewer goes through pause, stop and destroy, so it is gone before the second
        // one opens.
        ViewerHost.open(open).pause().stop().destroy(); // its pages are stored now
        AppComponent c = ((CustamApplication) RuntimeEnvironment.getApplication()).appComponent;
        // The ad map's file name is the last path segment of settings.adUrl; for example, a URL
        // ending in "/x/map.json" gives "map.json".
        String adUrl = c.settings.adUrl;
        File adMap = new File(CommonUtils.getStoragePath(RuntimeEnvironment.getApplication(), c.debug) + c.adminContentsPath
                + "MTM/20240502/ad_data/" + adUrl.substring(adUrl.lastIndexOf('/') + 1));
        // The delete has to succeed, which proves the ad map had been stored at this path.
        assertTrue(adMap.getPath(), adMap.delete());
        // With the server stopped, the ad map cannot be fetched again.
        server.stop();
        ImageViewerAct viewer = ViewerHost.open(open).get(); // fails unless the page is shown
        // Without an ad map the viewer has no adRotation, and it still shows page index 0.
        assertNull(viewer.adRotation);
        assertEquals(0, viewer.currentPage);
    }

    /**
     * Builds the ad data folder from the storage path, adminContentsPath and adDataPath.
     */
    private static String viewerAdDir() {
        AppComponent c = ((CustamApplication) RuntimeEnvironment.getApplication()).appComponent;
        return CommonUtils.getStoragePath(RuntimeEnvironment.getApplication(), c.debug) + c.adminContentsPath + c.adDataPath;
    }
}
