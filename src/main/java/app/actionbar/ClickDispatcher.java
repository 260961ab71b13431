/*
 * Routes clicks from many screens through one listener. The integer kind, fixed at construction,
 * picks a branch, and that branch casts target to the type it needs. The branches relay dialog
 * button presses as Messages, tear down a media player or overlay, close activities (some after
 * clearing their WebView), open pages or items using the clicked view's tag as an index or key,
 * and cancel or close download and upload screens. The cancel branches change static flags on
 * ScrapHelper or DownloadUtils rather than fields of target. Whoever creates an instance must pair
 * kind with a target of the matching type, or the cast fails with a ClassCastException when the
 * view is clicked.
 */
package app.actionbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.download.DownloadUtils;
import app.download.InfoDialogFragment;
import app.download.OnPagelistSelectedListener;
import app.download.ScrapHelper;
import app.gallery2.AlertBuilder;
import app.gallery2.ListItem;
import app.gallery2.MediaGridFragment;
import app.gallery2.ResultPagerFragment;
import app.gallery2.ScrapButtonListener;
import app.gallery2.ViewerFragment;
import app.gallery2.PageTask;
import androidx.appcompat.view.ActionMode;
import app.net.TaskHolder;
import app.gallelor.MultiTypeListAdapter;
import app.gallelor.MultiViewAdapter;
import app.overlay.BookViewerActivity;
import app.overlay.ExpandableAdapter;
import app.overlay.ItemListView;
import app.overlay.PlayerController;
import app.overlay.TaskRunnable;
import app.scrap.ScrapData;
import app.scrap.task.DownloadStateTask;
import app.scrap.task.ErrorDialogTask;
import app.scrap.task.StorageShortageUi;
import app.scrap.task.UploadViewUpdater;

import java.util.Map;

import selronix.jp.papers.HelpAct;
import selronix.jp.papers.PageListView;
import selronix.jp.papers.R;
import selronix.jp.papers.SubHomeAct;
import selronix.jp.papers.ThisAppAct;
import selronix.jp.papers.WebSearchAct;
import selronix.jp.papers.WebSiteAct;
import selronix.jp.papers.WebViewAct;
import selronix.jp.papers.WebviewHelpAct;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.KijiTextAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Shared click listener; {@code kind} selects which handler runs for {@code target}.
 */
public final class ClickDispatcher
implements View.OnClickListener
{
    /**
     * The object the chosen branch acts on. Its runtime type must be the one that kind's branch
     * casts to, for example a PlayerController for kind 1.
     */
    public final Object target;
    /**
     * Selects the branch in onClick. Values 0 to 28 have their own case, and any other value falls
     * to the default branch, which treats target as an UploadViewUpdater.
     */
    public final int kind;

    /**
     * Both fields are final, so a listener's behaviour is set once here. A view that needs
     * different behaviour needs a new instance.
     */
    public ClickDispatcher(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v)
    {
        // Every branch reads only its own fields of target. Kinds 19, 20, 25, 28 and any unlisted
        // value all end by finishing their activity.
        switch (kind) {
            // Relays a dialog button press: the clicked view is compared by identity with the
            // three stored buttons.
            case 0: {
                TaskListener listener = (TaskListener) target;
                Message message = null;
                if (v == listener.positiveButton && listener.positiveMessage != null) {
                    // Message.obtain(Message) sends a copy, so the stored template stays unsent
                    // and can be used again on a later click.
                    message = Message.obtain(listener.positiveMessage);
                } else if (v == listener.negativeButton && listener.negativeMessage != null) {
                    message = Message.obtain(listener.negativeMessage);
                } else if (v == listener.neutralButton && listener.neutralMessage != null) {
                    message = Message.obtain(listener.neutralMessage);
                }

                // A click on a view that matches no button, or on a button with a null message,
                // sends nothing here but still reaches the send below.
                if (message != null) {
                    message.sendToTarget();
                }

                // Whichever view was clicked, a message with what 1 and the dialog as obj goes to
                // listener.handler, so handler must not be null.
                Message result = listener.handler.obtainMessage(1, listener.dialog);
                result.sendToTarget();
                return;
            }

            case 1: {
                PlayerController controller = (PlayerController) target;
                // The outer catch also absorbs a null videoView or mediaPlayer and any error from
                // release, so hideQuietly below always runs.
                try {
                    try {
                        // MediaPlayer.stop throws IllegalStateException in states where stopping
                        // is not allowed, such as idle. That case is ignored so release is still
                        // attempted.
                        controller.videoView.mediaPlayer.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    controller.videoView.mediaPlayer.release();
                    // Cleared after release so later code does not reuse a released player. A
                    // failed stop still lets release run.
                    controller.videoView.mediaPlayer = null;
                } catch (Exception ignored) {
                }

                controller.hideQuietly();
                return;
            }

            case 2: {
                ItemListView itemListView = (ItemListView) target;
                FrameLayout controls = itemListView.controls;
                // The controls view and the player are cleared separately and each only when
                // present, so a second click finds both null and does nothing.
                if (controls != null) {
                    // Only the child with id ad_host is removed, and controls itself stays in the
                    // layout.
                    View playerView = controls.findViewById(R.id.ad_host);
                    controls.removeView(playerView);
                    itemListView.controls = null;
                }

                BookViewerActivity player = itemListView.player;
                if (player != null) {
                    // Clears the flag on the player before the reference is dropped, so the player
                    // no longer counts the overlay as open.
                    player.isOverlayOpen = false;
                    itemListView.player = null;
                }

                return;
            }

            case 3: {
                ActionMode mode = (ActionMode) target;
                // Ends the contextual action mode that this listener was attached to.
                mode.finish();
                return;
            }

            case 4: {
                Toolbar toolbar = (Toolbar) target;
                // The expanded-item presenter is private to Toolbar: hasExpandedActionView reads
                // its current item and collapseActionView collapses it.
                boolean item = toolbar.hasExpandedActionView();
                if (item) {
                    toolbar.collapseActionView();
                }

                return;
            }

            case 5: {
                HelpAct act = (HelpAct) target;
                act.finish();
                return;
            }

            case 6: {
                // The tag must be an Integer page position; a missing tag throws a
                // NullPointerException here.
                int position = ((Integer) v.getTag()).intValue();
                PageListView listView = (PageListView) target;
                OnPagelistSelectedListener listener = listView.listener;
                // With no listener registered the click does nothing, and a registered listener
                // must be an ImageViewerAct.
                if (listener != null) {
                    ImageViewerAct act = (ImageViewerAct) listener;
                    // Binding "1" asks changePage for mode 2 and every other value for mode 1. A
                    // null binding throws here.
                    if (act.contentInfo.binding.equals("1")) {
                        act.pageView.changePage(act.currentPage, position, 2);
                    } else {
                        act.pageView.changePage(act.currentPage, position, 1);
                    }
                }

                return;
            }

            case 7: {
                SubHomeAct act7 = (SubHomeAct) target;
                act7.finish();
                return;
            }

            case 8: {
                // The tag must be a Map containing "mediaCode". A missing key gives null, and
                // toString then throws.
                String mediaCode = ((Map) v.getTag()).get("mediaCode").toString();
                ExpandableAdapter adapter = (ExpandableAdapter) target;
                // The adapter's host must be a SubHomeAct, which receives the code.
                SubHomeAct subHome = (SubHomeAct) adapter.host;
                subHome.openMedia(mediaCode);
                return;
            }

            case 9: {
                ThisAppAct thisApp = (ThisAppAct) target;
                WebView wv = thisApp.webView;
                // WebView.pauseTimers pauses timers for every WebView in the process, not only
                // this one.
                wv.pauseTimers();
                // JavaScript is turned off and loading stopped before the clients are detached and
                // cache, history and form data are cleared. The activity finishes only after all
                // of this.
                wv.getSettings().setJavaScriptEnabled(false);
                wv.stopLoading();
                wv.setWebChromeClient(null);
                wv.setWebViewClient(null);
                wv.clearCache(true);
                wv.clearHistory();
                wv.clearFormData();
                thisApp.finish();
                return;
            }

            case 10: {
                WebSearchAct webSearch = (WebSearchAct) target;
                // Teardown is delegated to WebSearchAct's static helper. The finish then uses a
                // custom exit animation.
                WebSearchAct.clearWebView(webSearch.webView);
                webSearch.finish();
                webSearch.overridePendingTransition(R.anim.none, R.anim.disappear);
                return;
            }

            case 11: {
                WebSiteAct webSite = (WebSiteAct) target;
                WebView wv_2 = webSite.webView;
                // Same teardown as kind 9 but without pauseTimers, and followed by the custom exit
                // animation.
                wv_2.getSettings().setJavaScriptEnabled(false);
                wv_2.stopLoading();
                wv_2.setWebChromeClient(null);
                wv_2.setWebViewClient(null);
                wv_2.clearCache(true);
                wv_2.clearHistory();
                wv_2.clearFormData();
                webSite.finish();
                webSite.overridePendingTransition(R.anim.none, R.anim.disappear);
                return;
            }

            case 12: {
                WebViewAct webView = (WebViewAct) target;
                // Delegates teardown to WebViewAct's static helper, then finishes with the same
                // exit animation as kinds 10 and 11.
                WebViewAct.clearWebView(webView.webView);
                webView.finish();
                webView.overridePendingTransition(R.anim.none, R.anim.disappear);
                return;
            }

            case 13: {
                WebviewHelpAct helpAct = (WebviewHelpAct) target;
                WebView wv_3 = helpAct.webView;
                // Same sequence as kind 9, including the process-wide pauseTimers.
                wv_3.pauseTimers();
                wv_3.getSettings().setJavaScriptEnabled(false);
                wv_3.stopLoading();
                wv_3.setWebChromeClient(null);
                wv_3.setWebViewClient(null);
                wv_3.clearCache(true);
                wv_3.clearHistory();
                wv_3.clearFormData();
                helpAct.finish();
                return;
            }

            case 14: {
                BacknumberAct back = (BacknumberAct) target;
                back.finish();
                return;
            }

            case 15: {
                ViewerFragment fragment = (ViewerFragment) target;
                FragmentActivity activity = fragment.getActivity();
                // Nothing happens when the fragment is detached (getActivity returns null) or its
                // activity does not implement ScrapButtonListener. Otherwise the activity is cast
                // to KijiTextAct and finished.
                if (activity != null) {
                    if (activity instanceof ScrapButtonListener) {
                        ((KijiTextAct) (ScrapButtonListener) activity).finish();
                    }
                }

                return;
            }

            case 16: {
                int index;
                // A tag that is absent or not an Integer logs the stack trace and returns before
                // the fragment is changed.
                try {
                    index = ((Integer) v.getTag()).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                PageTask pageTask = (PageTask) target;
                ViewerFragment fragmentView = pageTask.fragment;
                // The index is stored even when no handler exists. Only the page task is skipped
                // in that case.
                fragmentView.currentIndex = index;
                Handler handler = fragmentView.handler;
                if (handler != null) {
                    // The TaskRunnable with mode 1 is posted rather than run directly, so it runs
                    // later on the handler's thread with the index captured now.
                    handler.post(new TaskRunnable(fragmentView, index, 1));
                }

                return;
            }

            case 17: {
                MultiViewAdapter adapterView = (MultiViewAdapter) target;
                MediaGridFragment gridFragment = (MediaGridFragment) adapterView.owner;
                AlertBuilder host17 = gridFragment.host;
                // With no host the click is ignored. The host must be a StoreAct2, and the view's
                // tag must be the String passed to showProduct.
                if (host17 != null) {
                    String tag17 = (String) v.getTag();
                    StoreAct2 storeAct = (StoreAct2) host17;
                    storeAct.showProduct(tag17);
                }

                return;
            }

            case 18: {
                ResultPagerFragment pagerFragment = (ResultPagerFragment) target;
                AlertBuilder host18 = pagerFragment.host;
                if (host18 != null) {
                    // The tag is a position in secondGroup.items; a position outside that list
                    // throws before showDetail is reached.
                    int tag18 = (Integer) v.getTag();
                    ListItem item18 = (ListItem) pagerFragment.secondGroup.items.get(tag18);
                    String id = item18.id;
                    StoreAct2 storeAct2 = (StoreAct2) host18;
                    storeAct2.showDetail(id);
                }

                return;
            }

            case 19: {
                DownloadStateTask stateTask = (DownloadStateTask) target;
                // Closes the activity without clearing download state, unlike kind 22.
                stateTask.activity.closeActivity();
                return;
            }

            case 20: {
                DownloadStateTask stateTask2 = (DownloadStateTask) target;
                // Same action as kind 19.
                stateTask2.activity.closeActivity();
                return;
            }

            case 21: {
                DownloadStateTask stateTask3 = (DownloadStateTask) target;
                // Ask the running download to stop and show that it is being cancelled.
                if (ScrapHelper.enabled) {
                    ScrapHelper.downloadRunning = false;
                    // The cancel_button view must be a TextView or a subclass such as Button for
                    // the label change to work.
                    View cancelButtonView = stateTask3.activity.findViewById(R.id.cancel_button);
                    TextView canceling = (TextView) cancelButtonView;
                    canceling.setText("中断処理中...");
                }

                return;
            }

            case 22: {
                DownloadStateTask stateTask4 = (DownloadStateTask) target;
                // The application context is passed so stopping the download does not depend on
                // the activity that is about to finish. The download state is cleared before the activity closes.
                Context context = stateTask4.activity.getApplicationContext();
                ScrapHelper.clearDownloadState(context);
                stateTask4.activity.closeActivity();
                return;
            }

            case 23: {
                ErrorDialogTask errorTask = (ErrorDialogTask) target;
                // Same pattern as kind 22 for the error dialog: clear the download state with the
                // application context, then close.
                Context appContext = errorTask.activity.getApplicationContext();
                ScrapHelper.clearDownloadState(appContext);
                errorTask.activity.closeActivity();
                return;
            }

            case 24: {
                StorageShortageUi shortage = (StorageShortageUi) target;
                // Same pattern again for the storage-shortage screen.
                Context appContext2 = shortage.activity.getApplicationContext();
                ScrapHelper.clearDownloadState(appContext2);
                shortage.activity.closeActivity();
                return;
            }

            case 25: {
                DownloadStateTask stateTask5 = (DownloadStateTask) target;
                // Same action as kinds 19 and 20.
                stateTask5.activity.closeActivity();
                return;
            }

            case 26: {
                ScrapListAct scrapList = (ScrapListAct) ((MultiTypeListAdapter) target).activity;
                // The position is stored on the activity before the dialog opens, so the dialog's
                // callback can find the item. It must be a valid index into scrapList.items.
                scrapList.selectedPosition = (Integer) v.getTag();
                FragmentManager fm_4 = scrapList.getSupportFragmentManager();
                InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
                infoDialogFragment.title = "削除の確認";
                // The message quotes the scrap title and adds a newline before the question. For a
                // title X it reads 「X」, then a newline, then を削除しますか？.
                StringBuilder builder = new StringBuilder();
                builder.append("「");
                ScrapData data_5 = (ScrapData) scrapList.items.get(scrapList.selectedPosition);
                String title = data_5.title;
                builder.append(title);
                builder.append("」\n");
                builder.append("を削除しますか？");
                String message = builder.toString();
                infoDialogFragment.message = message;
                // Not cancelable, so Back or an outside touch cannot dismiss it and one of the two
                // buttons must be pressed.
                infoDialogFragment.setCancelable(false);

                // Button mode 2 is set together with both positive and negative labels.
                infoDialogFragment.buttonMode = 2;
                infoDialogFragment.positiveText = "削除";
                infoDialogFragment.negativeText = "キャンセル";
                // The dialog result goes to a TaskHolder built with the activity, the dialog and
                // the value 27. That 27 is an argument to TaskHolder, not a kind of this class.
                infoDialogFragment.callback = new TaskHolder(scrapList, infoDialogFragment, 27);
                infoDialogFragment.show(fm_4, null);
                return;
            }

            case 27: {
                // Ask the running upload to stop and show that it is being cancelled.
                if (DownloadUtils.enabled) {
                    // This flag is cleared only when enabled is true. Otherwise the click
                    // changes nothing.
                    DownloadUtils.initialized = false;
                    // The cancel button is looked up through the UploadViewUpdater's activity and
                    // must be a TextView.
                    View cancelButtonView = ((UploadViewUpdater) target).activity.findViewById(R.id.download_cancel_btn);
                    TextView canceling = (TextView) cancelButtonView;
                    canceling.setText("中断処理中...");
                }

                return;
            }

            case 28: {
                ((UploadViewUpdater) target).activity.dismissAndFinish();
                return;
            }

            // Any kind outside 0 to 28, for example 29 or -1, lands here and casts target to
            // UploadViewUpdater.
            default: {
                UploadViewUpdater uploadViewUpdater = (UploadViewUpdater) target;
                uploadViewUpdater.activity.dismissAndFinish();
            }
        }
    }
}
