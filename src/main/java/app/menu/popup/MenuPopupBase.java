/*
 * Shared base for the menu popups that MenuPopupHelper builds. Subclasses take anchor, gravity,
 * offsets, menu and dismiss listener through the abstract setters. This class measures item widths
 * and turns list clicks into menu item actions, and it never expands or collapses action views.
 */
package app.menu.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public abstract class MenuPopupBase implements MenuPopup, ItemPresenter, AdapterView.OnItemClickListener {
    /**
     * Set by MenuPopupHelper.showAt to a square around the requested point when offsets are given;
     * left unchanged otherwise.
     */
    public Rect neighborHandle;

    /**
     * Returns the widest item measured with no size limit, capped at i, and stops at the first
     * item that reaches i. Example: widths 120 then 300 with i = 250 give 250 after the second
     * item; an empty adapter gives 0.
     */
    public static int measureContentWidth(ListAdapter listAdapter, Context context, int i) {
        int widthItemsHandler = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightItemsHandler = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = listAdapter.getCount();
        FrameLayout frameLayout = null;
        View handler = null;
        int localMax = 0;
        int currentViewType = 0;
        for (int i2 = 0; i2 < count; i2++) {
            int viewType = listAdapter.getItemViewType(i2);
            // A recycled view only fits items of the same type, so a type change drops it and
            // getView builds a fresh one.
            if (viewType != currentViewType) {
                currentViewType = viewType;
                handler = null;
            }
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            handler = listAdapter.getView(i2, handler, frameLayout);
            handler.measure(widthItemsHandler, heightItemsHandler);
            int width = handler.getMeasuredWidth();
            if (width >= i) {
                return i;
            }
            if (width > localMax) {
                localMax = width;
            }
        }
        return localMax;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuCallback) {
    }

    public abstract void setAnchorView(View view);

    public abstract void setGravity(int i);

    public abstract void setHorizontalOffset(int i);

    public abstract void setMenu(MenuBuilder menuCallback);

    public abstract void setModal(boolean z);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setShowTitle(boolean z);

    public abstract void setVerticalOffset(int i);

    @Override
    public final boolean expandItemActionView(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        // A list with headers or footers reports a HeaderViewListAdapter, so the MenuAdapter is
        // the wrapped one; any other adapter must itself be a MenuAdapter or the cast fails.
        MenuAdapter menuBuilder = listAdapter instanceof HeaderViewListAdapter ? (MenuAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter() : (MenuAdapter) listAdapter;
        // Passes flag 4 when this popup is a MenuPresenter and 0 otherwise.
        menuBuilder.getAdapterMenu().performItemAction((MenuItem) listAdapter.getItem(i), null, !(this instanceof MenuPresenter) ? 0 : 4);
    }
}
