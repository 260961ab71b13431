package app.menu.popup;

/**
 * Receives menu close and submenu-open events.
 */
public interface MenuPresenterCallback {
    void onMenuClosed(MenuCallback menuCallback, boolean z);

    boolean onSubMenuOpened(MenuCallback menuCallback);
}
