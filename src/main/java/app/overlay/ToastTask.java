package app.overlay;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast on the thread it is posted to (BookViewerActivity.postMessage posts it to the UI
 * handler).
 */
public final class ToastTask implements Runnable {

    public final int duration;
    public final Context context;
    public final String message;

    public ToastTask(int duration, Context context, String message) {
        this.duration = duration;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(context, message, duration).show();
    }
}
