/*
 * Runs one of several jobs selected by mode, and the same three Object fields play different roles
 * in each. The intent constructor fixes mode 2, the context constructor fixes mode 4, which falls
 * to the default branch, and the four-argument constructor accepts any mode. The dialog modes add
 * a fragment only when the activity is not finishing. The download-list check reads a cached file
 * or fetches data, then posts each UI step to the activity's handler, or to a new main-looper
 * Handler when that handler is null.
 */
package app.clock;

import app.download.InfoDialogFragment;
import app.download.ConfirmDialogFragment;
import app.download.ScrapHelper;
import app.holder.ActivityHolder;
import app.gallelor.ViewerFinishTask;
import app.scrap.task.DownloadCallback;
import app.scrap.task.DownloadStateTask;
import app.scrap.task.ScrapRecord;
import app.scrap.task.StorageShortageUi;
import app.net.TaskHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import selronix.jp.papers.scrap.DownloadScrapAct;
import selronix.jp.papers.top.TopAct;
import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Multi-case task. Work depends on {@code mode}:
 *  - 0: Show the terms of use dialog
 *  - 1: Show the viewing permission error dialog
 *  - 2: Pass the intent to its handler, then complete with a null result
 *  - 3: Run a callable and post its result to a handler
 *  - other: Check the scrap download list against free storage and post the next UI step
 */
public final class MultiTask implements Runnable {

    /**
     * Modes 0 to 3 have their own handlers; any other value runs the download-list check.
     */
    public final int mode;
    /**
     * The activity for modes 0 and 1, the completion source for 2, a Handler for 3, and the
     * DownloadCallback otherwise.
     */
    public final Object target;
    /**
     * The dialog message for modes 0 and 1, the intent service for 2, a Callable for 3, and the
     * string passed to fetchApiData otherwise.
     */
    public final Object payload;
    /**
     * The ViewerFinishTask for mode 1, the intent for 2, the result Consumer for 3, and the
     * Context otherwise.
     */
    public final Object data;

    public MultiTask(EnhancedIntentService handler, Intent intent, TaskCompletionSource completion) {
        this.mode = 2;
        this.payload = handler;
        this.data = intent;
        this.target = completion;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                showAgreementDialog();
                break;
            case 1:
                showPermissionErrorDialog();
                break;
            case 2:
                dispatchIntent();
                break;
            case 3:
                postCallableResult();
                break;
            default:
                checkDownloadList();
                break;
        }
    }

    /** Mode 0: Show terms of use dialog if activity is alive. */
    private void showAgreementDialog() {
        TopAct activity = (TopAct) target;
        if (!activity.isFinishing()) {
            activity.getSupportFragmentManager();
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.title = "利用規約";
            dialog.message = (String) payload;
            dialog.setCancelable(false);
            dialog.buttonType = 2;
            dialog.positiveLabel = "同意する";
            dialog.negativeLabel = "同意しない";
            // The dialog's answer goes to a wrapper built with 2 and this task.
            dialog.listener = new app.factory.MultiWrapper(2, this);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(dialog, null);
            // Committing with state loss allowed adds the dialog even after the activity saved its
            // state, but then it is not restored if the activity is recreated.
            tx.commitAllowingStateLoss();
        }
    }

    /** Mode 1: Show info dialog with error message. */
    private void showPermissionErrorDialog() {
        ImageViewerAct activity = (ImageViewerAct) target;
        if (!activity.isFinishing()) {
            activity.getSupportFragmentManager();
            InfoDialogFragment dialog = new InfoDialogFragment();
            dialog.title = "閲覧権限エラー";
            dialog.message = (String) payload;
            dialog.setCancelable(false);
            dialog.setDefaultButtons();
            // data must be a ViewerFinishTask here; it becomes the dialog's callback.
            dialog.callback = (ViewerFinishTask) data;
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(dialog, null);
            tx.commitAllowingStateLoss();
        }
    }

    /** Mode 2: Pass the intent on, then complete with a null result. */
    private void dispatchIntent() {
        EnhancedIntentService handler = (EnhancedIntentService) payload;
        Intent intent = (Intent) data;
        TaskCompletionSource completion = (TaskCompletionSource) target;
        // setResult sits in finally, so the completion source completes even when handleIntent
        // throws, and the exception still propagates afterwards.
        try {
            handler.handleIntent(intent);
        } finally {
            completion.setResult(null);
        }
    }

    /** Mode 3: Run the callable, post its result (null on failure) to the handler. */
    private void postCallableResult() {
        Object result = null;
        try {
            // Any exception from the callable becomes a null result, so the consumer cannot tell a
            // failure from a real null.
            result = ((Callable) payload).call();
        } catch (Exception ignored) {
        }
        Consumer consumer = (Consumer) data;
        ((Handler) target).post(new DispatchRunnable(consumer, result, 26, false));
    }

    /** Other modes: Load the download list and check the free storage before downloading. */
    private void checkDownloadList() {
        Context context = (Context) data;
        DownloadCallback callback = (DownloadCallback) target;
        DownloadScrapAct activity = callback.activity;

        TaskHolder taskHolder = null;
        try {
            // A cached copy in the app's files directory is tried first. Missing or unparsable
            // text leaves taskHolder null.
            String content = ScrapHelper.readFileText(context.getFileStreamPath("downloadAPIData.jsd").getPath());
            if (content != null) {
                taskHolder = new TaskHolder(content);
            }
        } catch (Exception ignored) {
        }
        if (taskHolder == null) {
            try {
                // The data is fetched using payload only when the cache gave nothing. If the fetch
                // fails, stateTaskB is posted when a handler exists, then state 1, and the method
                // returns.
                taskHolder = ScrapHelper.fetchApiData(context, (String) payload);
            } catch (Exception e) {
                e.printStackTrace();
                Handler h = activity.handler;
                if (h != null) {
                    h.post(activity.stateTaskB);
                }
                Handler h2 = activity.handler;
                if (h2 == null) {
                    h2 = new Handler(android.os.Looper.getMainLooper());
                }
                h2.post(new DownloadStateTask(activity, 1));
                return;
            }
        }
        Handler h3;
        if (taskHolder != null) {
            ArrayList<ScrapRecord> list = (ArrayList<ScrapRecord>) taskHolder.slot;
            h3 = activity.handler;
            if (h3 != null) {
                h3.post(activity.stateTaskB);
            }
            if (!list.isEmpty()) {
                // The timestamp in payload plus 1000 ms, one second later, formatted as
                // year/month/day with 24-hour time. A non-numeric value throws
                // NumberFormatException.
                long timestamp = Long.valueOf((String) taskHolder.payload).longValue() + 1000L;
                String dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timestamp));
                long totalSize = 0L;
                for (int i = 0; i < list.size(); i++) {
                    // Adds up the time field of every record as a byte count.
                    totalSize += ((ScrapRecord) list.get(i)).time;
                }
                String path = Environment.getExternalStorageDirectory().getPath();
                StatFs stat = new StatFs(path);
                // Free space on external storage in bytes; both sizes are then cut to whole
                // megabytes. Example: 100 MB required gives a threshold of 120 MB, so exactly 120
                // MB free still counts as a shortage.
                long availableBytes = (long) stat.getBlockSize() * stat.getAvailableBlocks();
                long availableMb = availableBytes / 1024L / 1024L;
                long requiredMb = totalSize / 1024L / 1024L;
                if (availableMb <= (float) requiredMb * 1.2f) {
                    double d = requiredMb;
                    Double.isNaN(d);
                    // The shortage message gets the required size with the same 20% margin, so 100
                    // becomes 120.
                    long shortageMb = (long) (d * 1.2d);
                    if (h3 == null) {
                        h3 = new Handler(android.os.Looper.getMainLooper());
                    }
                    h3.post(new StorageShortageUi(activity, shortageMb));
                } else {
                    if (h3 == null) {
                        h3 = new Handler(android.os.Looper.getMainLooper());
                    }
                    // With enough space, the UI receives the total byte count and the date string.
                    h3.post(new ActivityHolder(activity, totalSize, dateStr));
                }
            } else {
                // An empty list clears the saved download state and posts state 0.
                ScrapHelper.clearDownloadState(activity.getApplicationContext());
                if (h3 == null) {
                    h3 = new Handler(android.os.Looper.getMainLooper());
                }
                h3.post(new DownloadStateTask(activity, 0));
            }
        } else {
            // Reached when the cache held no text and fetchApiData returned null; it is handled
            // like a failed fetch.
            Handler h7 = activity.handler;
            if (h7 != null) {
                h7.post(activity.stateTaskB);
            }
            Handler h8 = activity.handler;
            if (h8 == null) {
                h8 = new Handler(android.os.Looper.getMainLooper());
            }
            h8.post(new DownloadStateTask(activity, 1));
        }
    }

    /**
     * General form: the caller chooses the mode and fills the three roles.
     */
    public MultiTask(Object target, Object payload, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.data = data;
    }

    public MultiTask(Context context, String param, DownloadCallback callback) {
        // Fixes mode 4, so run() takes the download-list branch.
        this.mode = 4;
        this.data = context;
        this.payload = param;
        this.target = callback;
    }

}
