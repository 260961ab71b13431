/*
 * Touch listener with two jobs chosen by kind. Kind 0 clears the viewer's pending hit, overlay
 * flag and selection, then opens the back-number screen, and it does this for every touch event it
 * receives. Any other kind arms or cancels a popup's delayed resize runnable. Both branches return
 * false, so the touched view still handles the event.
 */
package app.gallelor;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import popup.PopupHolder;
import popup.PopupRunnable;

import selronix.jp.papers.viewer.ImageViewerAct;

public final class ViewerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewerTouchListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                ImageViewerAct imageViewerAct = (ImageViewerAct) this.target;
                imageViewerAct.pendingHit = null;
                imageViewerAct.isOverlayOpen = false;
                imageViewerAct.clearSelection();
                imageViewerAct.openBacknumber();
                return false;
            default:
                PopupHolder popupHolder = (PopupHolder) this.target;
                PopupRunnable popupRunnable = popupHolder.resizeRunnable;
                Handler handler = popupHolder.handler;
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // ACTION_DOWN inside a showing popup schedules the runnable after 250 ms. For a
                // 300 by 200 popup, a press at (120, 80) schedules it, while (300, 80) does not,
                // because the bounds exclude width and height.
                if (action == 0) {
                    PopupWindow popupWindow = popupHolder.popupWindow;
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popupHolder.popupWindow.getWidth() && y >= 0 && y < popupHolder.popupWindow.getHeight()) {
                        handler.postDelayed(popupRunnable, 250L);
                        return false;
                    }
                }
                // ACTION_UP removes any pending run, so a press released within 250 ms never fires
                // it.
                if (action == 1) {
                    handler.removeCallbacks(popupRunnable);
                    return false;
                }
                return false;
        }
    }
}
