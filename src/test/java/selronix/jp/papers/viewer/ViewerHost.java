package selronix.jp.papers.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.renrerel.viewer.content_data.DownloadService;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.home.StoreAct2;

/** The host's part for the viewer jobs: launcher → terms → home → media tap → viewer, with the download service bound. */
public final class ViewerHost {
    /** The download service the viewer bound to last. */
    public static DownloadService downloads;

    private ViewerHost() {
    }

    /** Starts the app from its launcher, taps the media named on home and opens the viewer it asks for. */
    public static ActivityController<ImageViewerAct> openIssue(String mediaName) throws Exception {
        return open(tapMedia(mediaName));
    }

    /** Starts the app from its launcher and taps the media named on home; gives the viewer intent it asks for. */
    public static Intent tapMedia(String mediaName) throws Exception {
        StoreAct2 home = AppHost.home();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home).contains(mediaName)));
        View card = find(home.getWindow().getDecorView(), mediaName);
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        Intent open = AppHost.nextStarted();
        assertNotNull("the media tap opened nothing", open);
        assertEquals(ImageViewerAct.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Opens the viewer the app asked for, with its download service. */
    public static ActivityController<ImageViewerAct> open(Intent open) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As Android does: the viewer's startService/bindService reach a created, started DownloadService.
        Intent service = new Intent(app, DownloadService.class);
        downloads = Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloads.onBind(service));
        ActivityController<ImageViewerAct> viewer = Robolectric.buildActivity(ImageViewerAct.class, open).setup();
        assertTrue("no page shown", AppHost.runUntil(() -> viewer.get().pageSeekBar != null
                && viewer.get().contentLoader != null && viewer.get().contentLoader.dataReady[viewer.get().currentPage]));
        return viewer;
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
