package app.widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

/**
 * Stand-in for androidx.appcompat.widget.AppCompatSpinner.DropdownPopup (package-private):
 * the spinner's drop-down list. E is the spinner that owns it, B the adapter it shows.
 */
public class DropdownPopup extends ListPopupWindow {
    public AdapterView E;
    public ListAdapter B;

    public DropdownPopup(Context context) {
        super(context);
    }
}
