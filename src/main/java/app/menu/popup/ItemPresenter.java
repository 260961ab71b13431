package app.menu.popup;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Presenter hooks that a menu popup answers (initialisation and action-view expansion).
 */
public interface ItemPresenter {
    void initForMenu(Context context, MenuBuilder menu);

    boolean expandItemActionView(MenuItemImpl item);

    boolean collapseItemActionView(MenuItemImpl item);
}
