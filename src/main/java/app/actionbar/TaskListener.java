package app.actionbar;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Stand-in for appcompat's AlertController button state (its fields are private): the three
 * buttons, the message each one sends, and the handler that dismisses the dialog.
 */
public final class TaskListener {
    public View positiveButton;
    public View negativeButton;
    public View neutralButton;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;
    public Handler handler;
    public DialogInterface dialog;
}
