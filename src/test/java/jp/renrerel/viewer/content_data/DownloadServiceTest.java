/*
 * Opens the sample issue in ImageViewerAct and checks that its content loader fetches every page
 * image into the issue's idt folder and marks each page ready. A task for an image the server
 * lacks is handed straight to the bound download service and must stay in its queue once the
 * service stops accepting. A page image overwritten with three bytes is detected on the next open
 * and fetched again, which restores the served bytes.
 */
package jp.renrerel.viewer.content_data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contents.ContentPage;
import app.database.DownloadTask;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.viewer.ImageViewerAct;
import selronix.jp.papers.viewer.ViewerHost;
import stubs.server.ContentServer;

/** The bound DownloadService fetches an opened issue's page images; a failed fetch stays queued. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private ContentServer server;
    /**
     * Image folder of the MTM issue dated 20240502 under the app's data directory.
     */
    private final File idt = new File(RuntimeEnvironment.getApplication().getDataDir(), "selronix_jp_papers_admin/contents/MTM/20240502/idt");

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void openingAnIssueDownloadsEveryPageAndAFailedOneStaysQueued() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        assertTrue("the issue's pages were not all verified", AppHost.runUntil(() -> viewer.contentLoader.allReady));
        // 3 pages, each a thumbnail, a preview and 4 x 4 tiles
        assertEquals(54, idt.list((d, n) -> n.endsWith(".png")).length);
        // Index 2 is the third page, the last of the three.
        assertTrue(viewer.contentLoader.partsComplete[2]);

        DownloadTask missing = new DownloadTask();
        missing.url = server.baseUrl() + "/img/MTM/20240502/none.png";
        missing.savePath = new File(idt, "none.png").getPath();
        ViewerHost.downloads.binder.enqueue(new DownloadTask[] {missing});
        // The result of this wait is not checked; the queue assertion follows either way.
        AppHost.runUntil(() -> !ViewerHost.downloads.accepting);
        assertTrue("a failed download was dropped", ViewerHost.downloads.queue.contains(missing));
        assertFalse(new File(idt, "none.png").exists());
    }

    @Test
    public void aDamagedPageImageIsFetchedAgainWhenTheIssueIsOpened() throws Exception {
        Intent open = ViewerHost.tapMedia("サンプル新聞 朝刊");
        ActivityController<ImageViewerAct> first = ViewerHost.open(open);
        assertTrue(AppHost.runUntil(() -> first.get().contentLoader.allReady));
        // Second page, sixth image; partReady[1][5] below refers to the same file.
        ContentPage page = (ContentPage) first.get().contentLoader.content.pages.get(1);
        String name = page.imageSet.parts.images.get(5).fileName;
        // The first viewer is destroyed before the file is damaged, so the next open builds a new
        // viewer.
        first.pause().stop().destroy();
        Path image = new File(idt, name).toPath();
        byte[] served = Files.readAllBytes(image);
        Files.write(image, new byte[] {1, 2, 3});
        String path = "/img/MTM/20240502/" + name;
        // Request count for that image before reopening; exactly one more request is expected.
        int fetched = server.count(path);

        ImageViewerAct again = ViewerHost.open(open).get();
        assertTrue("the damaged image was not fetched again", AppHost.runUntil(() -> server.count(path) == fetched + 1
                && again.contentLoader.partReady[1][5] && again.contentLoader.allReady));
        // The file fetched again matches the bytes saved before it was damaged.
        assertArrayEquals(served, Files.readAllBytes(image));
    }
}
