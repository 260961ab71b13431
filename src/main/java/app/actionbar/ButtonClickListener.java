/*
 * Handles the end of the action bar container's animations. Kind 0 ends a hide: it resets
 * translations, removes the container from layout, clears the running-animation reference and
 * delivers any onDestroyActionMode that ActionModeImpl.finish parked in the host while the bar was
 * hidden by the system. Every other kind only clears the animation reference and requests a fresh
 * layout.
 */
package app.actionbar;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import androidx.core.view.ViewCompat;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.net.TaskHolder;

public final class ButtonClickListener extends ViewPropertyAnimatorListenerAdapter {
    public final int kind;
    public final ActionModeHost host;

    public ButtonClickListener(ActionModeHost host, int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onAnimationEnd(View animatedView) {
        switch (this.kind) {
            case 0:
                ActionModeHost _this = this.host;
                if (_this.contentAnimationsEnabled) {
                    View view = _this.contentView;
                    if (view != null) {
                        view.setTranslationY(0.0f);
                        _this.containerView.setTranslationY(0.0f);
                    }
                }
                _this.containerView.setVisibility(View.GONE);
                _this.containerView.setTransitioning(false);
                _this.currentAnimation = null;
                // The parked callback is called once with the parked mode, then both host fields
                // are cleared so the destroy cannot run twice.
                TaskHolder callback = _this.deferredCallback;
                if (callback != null) {
                    callback.onDestroyActionMode(_this.deferredMode);
                    _this.deferredMode = null;
                    _this.deferredCallback = null;
                }
                ActionBarOverlayLayout actionBarOverlayLayout = _this.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    // Asks the overlay layout to re-apply window insets now that the container is
                    // gone.
                    ViewCompat.requestApplyInsets(actionBarOverlayLayout);
                    return;
                }
                return;
            default:
                ActionModeHost actionModeHost = this.host;
                actionModeHost.currentAnimation = null;
                actionModeHost.containerView.requestLayout();
                return;
        }
    }
}
