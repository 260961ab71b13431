package app.menu.popup;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stand-in for appcompat's CascadingMenuInfo: one menu level shown by a cascading popup.
 */
public final class MenuBuilderItem {
    public final MenuBuilder menu;

    public MenuBuilderItem(MenuBuilder menu) {
        this.menu = menu;
    }
}
