/*
 * Handles the two buttons for a saved download. Action 0 clears the saved download state and then
 * closes the screen; any other value resumes the saved download. owner.activity must be a
 * DownloadScrapAct, or the cast throws ClassCastException.
 */
package app.scrap.task;

import android.view.View;

import app.download.ScrapHelper;

import app.holder.ActivityHolder;

import selronix.jp.papers.scrap.DownloadScrapAct;

public final class ScrapActionClickListener implements View.OnClickListener {
    public final ActivityHolder owner;
    public final int action;

    public ScrapActionClickListener(ActivityHolder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The state is cleared before closing, so nothing is left to resume later.
                ScrapHelper.clearDownloadState(((DownloadScrapAct) this.owner.activity).getApplicationContext());
                ((DownloadScrapAct) this.owner.activity).closeActivity();
                return;
            default:
                DownloadScrapAct activity = ((DownloadScrapAct) this.owner.activity);
                int status = DownloadScrapAct.DEFAULT_VALUE;
                activity.resumeSavedDownload();
        }

    }
}
