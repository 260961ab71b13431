/*
 * Consumes the search key's down event in a dialog by returning true. Every other key or action
 * returns false and is left to the default handling.
 */
package app.overlay;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class SearchKeyListener implements DialogInterface.OnKeyListener {

    public SearchKeyListener() {
    }
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            int keyCodeFilter = event.getKeyCode();
            if (keyCodeFilter == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
        }
        return false;
    }
}
