/*
 * Runs a contextual action mode whose menu, title and views live in the host's context bar, and
 * forwards menu preparation, item clicks and destruction to a TaskHolder callback. The host's
 * actionMode field marks the live mode, and finish and invalidate do nothing unless it points at
 * this object. finish either calls onDestroyActionMode at once or, while the host is hidden by the
 * system, parks the mode and callback in the host for the animation-end listener to deliver later.
 * After finish the callback is null, so later item selections return false and menu mode changes
 * are ignored.
 */
package app.actionbar;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import androidx.appcompat.view.ActionMode;

import androidx.appcompat.view.menu.MenuBuilder;

import androidx.appcompat.view.SupportMenuInflater;

import app.net.TaskHolder;

import androidx.appcompat.widget.ToolbarWidgetWrapper;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    public final Context context;
    public TaskHolder callback;
    public final MenuBuilder menu;
    public WeakReference viewRef;
    public final ActionModeHost host;

    /**
     * The menu reports selections and mode changes back here through MenuBuilder.Callback, and its
     * default show-as-action applies to items that set none of their own.
     */
    public ActionModeImpl(ActionModeHost host, Context context, TaskHolder callback) {
        super();
        this.host = host;
        this.context = context;
        this.callback = callback;
        MenuBuilder defaultMenu = new MenuBuilder(context);
        defaultMenu.setDefaultShowAsAction(1);
        this.menu = defaultMenu;
        defaultMenu.setCallback(this);
    }

    @Override
    public final void finish() {
        ActionModeHost host = this.host;
        // A mode that is no longer the host's current one has already been finished or replaced,
        // so a repeated finish returns here without effect.
        if (host.actionMode != this) {
            return;
        }
        // While the system hides the bar, destruction is parked in the host; ButtonClickListener
        // calls it when the container's hide animation ends, then clears both fields.
        if (host.hiddenBySystem) {
            host.deferredMode = this;
            host.deferredCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }
        // With the callback gone, onMenuItemSelected returns false and onMenuModeChange returns
        // early; a parked destroy keeps its own reference in the host.
        this.callback = null;
        host.animateToMode(false);
        ActionBarContextView contextView = host.contextView;
        // closeMode() kills the mode at once when the bar has no close button.
        contextView.closeMode();
        ((ToolbarWidgetWrapper) host.decorToolbar).getViewGroup().sendAccessibilityEvent(32);
        host.overlayLayout.setHideOnContentScrollEnabled(host.hideOnContentScroll);
        // Cleared last; from here the guards in finish and invalidate make further calls no-ops.
        host.actionMode = null;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        // After finish there is no callback to prepare the menu with, so the change is dropped.
        if (this.callback == null) {
            return;
        }
        // Re-runs onPrepareActionMode, then opens the context bar's overflow menu if the bar
        // exists.
        invalidate();
        ActionBarContextView presenter = this.host.contextView;
        if (presenter != null) {
            presenter.showOverflowMenu();
        }
    }

    @Override
    public final View getCustomView() {
        // Held weakly, so this returns null when no view was set or the view has been collected.
        WeakReference weakReference = this.viewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // Builds a new inflater on every call, on this mode's own context rather than the host's.
        return new SupportMenuInflater(this.context);
    }

    @Override
    public final CharSequence getSubtitle() {
        // Title and subtitle are kept only in the context bar, never in this object.
        return this.host.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.host.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.host.actionMode != this) {
            return;
        }
        MenuBuilder menuCallback = this.menu;
        // Item-change notifications are held back while the callback edits the menu and resumed in
        // finally, so an exception from onPrepareActionMode cannot leave dispatching stopped.
        menuCallback.stopDispatchingItemsChanged();
        try {
            this.callback.onPrepareActionMode(this, menuCallback);
        } finally {
            menuCallback.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.host.contextView.isTitleOptional();
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        TaskHolder callback = this.callback;
        if (callback != null) {
            return callback.onActionItemClicked(this, item);
        }
        return false;
    }

    @Override
    public final void setCustomView(View view) {
        this.host.contextView.setCustomView(view);
        // Only getCustomView reads this weak copy; the bar receives the view directly.
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void setSubtitle(int i3) {
        // String resources resolve through the host's context, while getMenuInflater uses this
        // mode's context.
        setSubtitle(this.host.context.getResources().getString(i3));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.host.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(int i3) {
        setTitle(this.host.context.getResources().getString(i3));
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.host.contextView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptionalHint(boolean z) {
        // The hint is recorded in the base class too, so ActionMode's own getter agrees with the
        // bar.
        super.setTitleOptionalHint(z);
        this.host.contextView.setTitleOptional(z);
    }
}
