/*
 * Relays a press on the alert that ContentLoadRunnable shows to the ActionCallback held in that
 * runnable's callback field; the runnable builds one instance for each of its two buttons.
 */
package app.download;

import android.content.DialogInterface;

/**
 * mode 0 calls onConfirm and every other mode calls onCancel. Nothing happens when the callback is
 * null.
 */
public class AlertButtonListener implements DialogInterface.OnClickListener {

    public final ContentLoadRunnable parent;
    public final int mode;

    public AlertButtonListener(ContentLoadRunnable parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn) {
        switch (mode) {
            case 0:
                // parent must come from the alert constructor, because the other
                // ContentLoadRunnable constructor stores a response object in callback and this
                // cast would fail.
                ActionCallback listener = (ActionCallback) parent.callback;
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                listener = (ActionCallback) parent.callback;
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

}
