package app.download;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipes on the article dialog's title: a fling to the left shows the next entry, to the right
 * the previous one.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final PageViewerDialog owner;

    public GestureHandler(PageViewerDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the paged layout (no preset title) has entries to move through.
        if (this.owner.title != null || e1 == null || e2 == null) {
            return false;
        }
        if (e2.getX() < e1.getX()) {
            PageViewerDialog.nextPage(this.owner);
        } else {
            PageViewerDialog.previousPage(this.owner);
        }
        return true;
    }
}
