package app.menu.popup;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for appcompat's package-private CascadingMenuPopup: the popup used on wide screens,
 * with the hover handler and the list of open menu levels.
 */
public final class MenuPresenter extends StandardMenuPopup {
    public final Handler handler = new Handler();
    public final ArrayList<MenuBuilderItem> items = new ArrayList<>();
    // true while the popup closes a menu level itself
    public boolean closing;

    public MenuPresenter(Context context, View anchor, int popupStyleAttr, boolean modal) {
        super(context, null, anchor, popupStyleAttr, modal);
    }
}
