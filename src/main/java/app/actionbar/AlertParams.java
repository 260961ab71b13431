/*
 * Collects what a dialog needs before it is built: title or custom title view, icon, message, two
 * buttons with listeners, a list adapter with its choice mode and checked item, and cancel and key
 * handling. Only the context and inflater are fixed when the object is made.
 */
package app.actionbar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Stand-in for androidx.appcompat.app.AlertController.AlertParams (its outer class is
 * package-private). Holds what a dialog builder collects before the dialog is created.
 */
public class AlertParams {
    public final Context context;
    public final LayoutInflater inflater;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public ListAdapter adapter;
    public boolean singleChoice;
    /**
     * Starts at -1, a value no list position takes, so no item is checked until a builder sets
     * one.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener onClickListener;
    public boolean cancelable;
    public DialogInterface.OnKeyListener onKeyListener;

    public AlertParams(Context context) {
        this.context = context;
        // Dialogs are cancelable unless a builder turns it off; without this line the field would
        // default to false.
        this.cancelable = true;
        // The inflater is taken from the given context's system service, so the context must not
        // be null.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
