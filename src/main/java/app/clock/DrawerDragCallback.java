package app.clock;

import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stand-in for DrawerLayout's private ViewDragCallback state: the edge gravity it handles, its
 * drag helper, the drawer layout, and whether the children's touches were already cancelled.
 * DeferredAction kind 10 (peek) reads it.
 */
public final class DrawerDragCallback {
    public int gravity;
    public ViewDragHelper dragger;
    public DrawerLayout drawerLayout;
    public boolean childrenCanceledTouch;

    /**
     * The drawer child whose absolute horizontal gravity matches, or null.
     */
    public View findDrawerWithGravity(int gravity) {
        int layoutDirection = ViewCompat.getLayoutDirection(drawerLayout);
        int wanted = GravityCompat.getAbsoluteGravity(gravity, layoutDirection) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int childCount = drawerLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = drawerLayout.getChildAt(i);
            int childGravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
            if ((GravityCompat.getAbsoluteGravity(childGravity, layoutDirection) & Gravity.HORIZONTAL_GRAVITY_MASK) == wanted) {
                return child;
            }
        }
        return null;
    }
}
