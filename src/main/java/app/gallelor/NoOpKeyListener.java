package app.gallelor;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that never consumes the event, so it goes on to the system.
 */
public final class NoOpKeyListener implements View.OnKeyListener {

    /** Mode indicator. */
    public final int mode;

    /**
     * Creates a new no-op key listener.
     *
     * @param owner parent fragment (not used)
     * @param mode  mode indicator
     */
    public NoOpKeyListener(androidx.fragment.app.FragmentActivity owner, int mode) {
        // owner is not stored.
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves every key unconsumed, so other handlers still see it. mode plays
        // no part.
        return false;
    }
}
