package app.menubar;

import androidx.appcompat.view.menu.MenuBuilder;

import app.menu.popup.MenuPresenterCallback;

/**
 * Stand-in for appcompat's package-private ActionMenuPresenter: its root menu and the callback
 * told about menu close and submenu open.
 */
public final class ZipEntryInfo {
    public MenuBuilder menu;
    public MenuPresenterCallback callback;
}
