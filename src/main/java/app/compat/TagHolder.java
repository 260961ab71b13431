package app.compat;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Stand-in for androidx.core's private ViewCompat.UnhandledKeyEventManager (kept as a view tag):
 * only the members DownloadUtils.dispatchUnhandledKey reads.
 */
public class TagHolder {
    public static final ArrayList viewsWithListeners = new ArrayList();
    public static final WeakHashMap tagMap = new WeakHashMap();
    public WeakReference<android.view.KeyEvent> lastEvent;
    public SparseArray<WeakReference<android.view.View>> pendingKeys;
}
