/*
 * One-shot layout listener that records the text tag and measured width of each keyword label in
 * the viewer's thumbnail layout into thumbnailInfos, then posts the delayed task it was given.
 */
package app.gallery2;

import android.view.View;
import android.view.ViewTreeObserver;

import app.tasks.DelayedTask;

public final class ThumbnailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewerFragment owner;
    public final DelayedTask taskRunnable;

    public ThumbnailLayoutListener(ViewerFragment viewerFragment, DelayedTask delayedTask) {
        this.owner = viewerFragment;
        this.taskRunnable = delayedTask;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        ViewerFragment viewerFragment = this.owner;
        // Unregisters itself first, so later layout passes do not rebuild the list again.
        viewerFragment.thumbnailLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        viewerFragment.thumbnailInfos.clear();
        for (int i = 0; i < viewerFragment.thumbnailLayout.getChildCount(); i++) {
            View childAt = viewerFragment.thumbnailLayout.getChildAt(i);
            ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
            thumbnailInfo.text = (String) childAt.getTag();
            thumbnailInfo.width = childAt.getWidth();
            viewerFragment.thumbnailInfos.add(thumbnailInfo);
            // The post sits inside the loop, so the task is queued once per child and not at all
            // when there are none.
            viewerFragment.handler.post(this.taskRunnable);
        }
    }
}
