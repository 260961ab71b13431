package app.scrap.task;

import android.view.View;

import selronix.jp.papers.scrap.DownloadScrapAct;

/**
 * Action 0 (cancel) closes the screen. Any other value starts the download through
 * startDownload(DownloadScrapAct), which checks the auth state first.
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
                this.activity.closeActivity();
                return;
            default:
                DownloadScrapAct.startDownload(this.activity);
                return;
        }

    }
}
