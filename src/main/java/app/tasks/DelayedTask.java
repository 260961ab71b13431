/*
 * Runs one follow-up step, chosen by kind, against target. Each case casts target to the type it
 * expects, so a mismatched target throws ClassCastException. Steps that touch views either run
 * directly, which suits a task already posted to the UI thread, or post a new runnable to a
 * handler. Kinds without a case, including the 0 set by the (target, code) constructor, only log
 * code.
 */
package app.tasks;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.database.ContentCache;
import app.download.DialogClickListener;
import app.download.DownloadUtils;
import app.download.ResultDispatcher;
import app.download.SubHomeCallback;
import app.download.SubHomeUpdateTask;
import app.download.data.AutoDownloadData;
import app.download.data.AutoDownloadItem;
import app.gallery.BacknumberTask;
import app.gallery2.BackgroundTask;
import app.gallery2.PageAdapter;
import app.gallery2.PageTask;
import app.gallery2.ViewerFragment;
import app.scrap.task.DownloadStateTask;
import app.scrap.task.UploadCallback;
import app.scrap.task.UploadViewUpdater;
import selronix.jp.papers.SubHomeAct;
import selronix.jp.papers.WebviewHelpAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.search.SearchResultAct;

/**
 * A follow-up step posted or started by another task; kind tells what target is. 2 shows the
 * sub-media group list, 3 hides the loading frame, 5 loads the help page, 6 reports a failed
 * back-number load, 7 works through the auto-download queue, 9 puts the page adapter on the
 * pager, 10 clears the content cache, 11 ends a scrap download, 12 shows the scrap list's
 * progress bar, 13 ends a scrap upload, 14 reports an empty search. code is only logged.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int code;

    /**
     * code stays 0 here, so a kind without a case logs "error 0".
     */
    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.code = 0;
    }

    /**
     * kind 0 has no case, so this form only ever logs code.
     */
    public DelayedTask(Object target, int code) {
        this.kind = 0;
        this.target = target;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                // The activity is reached through the posting task's activity field.
                SubHomeAct act = ((SubHomeUpdateTask) this.target).activity;
                SubHomeAct.buildGroupList(act);
                // Hidden after the list is built, so the progress shows until the groups are in
                // place.
                act.hideProgress();
                return;
            }
            case 3:
                ((SubHomeCallback) this.target).activity.hideProgress();
                return;
            case 5: {
                final WebviewHelpAct act = (WebviewHelpAct) this.target;
                // Help pages are bundled per help_type, e.g. "1" gives help_html/help_1.html.
                final String url = "file:///android_asset/help_html/help_" + act.helpType + ".html";
                // Posted to the activity's handler, so the load happens later on that handler's
                // thread.
                act.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at run time, since the view may have gone by the time the post
                        // runs.
                        if (act.webView != null) {
                            act.webView.loadUrl(url);
                        }
                    }
                });
                return;
            }
            case 6:
                ((BacknumberTask) this.target).owner.showErrorDialog("データ取得エラー", "データ取得に失敗しました。通信環境の良い場所で再度お試しください。", null);
                return;
            case 7: {
                // target is the Context itself here, not a task.
                Context context = (Context) this.target;
                AutoDownloadData data = DownloadUtils.loadAutoDownloadData(context);
                // A null result means there is no saved queue, so nothing runs.
                if (data == null) {
                    return;
                }
                for (AutoDownloadItem item : data.items) {
                    // Items run one after another on this thread, in queue order.
                    DownloadUtils.runAutoDownload(context, item);
                }
                return;
            }
            case 9: {
                ViewerFragment fragment = ((PageTask) this.target).fragment;
                // A fresh adapter on the fragment's child manager replaces any earlier one before
                // it is set on the pager.
                fragment.pagerAdapter = new PageAdapter(fragment, fragment.getChildFragmentManager());
                fragment.viewPager.setAdapter(fragment.pagerAdapter);
                return;
            }
            case 10: {
                StoreAct2 act = (StoreAct2) ((DialogClickListener) this.target).parent;
                ContentCache.clearAll(act.getApplicationContext(), act.appComponent);
                // Refreshed after the clear, so the store screen shows the emptied cache.
                act.refreshView();
                return;
            }
            case 11: {
                DownloadStateTask task = (DownloadStateTask) ((ResultDispatcher) this.target).target;
                // Posts a new DownloadStateTask of kind 6 to the activity's handler rather than
                // running it here.
                task.activity.handler.post(new DownloadStateTask(task.activity, 6));
                return;
            }
            case 12:
                // 0x7f09019a is the scrap list's progress bar.
                ((ScrapListAct) ((BackgroundTask) this.target).second).findViewById(0x7f09019a).setVisibility(View.VISIBLE);
                return;
            case 13:
                // Runs the updater at once on the current thread, with kind 2.
                new UploadViewUpdater(((UploadCallback) this.target).activity, 2).run();
                return;
            case 14:
                ((SearchResultAct) this.target).showMessageDialog("", "該当する記事はありません。", null);
                return;
            default:
                // Reached for kind 0 and any other kind without a case.
                Log.w("DelayedTask", "error " + this.code);
                return;
        }
    }
}
