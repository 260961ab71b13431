/*
 * Packs many unrelated deferred jobs into one Runnable. The int kind picks the job in run(), and
 * the two Object slots, data and owner, carry its inputs; their types depend entirely on kind.
 * run() casts the slots and either does the work inline or calls a private helper. The jobs cover
 * the start screen's step-by-step startup, dialogs on the viewer and store screens, Task
 * continuations and listener delivery, IPC binding and request timeouts, scrap downloads, font
 * callbacks and refreshing the store's media index. Some jobs post a second instance to an
 * activity handler: kind 4 posts kind 5, and kind 28 posts kind 27.
 */
package app.clock;

import app.network.RequestHeaders;
import app.ui.ServiceException;

import app.contents.AgreementResponse;
import app.contents.MediaGroupInfo;
import app.contents.MediaWithHeadlinesResponse;
import app.contents.ContentItem;
import app.contents.ContentInfo;
import app.contents.NewsRequest;
import app.contents.ChapterInfo;
import app.contents.MediaGroup;
import app.contents.MediaListResponse;
import app.contents.AgreementTextResponse;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.SpecialEffectsController;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;

import app.ipc.IpcConnection;
import app.upload.IpcRequest;
import app.ipc.IpcTask;

import app.binder.MessengerWrapper;

import com.google.firebase.messaging.FirebaseMessaging;

import app.overlay.SearchKeyListener;
import app.overlay.BookViewerActivity;
import app.overlay.ImageCache;
import app.overlay.ToastNotifyTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import selronix.jp.papers.viewer.ImageViewerAct;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import app.task.ContinuationListener;
import app.task.DirectExecutor;
import com.google.android.gms.tasks.RuntimeExecutionException;
import app.task.ExecutorHolder;
import com.google.android.gms.tasks.OnFailureListener;
import app.task.ListenerEntry;
import app.task.ListenerQueue;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import app.task.TaskImpl;

import app.gallery2.MediaCallback;
import app.gallery2.StoreActionCallbacks;

import app.util.HttpUtils;
import app.util.CommonUtils;

import app.database.ContentFile;
import app.database.ContentCache;
import app.database.AppDatabaseHelper;

import app.api.ApiRequest;

import app.gallelor.ViewerTask;
import app.gallelor.ItemClickHandler;
import app.gallelor.ViewerCallback;
import app.gallelor.ViewerFinishTask;

import app.gallery.ThumbnailGridFragment;
import app.gallery.PageItem;

import app.download.BaseActivity;
import app.download.InfoDialogFragment;

import app.common.FileUtils;
import app.log.EventLogger;
import androidx.core.content.ContextCompat;
import app.notify.NotificationPermission;

import app.activity.ActivityRecreator;
import app.activity.LifecycleCallbacks;

import app.dialog.RetryListener;
import androidx.core.util.Consumer;
import app.settings.AppComponent;
import app.factory.MultiWrapper;

/**
 * Any kind outside 0 to 28 falls to the default branch, which refreshes the store's media index.
 * If a slot's runtime type does not match what its kind casts it to, run() fails with
 * ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Input whose type is set by kind, for example an activity, a ListenerEntry, an IBinder or an
     * IpcRequest. Only run() and the private helpers read it.
     */
    public final Object data;
    /**
     * Selects the branch of run(). It is fixed at construction, so one instance always performs
     * the same job however often it is run.
     */
    public final int kind;
    /**
     * Second input, typed by kind like data. Despite its name it holds values such as a TaskImpl,
     * a Consumer, a message string or an InitStep.
     */
    public final Object owner;

    /**
     * Stores first as data and second as owner. Kind 27, for instance, is built with the activity
     * first and the message second, which matches the casts in showTermsDialog.
     */
    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.data = first;
        this.owner = second;
    }

    /**
     * Reverses the slot order of the three-argument constructor: first becomes owner and second
     * becomes data. The boolean only selects this overload, and its value is never read.
     */
    public DispatchRunnable(Object first, Object second, int kind, boolean ownerFirst) {
        this.kind = kind;
        this.owner = first;
        this.data = second;
    }

    /**
     * Always builds a kind 8 job, with the operation list in owner and the operation in data,
     * matching case 8 of run(). The controller argument is not stored.
     */
    public DispatchRunnable(androidx.fragment.app.SpecialEffectsController controller, ArrayList list, SpecialEffectsController.Operation operation) {
        this.kind = 8;
        this.owner = list;
        this.data = operation;
    }

    /**
     * Kind 10, with owner the IpcConnection and data the IpcRequest. If a request is still pending
     * under that id, it is taken out of the map and failed with ServiceException code 1. The
     * connection is then asked to stop if idle. If the id is no longer in the map, the call does
     * nothing.
     */
    private final void timeoutRequest() {
        IpcConnection connection = (IpcConnection) owner;
        int requestId = ((IpcRequest) data).requestId;
        // Holding the connection's monitor makes the lookup, removal and stop check one step with
        // respect to other code that synchronizes on the same connection, such as case 9 of run().
        synchronized (connection) {
            IpcRequest request = (IpcRequest) connection.pendingRequests.get(requestId);
            if (request != null) {
                connection.pendingRequests.remove(requestId);
                request.fail(new ServiceException(1, "Timed out waiting for response"));
                connection.stopIfIdle();
            }
        }
    }

    /**
     * Kind 12, with owner a MultiWrapper and data the BookViewerActivity whose selectedHit.owner
     * is a ChapterInfo. Downloads the chapter's ref URL into the scrap_data folder under the
     * storage and root paths, named after refName, then records the saved path through the
     * wrapper. On any exception, a file left at the target is removed and a ToastNotifyTask of
     * code 0 is posted to the uiHandler of the wrapper's delegate. That delegate must therefore be
     * a BookViewerActivity.
     */
    private final void saveScrap() {
        MultiWrapper holder = (MultiWrapper) owner;
        BookViewerActivity activity = (BookViewerActivity) data;
        String storagePath = CommonUtils.getStoragePath(activity.getApplicationContext(),
                activity.appComponent.debug);
        String dataDir = activity.appComponent.rootPath;
        String path = storagePath + dataDir + "scrap_data/" + ((ChapterInfo) activity.selectedHit.owner).refName;
        String url = ((ChapterInfo) activity.selectedHit.owner).ref;
        File file = new File(path);
        // The extension comes from the last dot of refName, dot included: "page.jpg" gives ".jpg",
        // "a.b.pdf" gives ".pdf", and a name with no dot falls back to ".abe".
        int lastIndexOf = ((ChapterInfo) activity.selectedHit.owner).refName.lastIndexOf(".");
        int i = 1;
        String extension;
        if (lastIndexOf != -1) {
            extension = "." + ((ChapterInfo) activity.selectedHit.owner).refName.substring(lastIndexOf + 1);
        } else {
            extension = ".abe";
        }
        // an existing file gets a numbered suffix instead of being overwritten
        if (file.exists()) {
            // The loop body runs before the update, so the first suffix tried is _2, not _1. If
            // "page.jpg" exists, i becomes 2 and "page_2.jpg" is tested. If that exists too, i
            // becomes 3 and "page_3.jpg" is tested, and so on until a free name turns up.
            for (; file.exists(); file = new File(path.replace(extension, "_" + String.valueOf(i) + extension))) {
                i++;
            }
            // path is rebuilt with the final i, so it names the same free file that file now
            // points to. String.replace changes every occurrence of the extension text in the
            // whole path, not only the one at the end.
            path = path.replace(extension, "_" + String.valueOf(i) + extension);
        }
        try {
            activity.getApplicationContext();
            // The download writes to path, with the component's platformPath as the third
            // argument. The scrap record is saved only if this call returns without throwing.
            CommonUtils.downloadFile(url, path, activity.appComponent.platformPath);
            holder.saveScrapRecord(path);
        } catch (Exception e) {
            e.printStackTrace();
            // Here file names the same target as path, so this removes whatever the failed attempt
            // left there.
            if (file.exists()) {
                file.delete();
            }
            ((BookViewerActivity) holder.delegate).uiHandler.post(new ToastNotifyTask(holder, 0));
        }
    }

    /**
     * Runs the continuation on the finished source task. An RuntimeExecutionException is unwrapped to its
     * cause when that cause is an Exception. A null returned task counts as a failure. Otherwise
     * the listener is attached to the returned task for success, failure and cancel on the direct
     * executor, so the result task follows it.
     */
    private final void continueWithTask() {
        ContinuationListener listener = (ContinuationListener) data;
        TaskImpl resultTask = listener.resultTask;
        TaskImpl next;
        try {
            // The continuation receives the source task itself, not its result, so it can inspect
            // a failed or canceled source.
            next = (TaskImpl) listener.continuation.then((TaskImpl) owner);
        } catch (RuntimeExecutionException failure) {
            if (failure.getCause() instanceof Exception) {
                resultTask.setException((Exception) failure.getCause());
                return;
            }
            resultTask.setException(failure);
            return;
        } catch (Exception e) {
            resultTask.setException(e);
            return;
        }
        if (next == null) {
            listener.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The returned task is followed through three registrations on the direct executor.
        // Success goes through addOnSuccessListener. Failure and cancel go in as ListenerEntry
        // objects pushed straight onto its queue, each followed by flushListeners(). The same
        // listener object is cast to each listener interface.
        ListenerQueue queue = next.listeners;
        DirectExecutor executor = ExecutorHolder.direct;
        next.addOnSuccessListener(executor, listener);
        queue.add(new ListenerEntry((Executor) executor, (OnFailureListener) listener));
        next.flushListeners();
        queue.add(new ListenerEntry((Executor) executor, (OnCanceledListener) listener));
        next.flushListeners();
    }

    /**
     * Kind 15. data is a ListenerEntry whose primary field serves as the lock and whose secondary
     * field is the listener; owner is the TaskImpl handed to onComplete. Holding the lock
     * serializes the call with any other code synchronized on that same object.
     */
    private final void notifyComplete() {
        synchronized (((ListenerEntry) data).primary) {
            ((OnCompleteListener) ((ListenerEntry) data).secondary).onComplete((TaskImpl) owner);
        }
    }

    /**
     * Kind 16 uses the same entry layout as notifyComplete. It passes the owner task's
     * getException() to an OnFailureListener while holding the entry's primary lock.
     */
    private final void notifyFailure() {
        synchronized (((ListenerEntry) data).primary) {
            ((OnFailureListener) ((ListenerEntry) data).secondary).onFailure(((TaskImpl) owner).getException());
        }
    }

    /**
     * Kind 17 uses the same entry layout. It passes the owner task's getResult() to an
     * OnSuccessListener while holding the entry's primary lock.
     */
    private final void notifySuccess() {
        synchronized (((ListenerEntry) data).primary) {
            ((OnSuccessListener) ((ListenerEntry) data).secondary).onSuccess(((TaskImpl) owner).getResult());
        }
    }

    /**
     * Kind 18. Here the entry's primary field is a SuccessContinuation applied to the source
     * task's result, and the entry itself receives the outcome. A thrown CancellationException
     * becomes onCanceled(). Other exceptions become onFailure(), with a RuntimeExecutionException
     * passing on its cause when that cause is an Exception. A null returned task becomes a
     * NullPointerException failure. A non-null task is then followed for success, failure and
     * cancel, as in continueWithTask.
     */
    private final void continueOnSuccess() {
        ListenerEntry entry = (ListenerEntry) data;
        TaskImpl next;
        try {
            // getResult() is called inside the try, so an exception it throws goes through the
            // same catches as one thrown by the continuation.
            next = (TaskImpl) ((SuccessContinuation) entry.primary).then(((TaskImpl) owner).getResult());
        } catch (RuntimeExecutionException failure) {
            if (failure.getCause() instanceof Exception) {
                entry.onFailure((Exception) failure.getCause());
                return;
            }
            entry.onFailure(failure);
            return;
        } catch (CancellationException e) {
            entry.onCanceled();
            return;
        } catch (Exception e) {
            entry.onFailure(e);
            return;
        }
        if (next == null) {
            entry.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        ListenerQueue queue = next.listeners;
        DirectExecutor executor = ExecutorHolder.direct;
        next.addOnSuccessListener(executor, entry);
        queue.add(new ListenerEntry((Executor) executor, (OnFailureListener) entry));
        next.flushListeners();
        queue.add(new ListenerEntry((Executor) executor, (OnCanceledListener) entry));
        next.flushListeners();
    }

    /**
     * Kind 21: owner is the Application and data is the LifecycleCallbacks object to remove from
     * it.
     */
    private final void unregisterCallbacks() {
        ((Application) owner).unregisterActivityLifecycleCallbacks((LifecycleCallbacks) data);
    }

    /**
     * Kind 22. Stops an activity through the reflective Method objects held by ActivityRecreator;
     * data is the activity token and owner the ActivityThread instance. The variant that takes a
     * reason string is used when it was resolved. Otherwise performStop is called with the same
     * token and false.
     */
    private final void stopActivity() {
        try {
            Method performStopWithReason = ActivityRecreator.performStopWithReason;
            Object token = data;
            Object activityThread = owner;
            if (performStopWithReason != null) {
                performStopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                return;
            }
            ActivityRecreator.performStop.invoke(activityThread, token, Boolean.FALSE);
        } catch (RuntimeException e) {
            // Only a plain RuntimeException whose message starts with "Unable to stop" is
            // rethrown. Its subclasses are dropped, such as the NullPointerException raised when
            // performStop is null. An exception thrown inside the invoked method arrives wrapped
            // in InvocationTargetException, which is not a RuntimeException, so it falls to the
            // next catch.
            if (e.getClass() == RuntimeException.class && e.getMessage() != null
                    && e.getMessage().startsWith("Unable to stop")) {
                throw e;
            }
        } catch (Throwable ignored) {
            // any other failure is ignored
        }
    }

    /**
     * Kind 23: data is the FontCallback, and owner is the Typeface it receives.
     */
    private final void applyTypeface() {
        ((ResourcesCompat.FontCallback) data).onFontRetrieved((Typeface) owner);
    }

    /**
     * Kind 24. data is an ItemClickHandler whose target is a ThumbnailGridFragment inside a
     * BacknumberAct, and owner is a PageItem whose mediaKey, summary and pageNumber give the date,
     * JSON path and version. The fragment's mediaCode is looked up in the component's media list.
     * If found, it is saved as the current media, an outdated cached revision is dropped and the
     * viewer is opened. Nothing happens, not even the progress display, when the component or its
     * media list is null.
     */
    private final void openBacknumber() {
        BacknumberAct act = (BacknumberAct) ((ThumbnailGridFragment) ((ItemClickHandler) data).target).getActivity();
        PageItem item = (PageItem) owner;
        String mediaId = ((ThumbnailGridFragment) ((ItemClickHandler) data).target).mediaCode;
        String date = item.mediaKey;
        String jsonPath = item.summary;
        int version = item.pageNumber;
        AppComponent config = act.appComponent;
        if (config != null && config.mediaList != null) {
            act.showProgress();
            ContentItem found = null;
            // The break leaves only the inner loop, so the outer loop keeps scanning later groups.
            // If the same mediaCode appears in several groups, the match from the last of them is
            // kept.
            for (int i = 0; i < act.appComponent.mediaList.mediaGroups.size(); i++) {
                for (int j = 0; j < ((MediaGroupInfo) act.appComponent.mediaList.mediaGroups.get(i)).items.size(); j++) {
                    if (((ContentItem) ((MediaGroupInfo) act.appComponent.mediaList.mediaGroups.get(i)).items.get(j)).mediaCode
                            .equals(mediaId)) {
                        found = (ContentItem) ((MediaGroupInfo) act.appComponent.mediaList.mediaGroups.get(i)).items.get(j);
                        break;
                    }
                }
            }
            // With no matching item, progress is hidden and an error is shown, and the viewer is
            // not opened.
            if (found == null) {
                act.hideProgress();
                act.showError();
                return;
            }
            // commit() writes the preference synchronously, so the chosen media code is on disk
            // before the viewer is opened.
            act.getSharedPreferences("media", 0).edit().putString("media", found.mediaCode).commit();
            act.hideProgress();
            act.contentDate = date;
            // -1 means no stored revision, and then the cache is left alone. A different stored
            // revision is removed before opening: stored 3 with item version 4 removes revision
            // "3" for this media and date, while stored 4 keeps the cache.
            int savedVersion = ContentCache.getStoredRevision(act.getApplicationContext(), mediaId, date);
            if (savedVersion != -1 && savedVersion != version) {
                ContentCache.removeEntry(act.getApplicationContext(), mediaId, String.valueOf(savedVersion), date);
            }
            // The JSON file name is the last slash-separated segment of jsonPath: "x/y/page.json"
            // gives "page.json", and a path with no slash is used whole. It is placed under
            // contents/<mediaId>/<date>/jdt/ of the internal storage path.
            act.openViewer(mediaId, date, jsonPath,
                    CommonUtils.getStoragePath(act.getApplicationContext(), false) + "selronix_jp_papers_admin/contents/"
                    + mediaId + "/" + date + "/jdt/" + jsonPath.split("/")[jsonPath.split("/").length - 1], 0, "");
        }
    }

    /**
     * Kind 25: owner is a MultiWrapper whose delegate may be a FontCallback. When the delegate is
     * null, the typeface in data is dropped without error.
     */
    private final void applyTypefaceIfSet() {
        MultiWrapper holder = (MultiWrapper) owner;
        Typeface typeface = (Typeface) data;
        ResourcesCompat.FontCallback target = (ResourcesCompat.FontCallback) holder.delegate;
        if (target != null) {
            target.onFontRetrieved(typeface);
        }
    }

    /**
     * Kind 26 hands data to the Consumer in owner exactly as stored, null included.
     */
    private final void deliverValue() {
        ((Consumer) owner).accept(data);
    }

    /**
     * Kind 27, which postTermsDialog posts: data is the StoreAct2 and owner is the terms text. A
     * non-cancelable, one-button dialog is added with a RetryListener of code 4. Nothing is shown
     * if the activity is finishing.
     */
    private final void showTermsDialog() {
        StoreAct2 activity = (StoreAct2) data;
        if (!activity.isFinishing()) {
            activity.getSupportFragmentManager();
            InfoDialogFragment dialog = new InfoDialogFragment();
            dialog.title = "\u5229\u7528\u898f\u7d04";
            dialog.message = (String) owner;
            dialog.setCancelable(false);
            dialog.buttonMode = 1;
            dialog.positiveText = "\u9589\u3058\u308b";
            dialog.callback = new RetryListener(4);
            FragmentManager manager = activity.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where commit() would throw. The dialog may then be lost if that saved
            // state is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Kind 28: data is a StoreActionCallbacks and owner an AgreementTextResponse. Only agreeText
     * is posted, as a kind 27 job, to the activity's handler; with no handler the text is dropped.
     * Kind 27 casts this BaseActivity to StoreAct2, so the activity must be one.
     */
    private final void postTermsDialog() {
        BaseActivity activity = ((StoreActionCallbacks) data).activity;
        String text = ((AgreementTextResponse) owner).agreeText;
        Handler handler = activity.handler;
        if (handler != null) {
            handler.post(new DispatchRunnable(activity, text, 27));
        }
    }

    /**
     * Dispatches on kind. Each case ends in a return, so no case falls through to the next.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    // The value sent as the logging flag in step 3 when logging is enabled.
                    String enabledFlag = "1";
                    TopAct activity = (TopAct) data;
                    // owner is the InitStep to run, chosen by its ordinal from 0 to 10; any higher
                    // ordinal finishes the activity. Most steps end in runNextStep(). Others hand
                    // control to a dialog callback, a background thread, initApp() or
                    // onLoadError().
                    switch (((InitStep) owner).ordinal()) {
                        case 0:
                            {
                                // sd_copy_flag defaults to true, so when the preference is absent
                                // the migration check runs. Each branch below that clears the flag
                                // stops the migration from being tried on later launches.
                                if (!activity.getApplicationContext().getSharedPreferences("app_settings", 0)
                                        .getBoolean("sd_copy_flag", true)) {
                                    activity.runNextStep();
                                    break;
                                }
                                Context applicationContext = activity.getApplicationContext();
                                // hasScraps checks the scrap database (helper mode 2), and
                                // hasContents checks the contents table (mode 0). With neither,
                                // there is nothing to migrate and the flag is cleared for good.
                                boolean hasScraps = new AppDatabaseHelper(applicationContext, 2).getScrapList(2).size() > 0;
                                Context applicationContext1 = activity.getApplicationContext();
                                ContentFile[] infos = AppDatabaseHelper.parseContentsInfo(new AppDatabaseHelper(applicationContext1, 0)
                                        .querySelect("SELECT * FROM tbl_contents_info"));
                                boolean hasContents = infos != null && infos.length > 0;
                                if (!hasScraps && !hasContents) {
                                    activity.getApplicationContext().getSharedPreferences("app_settings", 0).edit()
                                            .putBoolean("sd_copy_flag", false).apply();
                                    activity.runNextStep();
                                    break;
                                }
                                int sdkInt = Build.VERSION.SDK_INT;
                                // On API 23 and up without write permission, having no scraps
                                // abandons the migration and clears the flag, so only scraps lead
                                // to a request for storage access.
                                if (sdkInt >= 23 && ContextCompat.checkSelfPermission(activity,
                                        "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                    if (!hasScraps) {
                                        activity.getApplicationContext().getSharedPreferences("app_settings", 0).edit()
                                                .putBoolean("sd_copy_flag", false).apply();
                                        activity.runNextStep();
                                        break;
                                    }
                                    // shouldShowRequestPermissionRationale returns false both
                                    // before the first request and after the user has asked not to
                                    // be asked again. In that case only a confirm dialog with
                                    // callback code 3 is shown, and sd_copy_flag stays set.
                                    if (ContextCompat.checkSelfPermission(activity,
                                            "android.permission.WRITE_EXTERNAL_STORAGE") != 0
                                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                        activity.showConfirmDialog("\u304a\u77e5\u3089\u305b",
                                                "\u5bfe\u5fdcOS\u30d0\u30fc\u30b8\u30e7\u30f3\u3092\u5909\u66f4\u3057\u305f\u5f71\u97ff\u306b\u3088\u308a\u3001\u3054\u5229\u7528\u3092\u7d9a\u3051\u308b\u306b\u306f\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002\n\u300c\u8a2d\u5b9a\u3059\u308b\u300d\u3092\u30bf\u30c3\u30d7\u3057\u300c\u6a29\u9650\u300d\u306e\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092ON\u306b\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n \u203b\u30b9\u30c8\u30ec\u30fc\u30b8\u306f\u7d19\u9762\u30c7\u30fc\u30bf\u3001\u5207\u308a\u629c\u304d\u30c7\u30fc\u30bf\u3092\u4fdd\u5b58\u3059\u308b\u305f\u3081\u306b\u4f7f\u7528\u3057\u3066\u3044\u307e\u3059\u3002",
                                                "\u8a2d\u5b9a\u3059\u308b", "\u7d42\u4e86\u3059\u308b", new TopActCallback(activity, 3));
                                        break;
                                    }
                                    // Otherwise COPY_EX_STORAGE_FILE_TO_INNER is put back at the
                                    // front of initSteps before the message dialog with callback
                                    // code 4 appears, so that step is queued to run again.
                                    activity.initSteps.add(0, InitStep.COPY_EX_STORAGE_FILE_TO_INNER);
                                    activity.showMessageDialog("\u304a\u77e5\u3089\u305b",
                                            "\u5bfe\u5fdcOS\u30d0\u30fc\u30b8\u30e7\u30f3\u3092\u5909\u66f4\u3057\u305f\u5f71\u97ff\u306b\u3088\u308a\u3001\u3054\u5229\u7528\u3092\u7d9a\u3051\u308b\u306b\u306f\u6b21\u306b\u8868\u793a\u3055\u308c\u308b\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u3067\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u3010\u8a31\u53ef\u3011\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002\n\n \u203b\u30b9\u30c8\u30ec\u30fc\u30b8\u306f\u7d19\u9762\u30c7\u30fc\u30bf\u3001\u5207\u308a\u629c\u304d\u30c7\u30fc\u30bf\u3092\u4fdd\u5b58\u3059\u308b\u305f\u3081\u306b\u4f7f\u7528\u3057\u3066\u3044\u307e\u3059\u3002",
                                            new TopActCallback(activity, 4));
                                    break;
                                }
                                CommonUtils.getStoragePath(activity.getApplicationContext(), true);
                                CommonUtils.getStoragePath(activity.getApplicationContext(), false);
                                // move scrap data from external storage to internal storage
                                Context applicationContext2 = activity.getApplicationContext();
                                // The same folder name under the external root (true) and the
                                // internal root (false). The two strings also serve as the old and
                                // new prefixes in the SQL below.
                                String externalDir = CommonUtils.getStoragePath(applicationContext2, true) + "selronix_jp_papers/";
                                String internalDir = CommonUtils.getStoragePath(applicationContext2, false) + "selronix_jp_papers/";
                                boolean scrapsMoved;
                                try {
                                    CommonUtils.copyDirectory(new File(externalDir), new File(internalDir));
                                    scrapsMoved = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    scrapsMoved = false;
                                }
                                if (scrapsMoved) {
                                    AppDatabaseHelper helper = new AppDatabaseHelper(applicationContext2, 2);
                                    helper.reopen();
                                    // The REPLACE calls swap the external prefix for the internal
                                    // one inside the stored image and thumbnail paths.
                                    // executeSql's result decides whether the migration goes on.
                                    scrapsMoved = helper.executeSql("UPDATE tbl_scrap_data SET pt_scrap_image = REPLACE(pt_scrap_image, '"
                                            + externalDir + "' , '" + internalDir
                                            + "'),  pt_scrap_thumb_image = REPLACE(pt_scrap_thumb_image, '" + externalDir
                                            + "' , '" + internalDir + "');");
                                    helper.reopen();
                                }
                                // A failed scrap copy or update goes straight to the next step
                                // without clearing sd_copy_flag, so the whole migration is tried
                                // again on a later launch.
                                if (!scrapsMoved) {
                                    activity.runNextStep();
                                    break;
                                }
                                // move contents data the same way
                                Context applicationContext3 = activity.getApplicationContext();
                                // Contents sit in a second folder and are moved with the same
                                // copy-then-rewrite pattern, this time against the contents
                                // database (helper mode 0).
                                String externalRoot = CommonUtils.getStoragePath(applicationContext3, true) + "selronix_jp_papers_admin/";
                                String internalRoot = CommonUtils.getStoragePath(applicationContext3, false) + "selronix_jp_papers_admin/";
                                boolean contentsCopied;
                                try {
                                    CommonUtils.copyDirectory(new File(externalRoot), new File(internalRoot));
                                    contentsCopied = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    contentsCopied = false;
                                }
                                if (contentsCopied) {
                                    AppDatabaseHelper helper = new AppDatabaseHelper(applicationContext3, 0);
                                    String[][] rowsBefore = helper.querySelect("SELECT * FROM tbl_contents_info");
                                    // the rows are walked, but nothing is done with the cells
                                    for (int row = 0; row < rowsBefore.length; row++) {
                                        int column = 0;
                                        while (true) {
                                            String[] cells = rowsBefore[row];
                                            if (column >= cells.length) {
                                                break;
                                            }
                                            String cell = cells[column];
                                            column++;
                                        }
                                    }
                                    // pt_contents_dir and pt_contents_json_file get the same
                                    // prefix swap as the scrap image paths.
                                    helper.executeSql("UPDATE tbl_contents_info SET pt_contents_dir = REPLACE(pt_contents_dir, '"
                                            + externalRoot + "' , '" + internalRoot
                                            + "'),  pt_contents_json_file = REPLACE(pt_contents_json_file, '" + externalRoot
                                            + "' , '" + internalRoot + "');");
                                    String[][] rowsAfter = helper.querySelect("SELECT * FROM tbl_contents_info");
                                    for (int row = 0; row < rowsAfter.length; row++) {
                                        int column = 0;
                                        while (true) {
                                            String[] cells = rowsAfter[row];
                                            if (column >= cells.length) {
                                                break;
                                            }
                                            String cell = cells[column];
                                            column++;
                                        }
                                    }
                                }
                                // The flag is cleared whatever the contents copy gave, so a failed
                                // copy is not retried on a later launch.
                                activity.getApplicationContext().getSharedPreferences("app_settings", 0).edit()
                                        .putBoolean("sd_copy_flag", false).apply();
                                activity.runNextStep();
                                break;
                            }
                        case 1:
                            {
                                // This step's flags live in the "setting" file. Each is written
                                // with commit(), so it is on disk before the next step runs.
                                SharedPreferences settings = activity.getSharedPreferences("setting", 0);
                                // is_first_boot defaults to true, so the scrap folder is created
                                // only on the run where the flag is still unset.
                                if (settings.getBoolean("is_first_boot", true)) {
                                    CommonUtils.makeDirs(CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                            + "selronix_jp_papers/");
                                    settings.edit().putBoolean("is_first_boot", false).commit();
                                }
                                // esuite defaults to false, so EventLogger.init() runs until this
                                // flag is committed, which normally means once per install.
                                if (!settings.getBoolean("esuite", false)) {
                                    EventLogger.init(activity.getApplicationContext());
                                    settings.edit().putBoolean("esuite", true).commit();
                                }
                                // When getUniqueKey returns an empty string, a fresh random UUID
                                // is stored as unique_key in the "security" preferences.
                                if (CommonUtils.getUniqueKey(activity.getApplicationContext()).equals("")) {
                                    Context applicationContext = activity.getApplicationContext();
                                    activity.getApplicationContext();
                                    String uniqueKey = UUID.randomUUID().toString();
                                    applicationContext.getSharedPreferences("security", 0).edit()
                                            .putString("unique_key", uniqueKey).commit();
                                }
                                // The tmp folder is made on every launch. Step 6 saves the
                                // downloaded agreement text into it.
                                CommonUtils.makeDirs(CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                        + "selronix_jp_papers/tmp/");
                                activity.runNextStep();
                                break;
                            }
                        case 2:
                            // This step does not call runNextStep(); continuing startup is left to
                            // initApp().
                            activity.initApp();
                            break;
                        case 3:
                            {
                                String topDataUrl = activity.appComponent.settings.startUrl;
                                // The saved file name is the last segment of startUrl:
                                // "a/b/top.json" gives "top.json".
                                String fileName = topDataUrl.substring(topDataUrl.lastIndexOf("/") + 1, topDataUrl.length());
                                // loging_enabled defaults to true. Only an explicit false sends
                                // "0"; otherwise enabledFlag's "1" is sent.
                                String loggingFlag = !PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getBoolean("loging_enabled", true) ? "0" : enabledFlag;
                                Context applicationContext = activity.getApplicationContext();
                                String savePath = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                        + "selronix_jp_papers_admin/contents/top_data/" + fileName;
                                String decoded = CommonUtils.shiftCharsBack("jflobTovcnjiT");
                                // The response is stored in appConfig and tested in one
                                // expression. A null response calls onLoadError(), and startup
                                // stops here instead of advancing.
                                if ((activity.appConfig = (AgreementResponse) new ApiRequest(applicationContext, topDataUrl, savePath,
                                        decoded, loggingFlag, 10).load()) == null) {
                                    activity.onLoadError();
                                    break;
                                }
                                activity.runNextStep();
                                break;
                            }
                        case 4:
                            {
                                AgreementResponse appInfo = activity.appConfig;
                                if (appInfo == null) {
                                    activity.onLoadError();
                                    break;
                                }
                                String message = appInfo.appMsgText;
                                String updateType = appInfo.appMsgType;
                                String marketUrl = appInfo.appMsgUrl;
                                // The update notice needs all three of message, type and market
                                // URL to be non-empty. Any empty or null one skips to the next
                                // step.
                                if (message != null && !message.equals("")) {
                                    if (updateType != null && !updateType.equals("")) {
                                        if (marketUrl != null && !marketUrl.equals("")) {
                                            // Type "1" uses callback code 1, and any other
                                            // non-empty type uses code 2. The two dialogs differ
                                            // only in the negative button label.
                                            if (updateType.equals("1")) {
                                                activity.showConfirmDialog("\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u306e\u304a\u77e5\u3089\u305b",
                                                        activity.appConfig.appMsgText, "\u30de\u30fc\u30b1\u30c3\u30c8\u3078",
                                                        "\u30a2\u30d7\u30ea\u7d42\u4e86", new TopActCallback(activity, 1));
                                                break;
                                            }
                                            activity.showConfirmDialog("\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u306e\u304a\u77e5\u3089\u305b",
                                                    activity.appConfig.appMsgText, "\u30de\u30fc\u30b1\u30c3\u30c8\u3078", "\u5f8c\u3067",
                                                    new TopActCallback(activity, 2));
                                            break;
                                        }
                                        activity.runNextStep();
                                        break;
                                    }
                                    activity.runNextStep();
                                    break;
                                }
                                activity.runNextStep();
                                break;
                            }
                        case 5:
                            {
                                Context applicationContext = activity.getApplicationContext();
                                String agreementVersion = activity.appConfig.agreeVersion;
                                SharedPreferences agreement = applicationContext.getSharedPreferences("agreement", 0);
                                boolean hasAgreed = agreement.getBoolean("has_agreed", false);
                                String agreedVersion = agreement.getString("agreement_version", "");
                                // Agreement is not needed only if the user agreed before, a
                                // version was stored, and the server version is not greater by
                                // String.compareTo. The comparison is lexicographic: stored "2"
                                // with server "3" makes needsAgreement true, while stored "9" with
                                // server "10" makes it false, because "10" sorts before "9".
                                if (hasAgreed && !agreedVersion.equals("") && agreementVersion.compareTo(agreedVersion) <= 0) {
                                    activity.needsAgreement = false;
                                } else {
                                    activity.needsAgreement = true;
                                }
                                activity.runNextStep();
                                break;
                            }
                        case 6:
                            // When agreement is needed, a ViewerTask fetches the terms file into
                            // the tmp folder on a new thread. Advancing is then left to its
                            // callback with code 5.
                            if (activity.needsAgreement) {
                                String agreementUrl = activity.appComponent.settings.agreeTextUrl;
                                String fileName = agreementUrl.substring(agreementUrl.lastIndexOf("/") + 1, agreementUrl.length());
                                Context applicationContext = activity.getApplicationContext();
                                String savePath = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                        + "selronix_jp_papers/tmp/" + fileName;
                                TopActCallback callback = new TopActCallback(activity, 5);
                                ViewerTask task = new ViewerTask(applicationContext, agreementUrl, savePath, callback);
                                new Thread(task).start();
                                break;
                            }
                            activity.runNextStep();
                            break;
                        case 7:
                            {
                                // DeferredAction runs on its own thread while startup moves on at
                                // once; nothing here waits for it.
                                DeferredAction task = new DeferredAction(0, activity);
                                new Thread(task).start();
                                activity.runNextStep();
                                break;
                            }
                        case 8:
                            // A notice is shown only when its text is non-empty and its id differs
                            // from the one stored under lase_osirase_id. The id is committed
                            // before the dialog opens, so the same id is not shown again on a
                            // later launch.
                            if (!activity.appConfig.infoMsgText.equals("")) {
                                SharedPreferences settings = activity.getSharedPreferences("setting", 0);
                                if (!settings.getString("lase_osirase_id", "").equals(activity.appConfig.infoMsgId)) {
                                    settings.edit().putString("lase_osirase_id", activity.appConfig.infoMsgId).commit();
                                    activity.showMessageDialog("\u304a\u77e5\u3089\u305b", activity.appConfig.infoMsgText,
                                            new TopActCallback(activity, 0));
                                    break;
                                }
                                activity.runNextStep();
                                break;
                            }
                            activity.runNextStep();
                            break;
                        case 9:
                            {
                                // Notification permission is requested only on API 33 and up, when
                                // it is not granted and NotificationPermission reports it was not
                                // asked before.
                                if (Build.VERSION.SDK_INT >= 33
                                        && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0
                                        && !NotificationPermission.wasAsked(activity)) {
                                    // launch the notification permission request
                                    ActivityResultLauncher launcher = activity.permissionLauncher;
                                    ActivityResultRegistry registry = activity.getActivityResultRegistry();
                                    // The registry's launched keys, the launcher's key and the
                                    // request code registered for it are private to androidx:
                                    // launcher.launch() records the key as launched and picks that
                                    // request code, so each request below is made through it.
                                    // ResultCallback receives the answer and goes on with the next
                                    // step.
                                    FragmentActivity host = activity;
                                    ActivityResultContract.SynchronousResult immediate;
                                    if (ContextCompat.checkSelfPermission(host, "android.permission.POST_NOTIFICATIONS") == 0) {
                                        immediate = new ActivityResultContract.SynchronousResult(Boolean.TRUE);
                                    } else {
                                        immediate = null;
                                    }
                                    if (immediate != null) {
                                        // launch() posts a synchronous result to the main looper
                                        // through the registry itself.
                                        launcher.launch("android.permission.POST_NOTIFICATIONS");
                                        break;
                                    }
                                    // The intent below is built the way the permission contract
                                    // builds one. Its action was just set to REQUEST_PERMISSIONS,
                                    // so the first action check matches and the launcher is called
                                    // with the first requested permission.
                                    String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
                                    Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                                            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
                                    if (intent.getExtras() != null && intent.getExtras().getClassLoader() == null) {
                                        intent.setExtrasClassLoader(host.getClassLoader());
                                    }
                                    Bundle options;
                                    if (intent.hasExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE")) {
                                        options = intent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                                        intent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                                    } else {
                                        options = null;
                                    }
                                    if ("androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
                                            .equals(intent.getAction())) {
                                        String[] requested = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                                        // A missing permission array becomes an empty one; the
                                        // registry requests them under the launcher's code.
                                        launcher.launch((requested == null ? new String[0] : requested)[0]);
                                        break;
                                    }
                                    if ("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST"
                                            .equals(intent.getAction())) {
                                        IntentSenderRequest request = (IntentSenderRequest) intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
                                        // This launcher's contract only builds permission
                                        // requests, so its own launch() stands for the sender's.
                                        launcher.launch(permissions[0]);
                                        break;
                                    }
                                    launcher.launch(permissions[0]);
                                    break;
                                }
                                // Below API 33, already granted, or already asked: no request is
                                // made and startup continues.
                                activity.runNextStep();
                                break;
                            }
                        case 10:
                            // When the activity is stopped, nothing happens here, not even
                            // finish().
                            if (!activity.stopped) {
                                Context applicationContext = activity.getApplicationContext();
                                Intent intent = new Intent(applicationContext, StoreAct2.class);
                                Intent launchIntent = activity.getIntent();
                                // A VIEW intent with data forwards its URI string as urlscheme and
                                // logs it with the stored server_time (default 0) and false. Any
                                // other case sends an empty urlscheme.
                                if ("android.intent.action.VIEW".equals(launchIntent.getAction())) {
                                    Uri uri = launchIntent.getData();
                                    if (uri != null) {
                                        intent.putExtra("urlscheme", uri.toString());
                                        EventLogger.logUrlScheme(activity.getApplicationContext(),
                                                activity.getApplicationContext().getSharedPreferences("util_setting", 0)
                                                .getLong("server_time", 0L), uri.toString(), false);
                                    } else {
                                        intent.putExtra("urlscheme", "");
                                    }
                                } else {
                                    intent.putExtra("urlscheme", "");
                                }
                                String pushUrlScheme = launchIntent.getStringExtra("push_url_scheme");
                                // A push URL scheme is acted on only when its timestamp differs
                                // from the one saved in the default preferences, and that
                                // timestamp is then saved, so one push is handled once. An empty
                                // entry is always logged, and the scheme itself only when
                                // non-empty. The push scheme replaces any urlscheme set above.
                                if (pushUrlScheme != null) {
                                    long timestamp = launchIntent.getLongExtra("push_url_scheme_timestamp", 0L);
                                    SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
                                    if (defaults.getLong("push_url_scheme_timestamp", 0L) != timestamp) {
                                        EventLogger.logUrlScheme(activity.getApplicationContext(),
                                                activity.getApplicationContext().getSharedPreferences("util_setting", 0)
                                                .getLong("server_time", 0L), "", true);
                                        if (!pushUrlScheme.equals("")) {
                                            EventLogger.logUrlScheme(activity.getApplicationContext(),
                                                    activity.getApplicationContext().getSharedPreferences("util_setting", 0)
                                                    .getLong("server_time", 0L), pushUrlScheme, true);
                                        }
                                        intent.putExtra("urlscheme", pushUrlScheme);
                                        defaults.edit().putLong("push_url_scheme_timestamp", timestamp).commit();
                                    }
                                }
                                intent.setFlags(335544320);
                                // keep the start screen visible for at least two seconds
                                long elapsed = System.currentTimeMillis() - activity.startTime;
                                if (elapsed < 2000L) {
                                    try {
                                        Thread.sleep(2000L - elapsed);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // StoreAct2 is started before this activity finishes, once the
                                // minimum display time above has passed.
                                activity.startActivity(intent);
                                activity.finish();
                            }
                            break;
                        default:
                            // Ordinals beyond 10 end startup by finishing the activity.
                            activity.finish();
                            break;
                    }
                    return;
                }
            case 1:
                {
                    // Kind 1: data is a TopActCallback and owner an AgreementTextResponse. The
                    // text and version go to a MultiTask of code 0 posted on the activity's
                    // handler; a null handler drops them.
                    BaseActivity activity = ((TopActCallback) data).activity;
                    AgreementTextResponse result = (AgreementTextResponse) owner;
                    String text = result.agreeText;
                    String title = result.agreeVersion;
                    Handler handler = activity.handler;
                    if (handler != null) {
                        handler.post(new MultiTask(activity, text, title, 0));
                    }
                    return;
                }
            case 2:
                {
                    // Kind 2: a non-cancelable, two-button dialog on the image viewer whose
                    // callback is the ViewerCallback in owner. It is skipped when the activity is
                    // finishing.
                    ImageViewerAct activity = (ImageViewerAct) data;
                    if (!activity.isFinishing()) {
                        InfoDialogFragment dialog = new InfoDialogFragment();
                        dialog.title = "\u30ed\u30b0\u30a2\u30a6\u30c8";
                        dialog.message = "\u30ed\u30b0\u30a2\u30a6\u30c8\u3057\u307e\u3059\u304b\uff1f";
                        dialog.setCancelable(false);
                        dialog.buttonMode = 2;
                        dialog.negativeText = "\u30ad\u30e3\u30f3\u30bb\u30eb";
                        dialog.positiveText = "\u30ed\u30b0\u30a2\u30a6\u30c8";
                        dialog.callback = (ViewerCallback) owner;
                        FragmentManager manager = activity.getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(dialog, null);
                        transaction.commitAllowingStateLoss();
                    }
                    return;
                }
            case 3:
                {
                    // Kind 3 is like kind 2, but the message is rendered as HTML, the buttons are
                    // the dialog's defaults, and owner supplies a ViewerFinishTask as the
                    // callback.
                    ImageViewerAct activity = (ImageViewerAct) data;
                    if (!activity.isFinishing()) {
                        activity.getSupportFragmentManager();
                        InfoDialogFragment dialog = new InfoDialogFragment();
                        dialog.title = " ";
                        dialog.message = "\u8cfc\u8aad\u7533\u3057\u8fbc\u307f\u304c\u5fc5\u8981\u3067\u3059\u3002<br/>\u304a\u7533\u3057\u8fbc\u307f\u306f<a href=\"http://paper.example/info/\">\u3053\u3061\u3089</a>\u304b\u3089\u3002";
                        dialog.useHtml = true;
                        dialog.setCancelable(false);
                        dialog.setDefaultButtons();
                        dialog.callback = (ViewerFinishTask) owner;
                        FragmentManager manager = activity.getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(dialog, null);
                        transaction.commitAllowingStateLoss();
                    }
                    return;
                }
            case 4:
                {
                    // Kind 4 mirrors kind 28 for the image viewer: only agreeText is passed on,
                    // posted as kind 5 with the viewer as data and the text as owner.
                    ImageViewerAct activity = ((ViewerCallback) data).viewer;
                    String text = ((AgreementTextResponse) owner).agreeText;
                    Handler handler = activity.handler;
                    if (handler != null) {
                        handler.post(new DispatchRunnable(activity, text, 5));
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5 is the image viewer's terms dialog, built like kind 27 but with a
                    // RetryListener of code 2 instead of 4.
                    ImageViewerAct activity = (ImageViewerAct) data;
                    if (!activity.isFinishing()) {
                        FragmentManager manager = activity.getSupportFragmentManager();
                        InfoDialogFragment dialog = new InfoDialogFragment();
                        dialog.title = "\u5229\u7528\u898f\u7d04";
                        dialog.message = (String) owner;
                        dialog.setCancelable(false);
                        dialog.buttonMode = 1;
                        dialog.positiveText = "\u9589\u3058\u308b";
                        dialog.callback = new RetryListener(2);
                        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(dialog, null);
                        transaction.commitAllowingStateLoss();
                    }
                    return;
                }
            case 6:
                {
                    // Kind 6 fetches the messaging token by blocking on Tasks.await, which throws
                    // IllegalStateException on the main thread, so this job needs a background
                    // thread. Any exception, that one included, is set on the completion source in
                    // place of the token.
                    FirebaseMessaging messaging = (FirebaseMessaging) owner;
                    TaskCompletionSource completion = (TaskCompletionSource) data;
                    try {
                        completion.setResult(Tasks.await(messaging.getToken()));
                    } catch (Exception e) {
                        completion.getTask();
                        completion.setException(e);
                    }
                    return;
                }
            case 7:
                {
                    // Kind 7: data is a RequestHeaders holding the AppComponent and a Context, and
                    // owner is the ContentInfo to request. The request goes to contentDlUrl with
                    // the content's mediaCode, displayDate, version and contentId, and "1" as an
                    // argument. It saves under tmp/ of the internal storage path.
                    RequestHeaders job = (RequestHeaders) data;
                    String url = ((AppComponent) job.component).settings.contentDlUrl;
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    Context context = (Context) job.context;
                    String storagePath = CommonUtils.getStoragePath((Context) job.context, false);
                    String savePath = storagePath + "tmp/" + fileName;
                    // The key handed to the request is the component's cipherKey after
                    // shiftCharsBack.
                    String decoded = CommonUtils.shiftCharsBack(((AppComponent) job.component).cipherKey);
                    String downloadAuth = ((AppComponent) job.component).platformPath;
                    ContentInfo request = (ContentInfo) owner;
                    String code = request.mediaCode;
                    String date = request.displayDate;
                    String page = request.version;
                    String name = request.contentId;
                    new ApiRequest(context, url, savePath, decoded, downloadAuth, "1", code, date, page, name).load();
                    return;
                }
            case 8:
                {
                    // Kind 8 handles the operation only while it is still in the list. Removing it
                    // first means a second run, or a run after it has left the list, does nothing.
                    // The operation's final state is then applied to its fragment's view.
                    ArrayList operations = (ArrayList) owner;
                    SpecialEffectsController.Operation operation = (SpecialEffectsController.Operation) data;
                    if (operations.contains(operation)) {
                        operations.remove(operation);
                        View view = operation.getFragment().getView();
                        operation.getFinalState().applyState(view);
                    }
                    return;
                }
            case 9:
                {
                    // Kind 9: owner is the IpcConnection and data the service binder. A null
                    // binder, or a RemoteException while wrapping it, fails the connection.
                    // Otherwise the messenger is set before state becomes 2 and an IpcTask of code
                    // 1 is queued on the client's executor, so that task sees the messenger
                    // already assigned. All of this runs under the connection's monitor.
                    IpcConnection connection = (IpcConnection) owner;
                    IBinder binder = (IBinder) data;
                    synchronized (connection) {
                        if (binder == null) {
                            connection.fail("Null service connection");
                        } else {
                            try {
                                connection.messenger = new MessengerWrapper(binder);
                            } catch (RemoteException e) {
                                connection.fail(e.getMessage());
                                return;
                            }
                            connection.state = 2;
                            ((ScheduledExecutorService) connection.client.executor).execute(new IpcTask(connection, 1));
                        }
                    }
                    return;
                }
            case 10:
                timeoutRequest();
                return;
            case 11:
                {
                    BookViewerActivity activity = (BookViewerActivity) data;
                    // One dialog per activity is created lazily and reused. It cannot be canceled,
                    // and back presses go to SearchKeyListener. Later calls only change the message
                    // and show it again.
                    if (activity.progressDialog == null) {
                        (activity.progressDialog = new ProgressDialog(activity)).setIndeterminate(false);
                        // Style 0 is ProgressDialog.STYLE_SPINNER.
                        activity.progressDialog.setProgressStyle(0);
                        activity.progressDialog.setCancelable(false);
                        activity.progressDialog.setOnKeyListener(new SearchKeyListener());
                    }
                    activity.progressDialog.setMessage((String) owner);
                    activity.progressDialog.show();
                    return;
                }
            case 12:
                saveScrap();
                return;
            case 13:
                // A canceled source cancels the result task without running the continuation.
                // Otherwise the continuation's value or exception is copied to the result task,
                // with RuntimeExecutionException unwrapped as in continueWithTask.
                if (((TaskImpl) owner).canceled) {
                    ((ContinuationListener) data).resultTask.setCanceled();
                } else {
                    Object result;
                    try {
                        result = ((ContinuationListener) data).continuation.then((TaskImpl) owner);
                    } catch (RuntimeExecutionException failure) {
                        if (failure.getCause() instanceof Exception) {
                            ((ContinuationListener) data).resultTask.setException((Exception) failure.getCause());
                            return;
                        }
                        ((ContinuationListener) data).resultTask.setException(failure);
                        return;
                    } catch (Exception e) {
                        ((ContinuationListener) data).resultTask.setException(e);
                        return;
                    }
                    ((ContinuationListener) data).resultTask.setResult(result);
                }
                return;
            case 14:
                continueWithTask();
                return;
            case 15:
                notifyComplete();
                return;
            case 16:
                notifyFailure();
                return;
            case 17:
                notifySuccess();
                return;
            case 18:
                continueOnSuccess();
                return;
            case 19:
                {
                    // Kind 19 runs the Callable in data and completes the owner task with its
                    // value or its Exception. Only Exception is caught, so an Error propagates and
                    // leaves the task incomplete.
                    TaskImpl task = (TaskImpl) owner;
                    try {
                        task.setResult(((Callable) data).call());
                    } catch (Exception e) {
                        task.setException(e);
                    }
                    return;
                }
            case 20:
                ((LifecycleCallbacks) owner).target = data;
                return;
            case 21:
                unregisterCallbacks();
                return;
            case 22:
                stopActivity();
                return;
            case 23:
                applyTypeface();
                return;
            case 24:
                openBacknumber();
                return;
            case 25:
                applyTypefaceIfSet();
                return;
            case 26:
                deliverValue();
                return;
            case 27:
                showTermsDialog();
                return;
            case 28:
                postTermsDialog();
                return;
            default:
                {
                    // Any kind not handled above refreshes the store's media index; owner is the
                    // MediaCallback told of the outcome and data is the StoreAct2. Offline, only
                    // onLoadFailed() is called. Online, progress is shown, the main index is
                    // fetched and compared with the held one, and then each subMedia item's
                    // section index is fetched. With a missing component or settings, the activity
                    // finishes while progress is still shown and the callback is not called.
                    MediaCallback listener = (MediaCallback) owner;
                    StoreAct2 activity = (StoreAct2) data;
                    boolean indexUpdated = false;
                    if (!HttpUtils.isNetworkConnected(activity.getApplicationContext())) {
                        listener.onLoadFailed();
                    } else {
                        activity.showProgress();
                        AppComponent config = activity.appComponent;
                        if (config == null || config.settings == null) {
                            activity.finish();
                            return;
                        }
                        String indexUrl = activity.appComponent.settings.mediaUrl;
                        // The file name is the last path segment of mediaUrl, and the file is
                        // saved under contents/top_data/ of internal storage.
                        String fileName = indexUrl.substring(indexUrl.lastIndexOf("/") + 1, indexUrl.length());
                        Context applicationContext = activity.getApplicationContext();
                        String savePath = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                + "selronix_jp_papers_admin/contents/top_data/" + fileName;
                        String decoded = CommonUtils.shiftCharsBack("jflobTovcnjiT");
                        String thumbDir = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                + "selronix_jp_papers_admin/contents/top_thumb/";
                        String contentsDir = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                + "selronix_jp_papers_admin/contents/";
                        MediaWithHeadlinesResponse index = (MediaWithHeadlinesResponse) new NewsRequest(applicationContext, indexUrl, savePath,
                                decoded, thumbDir, contentsDir).load();
                        if (index != null) {
                            MediaWithHeadlinesResponse current = activity.contentList;
                            boolean unchanged = false;
                            // The index counts as unchanged only if a previous one exists with the
                            // same serverTime and group count, each group has the same item count,
                            // and every item matches position by position on mediaCode,
                            // contentDate and contentVersion. The same items in a new order count
                            // as a change.
                            if (current != null && current.serverTime == index.serverTime
                                    && current.mediaGroups.size() == index.mediaGroups.size()) {
                                unchanged = true;
                                compare:
                                for (int i1 = 0; i1 < activity.contentList.mediaGroups.size(); i1++) {
                                    if (((MediaGroupInfo) activity.contentList.mediaGroups.get(i1)).items.size()
                                            != ((MediaGroupInfo) index.mediaGroups.get(i1)).items.size()) {
                                        unchanged = false;
                                        break compare;
                                    }
                                    for (int i2 = 0; i2 < ((MediaGroupInfo) activity.contentList.mediaGroups.get(i1)).items.size(); i2++) {
                                        ContentItem oldItem = (ContentItem) ((MediaGroupInfo) activity.contentList.mediaGroups.get(i1)).items.get(i2);
                                        ContentItem newItem = (ContentItem) ((MediaGroupInfo) index.mediaGroups.get(i1)).items.get(i2);
                                        if (!oldItem.mediaCode.equals(newItem.mediaCode) || (!oldItem.contentDate.equals(newItem.contentDate)
                                                || !oldItem.contentVersion.equals(newItem.contentVersion))) {
                                            unchanged = false;
                                            break compare;
                                        }
                                    }
                                }
                            }
                            // indexChanged is raised only here and lowered only after the cleanup
                            // below. A change flagged before this run therefore still triggers the
                            // cleanup even when the new index is unchanged.
                            if (!unchanged) {
                                activity.indexChanged = true;
                            }
                            // The new index replaces the held one even when unchanged. The
                            // component's mediaList points to the same object, which
                            // openBacknumber searches.
                            activity.contentList = index;
                            activity.appComponent.mediaList = index;
                            if (activity.indexChanged) {
                                // drop thumbnails older than seven days
                                String thumbPath = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                        + "selronix_jp_papers_admin/contents/top_thumb/";
                                File thumbs = new File(thumbPath);
                                if (thumbs.exists() && thumbs.isDirectory()) {
                                    for (String name : thumbs.list()) {
                                        String path = thumbs.getPath() + "/" + name;
                                        File thumb = new File(path);
                                        // Only files are checked by last-modified time; subfolders
                                        // are never deleted.
                                        if (!thumb.isDirectory()
                                                && thumb.lastModified() + 604800000L < System.currentTimeMillis()) {
                                            thumb.delete();
                                        }
                                    }
                                }
                                ImageCache.clearCache();
                                MediaWithHeadlinesResponse latest = activity.contentList;
                                activity.getApplicationContext();
                                ArrayList<String> thumbPaths = new ArrayList<>();
                                // Every item's localImagePath is collected, and a missing image is
                                // downloaded from imageUrl with an empty third argument. A failed
                                // download is printed and the loop goes on, so one bad image does
                                // not stop the refresh.
                                for (int i1 = 0; i1 < latest.mediaGroups.size(); i1++) {
                                    for (int i2 = 0; i2 < ((MediaGroupInfo) latest.mediaGroups.get(i1)).items.size(); i2++) {
                                        ContentItem item = (ContentItem) ((MediaGroupInfo) latest.mediaGroups.get(i1)).items.get(i2);
                                        thumbPaths.add(item.localImagePath);
                                        String path = item.localImagePath;
                                        if (!new File(path).exists()) {
                                            try {
                                                CommonUtils.downloadFile(item.imageUrl, item.localImagePath, "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // remove ".abe" files no longer listed in the index
                                if (thumbPaths.size() > 0) {
                                    // The directory comes from the first listed path, so only the
                                    // folder holding that first image is cleaned. A file there is
                                    // deleted when its extension after the last dot is exactly
                                    // "abe" and parent path + "/" + name is not in the list.
                                    // "dir/old.abe" goes, "dir/new.abe" stays if listed, and
                                    // "dir/a.jpg" is never touched. The match is by exact string,
                                    // so listed paths must be spelled the same way.
                                    String firstPath = thumbPaths.get(0);
                                    File parentFile = new File(firstPath).getParentFile();
                                    if (parentFile.isDirectory()) {
                                        for (String name : parentFile.list()) {
                                            String path = parentFile.getPath() + "/" + name;
                                            int lastIndexOf = name.lastIndexOf(".");
                                            if (lastIndexOf != -1) {
                                                lastIndexOf++;
                                                if (name.substring(lastIndexOf).equals("abe") && !thumbPaths.contains(path)) {
                                                    new File(path).delete();
                                                }
                                            }
                                        }
                                    }
                                }
                                activity.indexChanged = false;
                            }
                            // indexUpdated is set whenever the fetch returns an index, changed or
                            // not.
                            indexUpdated = true;
                        }
                        boolean sectionsUpdated;
                        // Sections are fetched only when an index is held. If this fetch failed,
                        // that may be an index kept from an earlier refresh.
                        if (activity.contentList == null) {
                            sectionsUpdated = false;
                        } else {
                            String sectionUrl = activity.appComponent.settings.subMediaUrl;
                            String sectionFile = sectionUrl.substring(sectionUrl.lastIndexOf("/") + 1, sectionUrl.length());
                            sectionsUpdated = false;
                            for (int i2 = 0; i2 < activity.contentList.mediaGroups.size(); i2++) {
                                for (int i3 = 0; i3 < ((MediaGroupInfo) activity.contentList.mediaGroups.get(i2)).items.size(); i3++) {
                                    // Only items flagged subMedia have a section index. It is
                                    // fetched from subMediaUrl into top_data/<mediaCode>/, with
                                    // the item's mediaCode passed as an extra argument; a null
                                    // result skips the item.
                                    if (((ContentItem) ((MediaGroupInfo) activity.contentList.mediaGroups.get(i2)).items.get(i3)).subMedia) {
                                        String mediaId = ((ContentItem) ((MediaGroupInfo) activity.contentList.mediaGroups.get(i2)).items.get(i3)).mediaCode;
                                        Context applicationContext1 = activity.getApplicationContext();
                                        String sectionPath = FileUtils.concat(new StringBuilder()
                                                .append(CommonUtils.getStoragePath(activity.getApplicationContext(), false))
                                                .append("selronix_jp_papers_admin/contents/top_data/").append(mediaId), "/",
                                                sectionFile);
                                        String sectionDecoded = CommonUtils.shiftCharsBack("jflobTovcnjiT");
                                        String sectionThumbDir = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                                + "selronix_jp_papers_admin/contents/top_thumb/";
                                        String sectionContentsDir = CommonUtils.getStoragePath(activity.getApplicationContext(), false)
                                                + "selronix_jp_papers_admin/contents/";
                                        String requestedId = ((ContentItem) ((MediaGroupInfo) activity.contentList.mediaGroups.get(i2)).items.get(i3)).mediaCode;
                                        MediaListResponse sectionIndex = (MediaListResponse) new NewsRequest(applicationContext1, sectionUrl,
                                                sectionPath, sectionDecoded, sectionThumbDir, sectionContentsDir, requestedId).load();
                                        if (sectionIndex == null) {
                                            continue;
                                        }
                                        String key = ((ContentItem) ((MediaGroupInfo) activity.contentList.mediaGroups.get(i2)).items.get(i3)).mediaCode;
                                        AppComponent appConfig = activity.appComponent;
                                        // The section is compared with the one stored under its
                                        // mediaCode by the same rules as the main index. A missing
                                        // component, map or previous entry counts as a change.
                                        boolean sectionUnchanged = false;
                                        if (appConfig != null) {
                                            HashMap sections = appConfig.subMediaLists;
                                            if (sections != null) {
                                                MediaListResponse previous = (MediaListResponse) sections.get(key);
                                                if (previous != null && (previous.serverTime == sectionIndex.serverTime
                                                        && previous.mediaGroups.size() == sectionIndex.mediaGroups.size())) {
                                                    sectionUnchanged = true;
                                                    compareSections:
                                                    for (int i4 = 0; i4 < previous.mediaGroups.size(); i4++) {
                                                        if (((MediaGroup) previous.mediaGroups.get(i4)).items.size()
                                                                != ((MediaGroup) sectionIndex.mediaGroups.get(i4)).items.size()) {
                                                            sectionUnchanged = false;
                                                            break compareSections;
                                                        }
                                                        for (int i5 = 0; i5 < ((MediaGroup) previous.mediaGroups.get(i4)).items.size(); i5++) {
                                                            ContentItem oldItem = (ContentItem) ((MediaGroup) previous.mediaGroups.get(i4)).items.get(i5);
                                                            ContentItem newItem = (ContentItem) ((MediaGroup) sectionIndex.mediaGroups.get(i4)).items.get(i5);
                                                            if (!oldItem.mediaCode.equals(newItem.mediaCode) || !oldItem.contentDate.equals(newItem.contentDate)
                                                                    || !oldItem.contentVersion.equals(newItem.contentVersion)) {
                                                                sectionUnchanged = false;
                                                                break compareSections;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (sectionUnchanged) {
                                            continue;
                                        }
                                        // Only changed sections are stored and counted, so
                                        // sectionsUpdated tells whether any section differed.
                                        activity.appComponent.subMediaLists.put(((ContentItem) ((MediaGroupInfo) activity.contentList.mediaGroups.get(i2)).items.get(i3)).mediaCode,
                                                sectionIndex);
                                        sectionsUpdated = true;
                                    }
                                }
                            }
                        }
                        // With no index loaded and no changed section, progress is hidden and then
                        // onLoadStarted() is called. Otherwise onLoadFinished() is called first
                        // and progress is hidden after it.
                        if (!indexUpdated && !sectionsUpdated) {
                            activity.hideProgress();
                            listener.onLoadStarted();
                        } else {
                            listener.onLoadFinished();
                            activity.hideProgress();
                        }
                    }
                    return;
                }
        }
    }
}
