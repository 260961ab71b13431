/*
 * Callback a menu popup uses to report a closed menu and an opened submenu.
 */
package app.menu.popup;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuPresenterCallback {
    void onMenuClosed(MenuBuilder menuCallback, boolean z);

    boolean onSubMenuOpened(MenuBuilder menuCallback);
}
