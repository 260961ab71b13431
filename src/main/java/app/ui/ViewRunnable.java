package app.ui;

import android.view.View;

/**
 * A posted action on a view. Kind 1 scrolls the view back to its top-left corner.
 */
public final class ViewRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                this.view.scrollTo(0, 0);
                return;
            default:
                return;
        }
    }
}
