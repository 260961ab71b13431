package popup;

import android.widget.PopupWindow;

/**
 * Stand-in for ListPopupWindow.ResizePopupRunnable (private): after a long press inside the
 * popup, the popup stops waiting for the input method and is laid out again.
 */
public class PopupRunnable implements Runnable {
    public final PopupHolder holder;

    public PopupRunnable(PopupHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        PopupWindow popupWindow = holder.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.update();
        }
    }
}
