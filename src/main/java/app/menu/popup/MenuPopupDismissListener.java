/*
 * Forwards a popup window's dismissal to its MenuPopupHelper, which drops its cached popup and
 * notifies its own listener.
 */
package app.menu.popup;

import android.widget.PopupWindow;

public final class MenuPopupDismissListener implements PopupWindow.OnDismissListener {
    public final MenuPopupHelper owner;

    public MenuPopupDismissListener(MenuPopupHelper menuPopupHelper) {
        this.owner = menuPopupHelper;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        this.owner.onPopupDismissed();
    }
}
