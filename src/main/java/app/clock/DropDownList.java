package app.clock;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for appcompat's DropDownListView (package-private): the popup list whose pending
 * hover-resolve step DeferredAction kind 25 clears before refreshing the drawable state.
 */
public class DropDownList extends ListView {
    public Runnable resolveHoverRunnable;

    public DropDownList(Context context) {
        super(context);
    }

    /**
     * Public so the hover-resolve step can refresh the state.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
