package app.actionbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * Stand-in for appcompat's AppCompatDelegateImpl state (its fields are private): the context and
 * window, the action-mode bar views and the running fade.
 */
public final class ReceiverHost {
    public Context context;
    public Window window;
    public PopupWindow popup;
    public Runnable showPopupRunnable;
    public View contextView;
    public ViewPropertyAnimatorCompat fadeAnim;
    public ActionMode actionMode;
    public ViewGroup subDecor;
}
