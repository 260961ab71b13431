package app.scrap.task;

import android.view.View;

import selronix.jp.papers.scrap.DownloadScrapAct;

/**
 * Action 0 starts the download. Any other value only rechecks the download state through
 * checkDownloadState.
 */
public final class DownloadButtonClickListener implements View.OnClickListener {
    public final DownloadScrapAct activity;
    public final int action;

    public DownloadButtonClickListener(DownloadScrapAct activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.startDownload();
                return;
            default:
                DownloadScrapAct.checkDownloadState(this.activity);
                return;
        }

    }
}
