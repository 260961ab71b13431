/*
 * Acts on the two buttons of the confirmation screen built by UploadViewUpdater mode 6: action 0
 * closes the activity, and any other value starts uploadScraps(false).
 */
package app.scrap.task;

import android.view.View;

public final class ScrapRetryClickListener implements View.OnClickListener { public final int action; public final UploadViewUpdater owner;
    public ScrapRetryClickListener(UploadViewUpdater o, int a) { action = a; owner = o; }
    @Override public void onClick(View v) { switch (action) {
        default: owner.activity.uploadScraps(false); break; //action=1
        case (0): owner.activity.dismissAndFinish(); break;
    }}
}
