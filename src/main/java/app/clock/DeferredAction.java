/*
 * Runs one of many small deferred jobs against the object passed with it, picked by the int kind
 * given at construction. Each kind from 0 to 28 casts the payload to its own type and acts on it.
 * Any other kind recreates the payload as an Activity unless it is finishing. The action holds no
 * mutable state of its own: everything it changes lives in the payload. Some kinds keep work going
 * themselves: kind 2 posts a new kind-1 action that wraps it, kind 8 reposts itself for the next
 * animation frame, and kind 12 hands the service's download task back to its executor while the
 * queue still holds entries.
 */
package app.clock;

import app.agreement.AgreementSendTask;
import app.gallelor.ViewerCallback;
import app.gallelor.ViewerActionDialog;
import app.gallelor.ViewerUpdateTask;
import app.contents.StatusResponse2;
import app.database.CallbackListener;
import app.database.DownloadTask;
import app.factory.MultiWrapper;
import app.overlay.PreparedListener;
import app.overlay.CompletionListener;
import app.overlay.PlayerController;
import app.overlay.BookViewerActivity;
import app.overlay.ItemListView;
import app.overlay.PageDialog;
import app.overlay.AnimRunnable;
import app.overlay.BitmapDecodeTask;
import app.overlay.ViewerWorker;
import app.api.ApiRequest;
import app.util.CommonUtils;
import app.util.HttpUtils;
import app.common.FileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import jp.renrerel.viewer.content_data.DownloadService;

import androidx.appcompat.graphics.drawable.DrawableContainerCompat;
import androidx.customview.widget.ViewDragHelper;

import selronix.jp.papers.R;
import selronix.jp.papers.top.TopAct;
import selronix.jp.papers.viewer.ImageViewerAct;

import app.task.ListenerEntry;
import com.google.android.gms.tasks.OnCanceledListener;

/**
 * A Runnable whose work is chosen by {@code kind}; {@code payload} is the object it works on.
 */
public final class DeferredAction implements Runnable {

    /**
     * Selects the branch in run(). It must agree with the payload's runtime type, or the cast in
     * that branch throws ClassCastException.
     */
    public final int kind;
    /**
     * The object the chosen branch works on. For kind 1 it is another DeferredAction whose own
     * payload is a ViewerCallback.
     */
    public final Object payload;

    /**
     * Does all its work on the calling thread. Kinds that touch views, dialogs or fragment
     * managers need the thread that owns them. Kinds 12 and 20 run their download and request
     * calls inline before returning.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 28:
                // Delegates to runLocked, which takes the payload's primary lock before notifying
                // the listener.
                runLocked();
                break;
            case 27:
                ((PendingCall) payload).call();
                break;
            case 26: {
                Toolbar toolbar = (Toolbar) payload;
                // The menu view and its presenter are private to Toolbar; showOverflowMenu() asks
                // the presenter through both when they exist.
                toolbar.showOverflowMenu();
                break;
            }
            case 25: {
                DropDownList listView = (DropDownList) payload;
                // The stored hover runnable is spent once this runs, so the field is cleared
                // before the list recomputes its drawable state.
                listView.resolveHoverRunnable = null;
                listView.drawableStateChanged();
                break;
            }
            case 24: {
                DrawableContainerCompat drawable = (DrawableContainerCompat) payload;
                // Finishes any running transition at once, then requests a redraw so the current
                // state shows immediately.
                drawable.jumpToCurrentState();
                drawable.invalidateSelf();
                break;
            }
            case 23: {
                ItemListView itemListView = (ItemListView) payload;
                FrameLayout frameLayout = itemListView.controls;
                // Each reference is released only when set, so a second run finds both fields null
                // and does nothing.
                if (frameLayout != null) {
                    frameLayout.removeView(frameLayout.findViewById(R.id.ad_host));
                    itemListView.controls = null;
                }
                BookViewerActivity player = itemListView.player;
                if (player != null) {
                    // Marks the overlay closed on the viewer before dropping the link to it.
                    player.isOverlayOpen = false;
                    itemListView.player = null;
                }
                break;
            }
            case 22: {
                CompletionListener completionListener = (CompletionListener) payload;
                // Stop has its own try, so release and clearing still run if stop throws. A null
                // player throws inside the tries and is caught.
                try {
                    completionListener.player.mediaPlayer.stop();
                } catch (Exception ignored) {
                }
                try {
                    completionListener.player.mediaPlayer.release();
                    completionListener.player.mediaPlayer = null;
                } catch (Exception ignored) {
                }
                // The controller is hidden only after the player has been stopped and released,
                // and only when a controller exists.
                PlayerController playerController = completionListener.player.mediaController;
                if (playerController != null) {
                    playerController.hideQuietly();
                }
                break;
            }
            case 21: {
                PreparedListener preparedListener = (PreparedListener) payload;
                // Controller steps run only when a controller is attached; playback is then always
                // restarted from position 0.
                View view = preparedListener.player.mediaController;
                if (view != null) {
                    view.setEnabled(true);
                    preparedListener.player.mediaController.show(0);
                }
                preparedListener.player.mediaPlayer.seekTo(0);
                preparedListener.player.mediaPlayer.start();
                // updatePausePlay is a private MediaController method, reached by reflection so
                // that its pause/play button reflects the playback just started. If the method is
                // absent or the call fails, the error is swallowed and playback continues.
                try {
                    Method method = MediaController.class.getDeclaredMethod("updatePausePlay", new Class[0]);
                    method.setAccessible(true);
                    method.invoke(preparedListener.player.mediaController, new Object[0]);
                } catch (Exception ignored2) {
                }
                break;
            }
            case 20: {
                BookViewerActivity holder = ((ViewerWorker) payload).viewer;

                String s = holder.appComponent.settings.contentDlUrl;
                // An empty download URL skips the whole request.
                if (!s.equals("")) {
                    // Keeps the text after the last slash as the file name, so "a/b/book.dat"
                    // gives "book.dat". With no slash, lastIndexOf returns -1 and the whole URL is
                    // used.
                    String outputName = s.substring(s.lastIndexOf("/") + 1, s.length());
                    Context context = holder.appContext;
                    // The destination is the storage path, then rootPath, then a tmp folder, then
                    // the file name.
                    String s2 = CommonUtils.getStoragePath(holder.appContext, holder.appComponent.debug) + holder.appComponent.rootPath + "tmp/" + outputName;
                    String s3 = CommonUtils.shiftCharsBack(holder.appComponent.cipherKey);
                    String s4 = holder.appComponent.platformPath;
                    String s5 = holder.contentInfo.mediaCode;
                    String s6 = holder.contentInfo.displayDate;
                    String s7 = holder.contentInfo.version;
                    String s8 = holder.contentInfo.contentId;
                    ApiRequest task = new ApiRequest(context, s, s2, s3, s4, "3", s5, s6, s7, s8);
                    // load() runs on this thread and finishes before run() returns.
                    StatusResponse2 av = (StatusResponse2) task.load();
                }
                break;
            }
            case 19:
                ((BitmapDecodeTask) payload).owner.pageView.scrollTo(0, 0);
                break;
            case 18: {
                AnimRunnable animRunnable = (AnimRunnable) payload;
                // Stops the running animation before hiding the view, so the animation does not go
                // on acting on it.
                animRunnable.view.clearAnimation();
                animRunnable.view.setVisibility(8);
                break;
            }
            case 17:
                ((TaskCompletionSource) payload).setException(new IOException("TIMEOUT"));
                break;
            case 16:
                ((FragmentManager) payload).executePendingTransactions();
                break;
            case 15: {
                DialogFragment dialogFragment = (DialogFragment) payload;
                // Invokes the fragment's own dismiss handler with its current dialog, which may be
                // null if no dialog was created.
                dialogFragment.onDismiss(dialogFragment.getDialog());
                break;
            }
            case 14: {
                EndViewTransition viewTransition = (EndViewTransition) payload;
                // The view transition is ended on the container before the operation is marked
                // complete, so the view is settled when completion is reported.
                viewTransition.container.endViewTransition(viewTransition.view);
                viewTransition.operation.complete();
                break;
            }
            case 13:
                try {
                    ((FragmentActivity) payload).getOnBackPressedDispatcher().onBackPressed();
                } catch (IllegalStateException e) {
                    // Only the state-loss IllegalStateException is swallowed, which drops a back
                    // press that arrives after the activity saved its state. Any other
                    // IllegalStateException is rethrown.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                }
                break;
            case 12: {
                DeferredAction multiDownload = (DeferredAction) this;
                // With an empty queue the branch does nothing.
                if (((DownloadService) multiDownload.payload).queue.size() != 0) {
                    DownloadTask entry;
                    // Under the queue's lock, the head entry's save path goes into skipList and
                    // that same entry is taken off the queue, so all three steps see one head.
                    synchronized (((DownloadService) multiDownload.payload).queue) {
                        ((DownloadService) multiDownload.payload).skipList.add(((DownloadTask) ((DownloadService) multiDownload.payload).queue.get(0)).savePath);
                        entry = (DownloadTask) ((DownloadService) multiDownload.payload).queue.get(0);
                        ((DownloadService) multiDownload.payload).queue.remove(0);
                    }
                    // If the download fails, the entry goes back through enqueue and the method
                    // returns before runningCount is reset, progress is reported or the next task
                    // is started.
                    try {
                        ((DownloadService) multiDownload.payload).getApplicationContext();
                        try {
                            ((DownloadService) multiDownload.payload).getApplicationContext();
                            CommonUtils.downloadFile(entry.url, entry.savePath, "");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // A failed download is queued again
                            ((DownloadService) multiDownload.payload).enqueue(entry);
                            return;
                        }
                        ((DownloadService) multiDownload.payload).runningCount = 0;

                    } catch (Exception e3) {
                        e3.printStackTrace();
                        ((DownloadService) multiDownload.payload).enqueue(entry);
                        return;
                    }
                    ((DownloadService) multiDownload.payload).runningCount = 0;
                    // On success, runningCount is reset to 0 and the entry's page index, type, row
                    // and column are reported to the listener. A throwing listener is only logged.
                    CallbackListener progressListener = ((DownloadService) multiDownload.payload).database;
                    if (progressListener != null) {
                        try {
                            progressListener.onProgress(entry.pageIndex, entry.type, entry.row, entry.col);
                        } catch (RemoteException e4) {
                            e4.printStackTrace();
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                    // Once the queue has drained, accepting is turned off and onComplete is
                    // reported once; a RemoteException there is logged.
                    if (((DownloadService) multiDownload.payload).queue.size() == 0) {
                        ((DownloadService) multiDownload.payload).accepting = false;
                        CallbackListener completeListener = ((DownloadService) multiDownload.payload).database;
                        if (completeListener != null) {
                            try {
                                completeListener.onComplete();
                                return;
                            } catch (RemoteException e6) {
                                e6.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                    // While entries remain and accepting stays on, the service's downloadTask is
                    // handed to the executor again so the next head is processed. A failing submit
                    // ends the chain without notice.
                    if (((DownloadService) multiDownload.payload).accepting) {
                        try {
                            ((DownloadService) multiDownload.payload).executor.execute(((DownloadService) multiDownload.payload).downloadTask);
                        } catch (Exception ignored3) {
                            return;
                        }
                    }
                    return;
                }
                break;
            }
            case 11: {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) payload;
                int currentItem = pager.getCurrentItem();
                // Setting the current item to itself without smooth scrolling re-applies the
                // current page position in place.
                pager.setCurrentItem(currentItem, false);
                break;
            }
            case 10: {
                DrawerDragCallback dragCallback = (DrawerDragCallback) payload;
                DrawerLayout drawerLayout = dragCallback.drawerLayout;
                int edgeSize = dragCallback.dragger.getEdgeSize();
                int gravity = dragCallback.gravity;
                boolean leftEdge = gravity == 3;
                View drawer = leftEdge ? dragCallback.findDrawerWithGravity(3) : dragCallback.findDrawerWithGravity(5);
                // Sets the drawer's target left edge. On the left side the drawer sits so that
                // only edgeSize pixels show; on the right it starts edgeSize pixels before the
                // layout's right edge. Example: a 300-pixel drawer with edgeSize 20 gets left
                // -280, and on a 1080-pixel layout the right drawer gets 1060.
                int left = leftEdge ? edgeSize + (drawer != null ? -drawer.getWidth() : 0) : drawerLayout.getWidth() - edgeSize;
                // Slides only when a drawer exists, its lock mode is 0, and it is hidden further
                // than the target: left below it on the left side, or above it on the right.
                // Otherwise nothing moves.
                if (drawer != null && ((leftEdge && drawer.getLeft() < left) || (!leftEdge && drawer.getLeft() > left)) && drawerLayout.getDrawerLockMode(drawer) == 0) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
                    dragCallback.dragger.smoothSlideViewTo(drawer, left, drawer.getTop());
                    // The params' peeking flag is private to DrawerLayout and stays unset here.
                    drawerLayout.invalidate();
                    // Closes the drawer on the opposite side, so at most this one is being pulled
                    // out.
                    View otherDrawer = dragCallback.findDrawerWithGravity(gravity == 3 ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // childrenCanceledTouch keeps the event from being sent again while the flag
                    // stays set.
                    if (!dragCallback.childrenCanceledTouch) {
                        // Cancel touches of all children once
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int i4 = 0; i4 < childCount; i4++) {
                            drawerLayout.getChildAt(i4).dispatchTouchEvent(obtain);
                        }
                        // The obtained event is recycled only after every child has received it.
                        obtain.recycle();
                        dragCallback.childrenCanceledTouch = true;
                    }
                }
                break;
            }
            case 9:
                ((ViewDragHelper) payload).abort();
                break;
            case 8: {
                AutoScroller autoScroller = (AutoScroller) payload;
                DropDownList target = autoScroller.target;
                ClampedScroller scroller = autoScroller.scroller;
                // When animating is false, the branch does nothing and the action stops reposting
                // itself.
                if (autoScroller.animating) {
                    if (autoScroller.needsReset) {
                        // A reset starts a fresh ramp: start and delta time become now, a stopTime
                        // of -1 marks it as not stopping, and stopValue is set to 0.5.
                        autoScroller.needsReset = false;
                        long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = currentAnimationTimeMillis2;
                        scroller.stopTime = -1L;
                        scroller.deltaTime = currentAnimationTimeMillis2;
                        scroller.stopValue = 0.5f;
                    }
                    // Ends once the ramp-down after stopTime has fully elapsed or shouldAnimate()
                    // returns false. A stopTime of -1 never meets the first test.
                    if ((scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.effectiveRampDown) || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                    } else {
                        // A pending cancel sends one event with action 3 to the target before any
                        // scrolling happens.
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false;
                            long uptimeMillis2 = SystemClock.uptimeMillis();
                            MotionEvent obtain2 = MotionEvent.obtain(uptimeMillis2, uptimeMillis2, 3, 0.0f, 0.0f, 0);
                            target.onTouchEvent(obtain2);
                            obtain2.recycle();
                        }
                        // A deltaTime of 0 means the ramp was never started, so there is no
                        // earlier time to measure elapsed ms from.
                        if (scroller.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis3 = AnimationUtils.currentAnimationTimeMillis();
                        float a = scroller.valueAt(currentAnimationTimeMillis3);
                        long j2 = currentAnimationTimeMillis3 - scroller.deltaTime;
                        scroller.deltaTime = currentAnimationTimeMillis3;
                        // The scroll amount is elapsed ms × 4a(1−a) × targetVelocityY, where a is
                        // the ramp value. The factor peaks at 1 when a is 0.5 and is 0 at a = 0 or
                        // 1. Example: 16 ms with a = 0.5 and velocity 0.5 gives 8 pixels,
                        // truncated toward zero.
                        int i5 = (int) (j2 * (a * 4.0f + -4.0f * a * a) * scroller.targetVelocityY);
                        DropDownList listView = autoScroller.listView;
                        // From SDK 19 the list scrolls by the delta directly. On earlier versions
                        // the first visible row is reselected with its top moved up by the delta,
                        // and an empty list is left alone.
                        if (Build.VERSION.SDK_INT >= 19) {
                            listView.scrollListBy(i5);
                        } else {
                            int firstVisiblePosition = listView.getFirstVisiblePosition();
                            if (firstVisiblePosition != -1) {
                                View childAt = listView.getChildAt(0);
                                if (childAt != null) {
                                    listView.setSelectionFromTop(firstVisiblePosition, childAt.getTop() - i5);
                                }
                            }
                        }
                        WeakHashMap weakHashMap = AnimatorMap.views;
                        // Reposts itself for the next animation frame, so this branch runs once
                        // per frame until animating turns false.
                        target.postOnAnimation(this);
                    }
                }
                break;
            }
            case 7: {
                ViewerActionDialog holder = (ViewerActionDialog) payload;
                // The dialog's owner must be an ImageViewerAct. Progress is reported first, then
                // the page view changes to the current page using the dialog's theme resource and
                // the load count.
                ImageViewerAct outer = (ImageViewerAct) holder.owner;
                outer.contentLoader.reportProgress();
                outer.pageView.changePage(outer.currentPage, holder.themeResId, outer.pageLoadCount);
                break;
            }
            case 6: {
                ViewerCallback cb6 = (ViewerCallback) payload;
                // Kinds 4, 5 and 6 do the same thing: they report progress on the viewer's content
                // loader.
                cb6.viewer.contentLoader.reportProgress();
                break;
            }
            case 5: {
                ViewerCallback cb5 = (ViewerCallback) payload;
                cb5.viewer.contentLoader.reportProgress();
                break;
            }
            case 4: {
                ViewerCallback cb4 = (ViewerCallback) payload;
                cb4.viewer.contentLoader.reportProgress();
                break;
            }
            case 3: {
                ImageViewerAct viewer3 = ((ViewerUpdateTask) payload).viewer;
                // A finishing activity gets no dialog.
                if (!viewer3.isFinishing()) {
                    FragmentManager fragmentManager3 = viewer3.getSupportFragmentManager();
                    // The new dialog is stored as the viewer's pendingTask before it is filled in
                    // and shown.
                    viewer3.pendingTask = new PageDialog();

                    PageDialog pageDialog = viewer3.pendingTask;

                    pageDialog.imageRes = 2131230890;

                    pageDialog.listener = viewer3.contentLoader;
                    pageDialog.magazine = viewer3.contentInfo;
                    pageDialog.title = FileUtils.concat(new StringBuilder(), viewer3.contentDir, "idt/");

                    // A binding value of "1" makes the dialog prepend. A null binding throws here.
                    if (pageDialog.magazine.binding.equals("1")) {
                        pageDialog.prepend = true;
                    } else {
                        pageDialog.prepend = false;
                    }
                    viewer3.pendingTask.tracker = new MultiWrapper(5, this);

                    viewer3.pendingTask.show(fragmentManager3, null);
                }
                break;
            }
            case 2: {
                DeferredAction task2 = (DeferredAction) this;
                BookViewerActivity viewer2 = ((ViewerCallback) task2.payload).viewer;
                // Content is preloaded on this thread, then a kind-1 action wrapping this one is
                // posted to the viewer's UI handler. With no handler, no dialog follows.
                viewer2.preloadContent();
                Handler handler2 = viewer2.uiHandler;
                if (handler2 != null) {
                    DeferredAction task1 = new DeferredAction(1, task2);
                    handler2.post(task1);
                }
                break;
            }
            case 1: {
                // The payload is the kind-2 action that posted this one, and its own payload is
                // the ViewerCallback.
                ViewerCallback cb3 = (ViewerCallback) ((DeferredAction) payload).payload;
                if (!cb3.viewer.isFinishing()) {
                    FragmentManager fragmentManager1 = cb3.viewer.getSupportFragmentManager();
                    cb3.viewer.pendingTask = new PageDialog();

                    PageDialog pageDialog1 = cb3.viewer.pendingTask;

                    pageDialog1.imageRes = 2131230890;

                    pageDialog1.listener = cb3.viewer.contentLoader;
                    pageDialog1.magazine = cb3.viewer.contentInfo;
                    pageDialog1.title = FileUtils.concat(new StringBuilder(), cb3.viewer.contentDir, "idt/");

                    // Same rule as kind 3: a binding of "1" sets prepend, anything else clears it.
                    if (pageDialog1.magazine.binding.equals("1")) {
                        pageDialog1.prepend = true;
                    } else {
                        pageDialog1.prepend = false;
                    }
                    cb3.viewer.pendingTask.tracker = new MultiWrapper(4, this);

                    cb3.viewer.pendingTask.show(fragmentManager1, null);
                }
                break;
            }
            case 0: {
                TopAct topAct = (TopAct) payload;
                String url = topAct.appComponent.settings.agreeUrl;
                // The file name is the URL text after its last slash, or the whole URL when it has
                // no slash.
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                Context appContext = topAct.getApplicationContext();
                String tmpPath = CommonUtils.getStoragePath(topAct.getApplicationContext(), false) + "selronix_jp_papers/tmp/" + fileName;
                SharedPreferences prefs = appContext.getSharedPreferences("agreement", 0);
                // Missing keys read as false, false and an empty version, so nothing is sent until
                // all three have been written.
                boolean hasSent = prefs.getBoolean("has_sent", false);
                boolean hasAgreed = prefs.getBoolean("has_agreed", false);
                String version = prefs.getString("agreement_version", "");
                // Send the agreement only once, after the user agreed
                if (!hasSent && hasAgreed && !version.equals("") && HttpUtils.isNetworkConnected(appContext)) {
                    // An empty version or no network connection also skips the send. The send runs
                    // on a new thread, so this branch returns at once.
                    AgreementSendTask sendTask = new AgreementSendTask(appContext, url, tmpPath, version, prefs);
                    new Thread(sendTask).start();
                }
                break;
            }
            default: {
                // Any kind outside 0 to 28 lands here and recreates the payload activity unless it
                // is finishing.
                Activity activityS = (Activity) payload;
                if (!activityS.isFinishing()) {
                    androidx.core.app.ActivityCompat.recreate(activityS);
                }
                break;
            }
        }
    }

    /**
     * Runs the locked step while holding the payload's lock.
     */
    private void runLocked() {
        // The listener runs while primary is held, so it is serialized with any other code
        // synchronized on that object.
        synchronized (((ListenerEntry) payload).primary) {
            ((OnCanceledListener) ((ListenerEntry) payload).secondary).onCanceled();
        }
    }

    /**
     * Stores kind and payload as given; nothing ties them together until run() casts the payload.
     */
    public DeferredAction(int i1, Object o) {
        kind = i1;
        payload = o;
    }
}
