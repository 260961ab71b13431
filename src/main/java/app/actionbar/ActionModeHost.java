package app.actionbar;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

import app.net.TaskHolder;

/**
 * Stand-in for appcompat's WindowDecorActionBar state (its fields are private): the action mode
 * in use, the bar views and the animation flags.
 */
public final class ActionModeHost {
    public Context context;
    public ActionModeImpl actionMode;
    public ActionModeImpl deferredMode;
    public TaskHolder deferredCallback;
    public boolean hiddenBySystem;
    public boolean contentAnimationsEnabled;
    public boolean hideOnContentScroll;
    public ActionBarContextView contextView;
    public Object decorToolbar;
    public ActionBarOverlayLayout overlayLayout;
    public View contentView;
    public ActionBarContainer containerView;
    public Object currentAnimation;

    /**
     * Shows the context bar for an action mode, or the normal bar again.
     */
    public void animateToMode(boolean toActionMode) {
        if (contextView != null) {
            contextView.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
        }
    }
}
