/*
 * Handles login, load, retry and error results for opening one media code in one SubHomeAct.
 * Nearly every path hides the activity's progress indicator first, then reopens the media, opens
 * its back numbers, or shows an error. onLogin starts a TaskHolder download with a kind 0
 * ResultDispatcher wrapping this object, which sends its hide and resume back to the same activity
 * and code.
 */
package app.download;

import selronix.jp.papers.SubHomeAct;
import app.net.TaskHolder;
import app.tasks.DelayedTask;

public final class SubHomeCallback implements TransferListener, StatusListener, LoadCallback {
    public final SubHomeAct activity;
    public final String mediaCode;

    public SubHomeCallback(SubHomeAct act, String mediaCode) {
        this.activity = act;
        this.mediaCode = mediaCode;
    }

    @Override
    public final void onRetry() {
        SubHomeAct subHomeAct = this.activity;
        // TaskHolder is reset before the media is reopened, and onAuthRetry uses the same order.
        TaskHolder.init(subHomeAct.getApplicationContext());
        subHomeAct.openMedia(this.mediaCode);
    }

    @Override
    public final void onHide() {
        SubHomeAct subHomeAct = this.activity;
        subHomeAct.hideProgress();
    }

    @Override
    public final void onLogin(String id, String password) {
        SubHomeAct subHomeAct = this.activity;
        TaskHolder loader = new TaskHolder(subHomeAct, subHomeAct.handler, 23);
        loader.startFileDownload(subHomeAct.getApplicationContext(), id, password, new ResultDispatcher(0, this), subHomeAct.appComponent);
    }

    @Override
    public final void onRefresh() {
        SubHomeAct subHomeAct = this.activity;
        // The DelayedTask is only queued here, and the back-number screen opens directly without
        // waiting for it.
        subHomeAct.handler.post(new DelayedTask(3, this));
        subHomeAct.hideProgress();
        subHomeAct.openBacknumber(this.mediaCode);
    }

    @Override
    public final void onResume() {
        this.activity.openMedia(this.mediaCode);
    }

    @Override
    public final void onAuthRetry() {
        SubHomeAct subHomeAct = this.activity;
        TaskHolder.init(subHomeAct.getApplicationContext());
        subHomeAct.openMedia(this.mediaCode);
    }

    @Override
    public final void onLoad() {
        SubHomeAct subHomeAct = this.activity;
        subHomeAct.hideProgress();
        // A missing stored purchase for this media code counts as a failure and is reported as
        // "-1004".
        if (ScrapHelper.loadPurchase(subHomeAct.getApplicationContext(), this.mediaCode) == null) {
            subHomeAct.showError("-1004");
            return;
        }
        subHomeAct.openBacknumber(this.mediaCode);
    }

    @Override
    public final void onIdle() {
        SubHomeAct subHomeAct = this.activity;
        subHomeAct.hideProgress();
    }

    @Override
    public final void onFinish() {
        SubHomeAct subHomeAct = this.activity;
        subHomeAct.hideProgress();
        // Progress is hidden even when the handler is null and nothing can be posted.
        if (subHomeAct.handler != null) {
            subHomeAct.handler.post(new ContentTaskRunnable(subHomeAct, 0));
        }
    }

    @Override
    public final void onError(String errorCode) {
        SubHomeAct subHomeAct = this.activity;
        subHomeAct.hideProgress();
        subHomeAct.showError(errorCode);
    }
}
