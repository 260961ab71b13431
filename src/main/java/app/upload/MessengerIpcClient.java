/*
 * Serves two unrelated roles, chosen by constructor, that share the same three fields. The context
 * constructor builds an IPC client: getInstance keeps one process-wide instance, nextRequestId
 * hands out increasing ids, and enqueue passes each request to the current RequestSender,
 * replacing it when it refuses. The DrawerLayout constructor builds a drag helper:
 * clampViewPositionHorizontal limits where the drawer may be dragged and onViewPositionChanged
 * turns its position into an open fraction. The field `connection` holds either the RequestSender
 * or the DrawerLayout, so each method only works on an instance made by the matching constructor.
 */
package app.upload;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.google.android.gms.tasks.Task;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import app.clock.DeferredAction;
import app.concurrent.NamedThreadFactory;

public final class MessengerIpcClient {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    public static MessengerIpcClient instance;
    public Object connection;
    public Object executor;
    public int requestId;
    public Object appContext;

    /**
     * Ids start at 1. Only the application context is kept, so the singleton does not pin the
     * passed Context.
     */
    public MessengerIpcClient(final Context context, final ScheduledExecutorService executor) {
        this.connection = new RequestSender(this);
        this.requestId = 1;
        this.executor = executor;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; its executor is a
     * single named thread wrapped so callers cannot reconfigure it.
     */
    public static synchronized MessengerIpcClient getInstance(final Context context) {
        if (MessengerIpcClient.instance == null) {
            MessengerIpcClient.instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
        }
        return MessengerIpcClient.instance;
    }

    // Used when this instance wraps a DrawerLayout.
    public final int clampViewPositionHorizontal(final View view, int max) {
        final DrawerLayout drawerLayout = (DrawerLayout) this.connection;
        // Masking the absolute gravity with 3 and getting 3 means a left drawer, whose left edge
        // may run from -width to 0. With width 300, 50 becomes 0 and -400 becomes -300. A right
        // drawer in a 1000-wide parent is held to 700..1000.
        if ((GravityCompat.getAbsoluteGravity(((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity, ViewCompat.getLayoutDirection(drawerLayout)) & 3) == 3) {
            max = Math.max(-view.getWidth(), Math.min(max, 0));
        }
        else {
            final int width = drawerLayout.getWidth();
            max = Math.max(width - view.getWidth(), Math.min(max, width));
        }
        return max;
    }

    public final void onViewPositionChanged(final View view, final int n) {
        final float n2 = view.getWidth();
        final DrawerLayout drawerLayout = (DrawerLayout) this.connection;
        float n3;
        if ((GravityCompat.getAbsoluteGravity(((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity, ViewCompat.getLayoutDirection(drawerLayout)) & 3) == 3) {
            // Left drawer: a left edge of -300 with width 300 gives 0 (closed), -150 gives 0.5,
            // and 0 gives 1 (open).
            n3 = (n + n2) / n2;
        }
        else {
            // Right drawer: a left edge equal to the parent width gives 0, and a left edge one
            // drawer width inside gives 1.
            n3 = (drawerLayout.getWidth() - n) / n2;
        }
        setDrawerViewOffset(drawerLayout, view, n3);
        int n4;
        // Fully closed hides the drawer (INVISIBLE); any visible part shows it.
        if (n3 == 0.0f) {
            n4 = 4;
        }
        else {
            n4 = 0;
        }
        view.setVisibility(n4);
        drawerLayout.invalidate();
    }

    public synchronized int nextRequestId() {
        // Post-increment returns the current id and then advances, so the first call returns 1.
        return this.requestId++;
    }

    public synchronized Task enqueue(final IpcRequest ipcRequest) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            final String value = String.valueOf(ipcRequest);
            final StringBuilder sb = new StringBuilder(String.valueOf(value).length() + 9);
        }
        // When the current sender refuses the request, a fresh sender replaces it and takes the
        // request; the retry's own result is not checked.
        if (!((RequestSender) this.connection).send(ipcRequest)) {
            final RequestSender sender = new RequestSender(this);
            this.connection = sender;
            sender.send(ipcRequest);
        }
        return ipcRequest.task.getTask();
    }

    // DrawerLayout.setDrawerViewOffset is package-private, so it is reached by reflection.
    private static void setDrawerViewOffset(final DrawerLayout drawerLayout, final View view, final float offset) {
        try {
            final java.lang.reflect.Method method = DrawerLayout.class.getDeclaredMethod("setDrawerViewOffset", View.class, float.class);
            method.setAccessible(true);
            // Any lookup or invocation exception is swallowed, so the drag goes on without the
            // offset being updated.
            method.invoke(drawerLayout, view, offset);
        }
        catch (Exception e) {}
    }

    /**
     * Leaves every field null or 0.
     */
    public MessengerIpcClient() {}

    public MessengerIpcClient(final DrawerLayout drawerLayout, final int gravity) {
        this.connection = drawerLayout;
        // Here requestId stores the drawer gravity rather than a counter, and executor holds a
        // DeferredAction bound to this instance.
        this.executor = new DeferredAction(10, this);
        this.requestId = gravity;
    }
}
