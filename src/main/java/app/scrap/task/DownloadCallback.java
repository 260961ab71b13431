/*
 * Receives transfer and status events for the download screen and turns them into activity
 * actions. onIdle only posts stateTaskB when a handler exists, onHide also initializes TaskHolder
 * and restarts the download, and onResume just restarts it. onLogin passes its two strings to
 * TaskHolder.startFileDownload with a ResultDispatcher tagged 8, which routes results back to this
 * same callback.
 */
package app.scrap.task;

import android.os.Handler;

import app.download.ResultDispatcher;
import app.download.StatusListener;
import app.download.TransferListener;

import app.net.TaskHolder;

import selronix.jp.papers.scrap.DownloadScrapAct;

public final class DownloadCallback implements TransferListener, StatusListener {
    public final DownloadScrapAct activity;

    public DownloadCallback(DownloadScrapAct activity) {
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        DownloadScrapAct activity = this.activity;
        Handler handler = activity.handler;
        // The handler can be null, and then stateTaskB is not posted at all.
        if (handler != null) {
            handler.post(activity.stateTaskB);
        }

    }

    @Override
    public void onHide() {
        DownloadScrapAct activity = this.activity;
        // Services are initialized before stateTaskB is posted and before the state check runs.
        TaskHolder.init(activity.getApplicationContext());
        Handler handler = activity.handler;
        if (handler != null) {
            handler.post(activity.stateTaskB);
        }

        DownloadScrapAct.startDownload(activity);
    }

    @Override
    public void onLogin(String string1, String string2) {
        DownloadScrapAct activity = this.activity;
        TaskHolder taskHolder = new TaskHolder(activity, activity.handler, 23);
        // The dispatcher holds this object, so the outcome of the file download comes back through
        // these same listener methods.
        ResultDispatcher resultDispatcher = new ResultDispatcher(8, this);
        taskHolder.startFileDownload(activity.getApplicationContext(), string1, string2, resultDispatcher, activity.appComponent);
    }

    @Override
    public void onResume() {
        DownloadScrapAct.startDownload(this.activity);
    }
}
