/*
 * Handles the two buttons of the interrupted-download dialog that ErrorDialogTask builds. Mode 0
 * clears the saved download state and closes the activity, and any other mode asks the activity to
 * resume the saved download.
 */
package app.scrap.task;

import android.view.View;

import selronix.jp.papers.scrap.DownloadScrapAct;

import app.download.ScrapHelper;

public final class DownloadClickListener implements View.OnClickListener {
    public final int mode;
    public final ErrorDialogTask owner;

    public DownloadClickListener(ErrorDialogTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        ErrorDialogTask owner = this.owner;
        switch(mode) {
            case 0: {
                // The saved state is cleared before closing, so quitting here drops what was
                // stored for a later resume.
                ScrapHelper.clearDownloadState(owner.activity.getApplicationContext());
                DownloadScrapAct downloadScrapAct = owner.activity;
                downloadScrapAct.closeActivity();
                return;
            }
            default: {
                DownloadScrapAct downloadScrapAct = owner.activity;
                downloadScrapAct.resumeSavedDownload();
                return;
            }
        }
    }
}
