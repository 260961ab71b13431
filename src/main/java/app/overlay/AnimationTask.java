/*
 * Runs one of two steps for an overlay view, chosen by action. Action 0 only posts the overlay's
 * owner task onto the ItemListView handler, so ItemListView.onDown can start it from a background
 * thread while the view work runs on the handler's thread. Any other action restarts the show
 * animation and makes the view visible.
 */
package app.overlay;

import selronix.jp.papers.R;
import android.view.View;
import android.view.animation.AnimationUtils;

public final class AnimationTask implements Runnable {
    public final int action;
    public final OverlayView view;

    public AnimationTask(OverlayView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                OverlayView overlayView = this.view;
                ((ItemListView) overlayView.source).handler.post((AnimationTask)overlayView.owner);
                return;
            default:
                OverlayView overlayView1 = this.view;
                // Clearing first drops any animation still attached, so the show animation starts
                // from its beginning.
                overlayView1.clearAnimation();
                overlayView1.setVisibility(View.VISIBLE);
                overlayView1.startAnimation(
                        AnimationUtils.loadAnimation(((ItemListView) overlayView1.source).context, R.anim.ad_link_show));
                return;
        }
    }
}
