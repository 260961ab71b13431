/*
 * Acts on the three buttons of the prompt that UploadInterruptedUpdater builds after an upload
 * stops. Action 0 clears stored scrap upload data and closes the activity, 1 calls
 * uploadScraps(true), and any other value calls uploadScraps(false).
 */
package app.scrap.task;

import android.view.View;

import app.download.DownloadUtils;

public final class UploadActionClickListener implements View.OnClickListener {
    public final int action; public final UploadInterruptedUpdater owner;
    public UploadActionClickListener(UploadInterruptedUpdater o, int a) { action = a; owner = o; }
    @Override public void onClick(View v) {
        switch (action) {
            case (0): {
                DownloadUtils.clearScrapUploadData(owner.activity.getApplicationContext());
                owner.activity.dismissAndFinish();
                break;
            }
            // The updater passes 1 for the middle skip button and 2 for the resume button.
            case (1): owner.activity.uploadScraps(true); break;
            default: owner.activity.uploadScraps(false); break;
        }
    }
}
