/*
 * Opens the first issue on page 3, where the movie link lies near x 80 and the audio link near x
 * 240, and taps those links. For the movie link, the started intent's filepath must exist, and
 * MoviePlayerAct must finish on the Back key. Once that file is deleted, the player shows
 * dlg_msg_no_pic. For the audio link, ShadowMediaPlayer is given a media-info provider. A tap then
 * plays sound01.dat, a second tap stops it, and deleting the stored copy brings up
 * viewer_audio_error. Both tests use the tap helper, which sends a down and an up event 50 ms
 * apart and then runs the main looper for 2 s.
 */
package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.settings.AppComponent;
import app.util.CommonUtils;
import jp.renrerel.viewer.viewer.MoviePlayerAct;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import stubs.server.ContentServer;

/** A page's movie link plays its downloaded file full screen and Back returns; a missing file says so; an audio link plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaLinkTest {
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
    public void movieLinkPlaysItsFileAndAMissingFileSaysSo() throws Exception {
        ImageViewerAct viewer = page3();
        tap(viewer.pageView, 80, 340); // the first tap after opening is taken by the page itself
        tap(viewer.pageView, 80, 340);
        // The movie link starts an activity whose intent carries the downloaded file's path under
        // "filepath".
        Intent open = AppHost.nextStarted();
        String file = open.getStringExtra("filepath");
        assertTrue(file, new File(file).exists());
        // The player is built from the started intent, because Robolectric does not launch it on
        // its own.
        MoviePlayerAct movie = Robolectric.buildActivity(MoviePlayerAct.class, open).setup().get();
        // Key code 4 is KeyEvent.KEYCODE_BACK, on which the player must finish.
        movie.onKeyDown(4, null);
        assertTrue(movie.isFinishing());

        // With the file gone, the next tap hands the player a path that no longer exists.
        new File(file).delete();
        // A single tap is enough here, because the viewer has already taken its first tap.
        tap(viewer.pageView, 80, 340);
        MoviePlayerAct gone = Robolectric.buildActivity(MoviePlayerAct.class, AppHost.nextStarted()).setup().get();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(gone.getString(R.string.dlg_msg_no_pic)));
    }

    @Test
    public void audioLinkLoadsItsFileAndAMissingOneSaysSo() throws Exception {
        // The device's decoder: any file the app hands to the player decodes as ten seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ImageViewerAct viewer = page3();
        tap(viewer.pageView, 240, 340);
        tap(viewer.pageView, 240, 340);
        // currentMediaFile names the file of the link that is playing.
        assertEquals("sound01.dat", viewer.currentMediaFile);
        assertTrue(viewer.mediaPlayer.isPlaying());
        tap(viewer.pageView, 240, 340); // the same link again stops it
        // Stopping clears the name back to null.
        assertEquals(null, viewer.currentMediaFile);


        AppComponent c = viewer.appComponent;
        // The stored copy lives under the storage path, then adminContentsPath, then media MTM,
        // issue folder 20240502, idt, and finally sound01.dat.
        File stored = new File(CommonUtils.getStoragePath(viewer, c.debug) + "/" + c.adminContentsPath + "MTM/20240502/idt/sound01.dat");
        // The delete has to succeed, which also proves the sound was stored at that path.
        assertTrue(stored.delete());
        tap(viewer.pageView, 240, 340);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(viewer.getString(R.string.viewer_audio_error)));
    }

    private static ImageViewerAct page3() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        viewer.findViewById(R.id.cancel).performClick(); // the interstitial ad's close button
        // Progress 2 selects page index 2, which is page 3.
        viewer.pageSeekBar.setProgress(2);
        viewer.onStopTrackingTouch(viewer.pageSeekBar);
        assertTrue(AppHost.runUntil(() -> viewer.currentPage == 2)); // page 3: movie and audio links at y 600-660 of 800
        return viewer;
    }

    private static void tap(View page, float x, float y) throws InterruptedException {
        Thread.sleep(400);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the gesture counts as a
        // tap and not a long press.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of main-looper time let the tap's handlers and the media work run before the
        // test reads the viewer's state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
