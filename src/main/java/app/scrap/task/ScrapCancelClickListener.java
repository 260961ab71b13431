/*
 * Acts on the two buttons of the cancel prompt that UploadViewUpdater mode 1 builds. Action 0
 * clears stored scrap upload data, sends log "62" and closes the activity; any other value resumes
 * with uploadScraps(false).
 */
package app.scrap.task;

import android.view.View;

import selronix.jp.papers.scrap.UploadScrapAct;

import app.download.DownloadUtils;
import app.legacy.LoggingUtils;

public final class ScrapCancelClickListener implements View.OnClickListener {
    public final int action; public final UploadViewUpdater owner;
    public ScrapCancelClickListener(UploadViewUpdater o, int a) { action = a; owner = o; }
    @Override public void onClick(View v) {
        switch (action) {
            case (0): {
                UploadScrapAct activity = owner.activity;
                DownloadUtils.clearScrapUploadData(activity.getApplicationContext());
                // Both calls use the application context fetched before dismissAndFinish runs.
                LoggingUtils.sendSimpleLog(activity.getApplicationContext(), "62");
                activity.dismissAndFinish();
                break;
            }
            default: owner.activity.uploadScraps(false); break;
        }
    }
}
