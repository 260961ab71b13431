package popup;

import android.os.Handler;
import android.widget.PopupWindow;

/**
 * Stand-in for the private state of androidx.appcompat.widget.ListPopupWindow that its touch
 * interceptor reads: the resize runnable, the handler it is posted on and the popup window.
 */
public class PopupHolder {
    public final PopupRunnable resizeRunnable = new PopupRunnable(this);
    public final Handler handler = new Handler();
    public PopupWindow popupWindow;
}
