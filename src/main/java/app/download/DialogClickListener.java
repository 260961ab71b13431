/*
 * Handles a dialog button press in one of two ways: mode 0 treats parent as a ViewerTask, reports
 * onCancel to the ActionCallback in its third field when present and dismisses the dialog; any
 * other mode treats parent as a StoreAct2, refreshes its tabs and starts a new DelayedTask thread
 * with this listener.
 */
package app.download;

import android.content.DialogInterface;

import selronix.jp.papers.home.StoreAct2;
import app.gallelor.ViewerTask;
import app.tasks.DelayedTask;

public class DialogClickListener implements DialogInterface.OnClickListener {

    public final Object parent;
    public final int mode;

    public DialogClickListener(int mode, Object parent) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (mode) {
            case 0:
            {
                ActionCallback listener = (ActionCallback) ((ViewerTask) parent).third;
                if (listener != null) {
                    listener.onCancel();  // listenerがあればcallback
                }
                dialog.dismiss();
                break;
            }
            default:
                final StoreAct2 storeAct2 = (StoreAct2) parent;
                storeAct2.refreshTabs();

                Thread thread = new Thread(new DelayedTask(10, this));
                thread.start();
                break;
        }

    }

}
