package app.scrap.task;

import android.view.View;

import app.download.ScrapHelper;

import app.legacy.LoggingUtils;

import selronix.jp.papers.scrap.DownloadScrapAct;

/**
 * One listener class serves two buttons on the download screen. action picks the behaviour.
 */
public final class ScrapButtonListener implements View.OnClickListener {
    public final DownloadStateTask owner;
    public final int action;

    public ScrapButtonListener(DownloadStateTask owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Action 0 logs event "63" and clears the saved download state before closeActivity,
            // so nothing is left to resume.
            case 0: {
                DownloadScrapAct activity = this.owner.activity;
                LoggingUtils.sendSimpleLog(activity.getApplicationContext(), "63");
                ScrapHelper.clearDownloadState(activity.getApplicationContext());
                activity.closeActivity();
                return;
            }
            // Any action other than 0 resumes the download.
            default: {
                DownloadScrapAct activity = this.owner.activity;
                int status = DownloadScrapAct.DEFAULT_VALUE;
                activity.resumeSavedDownload();
                return;
            }
        }

    }
}
