/*
 * Builds a menu popup lazily, picks its kind from the display size, and shows it at an anchor
 * view. The popup stays cached in popup until its dismissal reaches onPopupDismissed through
 * dismissHandler. Gravity, showTitle and callback are copied only when a new popup is built, so
 * changes made while one is cached do not reach it.
 */
package app.menu.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.download.ScrapHelper;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

public class MenuPopupHelper {
    public View anchorView;
    public final boolean modal;
    public final int popupStyleAttr;
    public MenuPopupBase popup;
    public boolean showTitle;
    public MenuPresenterCallback callback;
    public final Context context;
    public final MenuBuilder menu;
    public PopupWindow.OnDismissListener dismissListener;
    public int gravity = 8388611;
    public final MenuPopupDismissListener dismissHandler = new MenuPopupDismissListener(this);

    public MenuPopupHelper(Context context, MenuBuilder menuCallback, View view, boolean z, int i, int i2) {
        this.context = context;
        this.menu = menuCallback;
        this.anchorView = view;
        this.modal = z;
        this.popupStyleAttr = i;
    }

    public final MenuPopupBase createPopup() {
        if (this.popup == null) {
            Context context = this.context;
            Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            // API 17 and later report the real size including system decorations; older versions
            // fall back to getSize.
            if (Build.VERSION.SDK_INT >= 17) {
                defaultDisplay.getRealSize(point);
            } else {
                defaultDisplay.getSize(point);
            }
            // The smaller screen side is compared to a dimension resource: at or above it a
            // MenuPresenter is built, below it a StandardMenuPopup that also receives the menu at
            // construction.
            MenuPopupBase menuPopupBase = Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(2131165206) ? new MenuPresenter(context, this.anchorView, this.popupStyleAttr, this.modal) : new StandardMenuPopup(this.context, this.menu, this.anchorView, this.popupStyleAttr, this.modal);
            menuPopupBase.setMenu(this.menu);
            menuPopupBase.setOnDismissListener(this.dismissHandler);
            menuPopupBase.setAnchorView(this.anchorView);
            menuPopupBase.setCallback(this.callback);
            menuPopupBase.setShowTitle(this.showTitle);
            menuPopupBase.setGravity(this.gravity);
            this.popup = menuPopupBase;
        }
        return this.popup;
    }

    public final boolean isShowing() {
        MenuPopupBase menuPopupBase = this.popup;
        return menuPopupBase != null && menuPopupBase.isShowing();
    }

    /**
     * Clearing popup first makes the next showAt build a fresh popup with the current settings.
     */
    public void onPopupDismissed() {
        this.popup = null;
        PopupWindow.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public final void showAt(int i, int i2, boolean z, boolean z2) {
        MenuPopupBase popup2 = createPopup();
        popup2.setModal(z2);
        if (z) {
            // When the gravity, resolved for the anchor's layout direction, has right-aligned
            // horizontal bits, the x offset is shifted left by the anchor's width.
            if ((ScrapHelper.getAbsoluteGravityCompat(this.gravity, ViewCompat.getLayoutDirection(this.anchorView)) & 7) == 5) {
                i -= this.anchorView.getWidth();
            }
            popup2.setHorizontalOffset(i);
            popup2.setVerticalOffset(i2);
            // Half of 48 dp in pixels; at density 2.0 this is 48, giving a 96 by 96 pixel square
            // centred on the adjusted offset point.
            int i3 = (int) ((this.context.getResources().getDisplayMetrics().density * 48.0f) / 2.0f);
            popup2.neighborHandle = new Rect(i - i3, i2 - i3, i + i3, i2 + i3);
        }
        popup2.show();
    }
}
