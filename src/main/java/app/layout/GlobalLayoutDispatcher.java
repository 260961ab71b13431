package app.layout;

import android.view.ViewTreeObserver;

import app.gallery2.ViewerFragment;

/**
 * Kind 4: once laid out, the viewer fragment records the width of its thumbnail strip, which the
 * strip's centring uses.
 */
public final class GlobalLayoutDispatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public GlobalLayoutDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 4:
                ViewerFragment vf = (ViewerFragment) target;
                vf.viewportWidth = vf.scrollView.getWidth();
                break;
            default:
                break;
        }
    }
}
