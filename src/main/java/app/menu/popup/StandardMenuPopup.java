/*
 * Keeps the popup settings in public fields that the setters fill, and builds a new
 * ListPopupWindow from them each time show() runs. Settings changed after show() therefore reach
 * only the next window, not the one already on screen. The window lists the menu's items through a
 * MenuAdapter, under the anchor, with this object as its item-click listener. dismiss() closes the
 * window if it is up and then always reports the close to the callback.
 */
package app.menu.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stand-in for appcompat's package-private StandardMenuPopup: shows the menu items in one list
 * popup under the anchor.
 */
public class StandardMenuPopup extends MenuPopupBase {
    public final Context context;
    public MenuBuilder menu;
    public View anchor;
    public final int popupStyleAttr;
    public boolean modal;
    public int gravity;
    public int horizontalOffset;
    public int verticalOffset;
    public boolean showTitle;
    public PopupWindow.OnDismissListener dismissListener;
    public MenuPresenterCallback callback;
    /**
     * Null until the first show(), and replaced by a new window on each later call.
     */
    public ListPopupWindow window;

    public StandardMenuPopup(Context context, MenuBuilder menu, View anchor, int popupStyleAttr, boolean modal) {
        this.context = context;
        this.menu = menu;
        this.anchor = anchor;
        this.popupStyleAttr = popupStyleAttr;
        this.modal = modal;
    }

    @Override
    public void show() {
        // Reads context and popupStyleAttr, which are fixed at construction, so only the other
        // fields can change between shows.
        window = new ListPopupWindow(context, null, popupStyleAttr);
        window.setAdapter(new MenuAdapter(menu, LayoutInflater.from(context), false,
                androidx.appcompat.R.layout.abc_popup_menu_item_layout));
        window.setAnchorView(anchor);
        window.setDropDownGravity(gravity);
        window.setHorizontalOffset(horizontalOffset);
        window.setVerticalOffset(verticalOffset);
        window.setModal(modal);
        window.setOnDismissListener(dismissListener);
        window.setOnItemClickListener(this);
        // Every setting is applied before this call, so the window opens fully set up.
        window.show();
    }

    @Override
    public boolean isShowing() {
        // False before the first show(), because window is still null.
        return window != null && window.isShowing();
    }

    @Override
    public void dismiss() {
        // Guards the null window, so dismiss() may be called before show() or twice without
        // failing.
        if (isShowing()) {
            window.dismiss();
        }
        // Runs even when nothing was showing, so the callback hears of a close on every dismiss()
        // call.
        if (callback != null) {
            callback.onMenuClosed(menu, true);
        }
    }

    @Override
    public void setCallback(MenuPresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setAnchorView(View view) {
        anchor = view;
    }

    @Override
    public void setGravity(int i) {
        gravity = i;
    }

    @Override
    public void setHorizontalOffset(int i) {
        horizontalOffset = i;
    }

    @Override
    public void setMenu(MenuBuilder menuBuilder) {
        menu = menuBuilder;
    }

    @Override
    public void setModal(boolean z) {
        modal = z;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    @Override
    public void setShowTitle(boolean z) {
        showTitle = z;
    }

    @Override
    public void setVerticalOffset(int i) {
        verticalOffset = i;
    }
}
