/*
 * Upload-screen counterpart of DownloadCallback. onIdle posts retryTask when a handler exists;
 * onHide initializes TaskHolder, posts retryTask and rechecks the upload state; onResume only
 * rechecks. onLogin starts a file transfer with its two strings through a TaskHolder built with
 * code 23, and a ResultDispatcher tagged 9 routes the results back to this callback.
 */
package app.scrap.task;

import android.os.Handler;

import app.download.ResultDispatcher;
import app.download.StatusListener;
import app.download.TransferListener;

import app.net.TaskHolder;

import selronix.jp.papers.scrap.UploadScrapAct;

public final class UploadCallback implements TransferListener, StatusListener {
    public final UploadScrapAct activity;

    public UploadCallback(UploadScrapAct activity) {
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        UploadScrapAct activity = this.activity;
        Handler handler = activity.handler;
        // A null handler means retryTask is simply not posted.
        if (handler != null) {
            handler.post(activity.retryTask);
        }
    }

    @Override
    public void onHide() {
        UploadScrapAct activity = this.activity;
        TaskHolder.init(activity.getApplicationContext());
        Handler handler = activity.handler;
        if (handler != null) {
            handler.post(activity.retryTask);
        }

        UploadScrapAct.checkUploadState(activity);
    }

    @Override
    public void onLogin(String string1, String string2) {
        UploadScrapAct activity = this.activity;
        TaskHolder taskHolder = new TaskHolder(activity, activity.handler, 23);
        ResultDispatcher resultDispatcher = new ResultDispatcher(9, this);
        taskHolder.startFileDownload(activity.getApplicationContext(), string1, string2, resultDispatcher, activity.appComponent);
    }

    @Override
    public void onResume() {
        UploadScrapAct.checkUploadState(this.activity);
    }
}
