package app.scrap.task;

import android.view.View;

import androidx.fragment.app.E_2;
import androidx.fragment.app.a_2;

import app.common.FileUtils;

import app.download.PageViewerDialog;

import app.legacy.LoggingUtils;

import selronix.jp.papers.scrap.ScrapImageViewAct;

/**
 * Handles the close button (action 0) and the share button (any other value) on the scrap image
 * screen.
 */
public final class ScrapShareClickListener implements View.OnClickListener {
    public final ScrapImageViewAct activity;
    public final int action;

    public ScrapShareClickListener(ScrapImageViewAct activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                ScrapImageViewAct activity = this.activity;
                // Builds "paperName dateText pageText", then a newline, then the body. For
                // example, paper "P", date "D" and page "3" give "P D 3\n" followed by the body.
                // The body is trimmed and its line breaks are removed, so it stays one paragraph.
                String text = new StringBuilder().append(activity.scrap.paperName).append(" ").toString();
                text = new StringBuilder().append(text).append(activity.scrap.dateText).append(" ").toString();
                text = new StringBuilder().append(text).append(activity.scrap.pageText).append("\n").toString()
                        + activity.scrap.bodyText.trim().replace("\n", "");
                String url = activity.scrap.url;
                // The share is logged with the scrap id before the dialog opens. The log call and
                // the dialog both use type 5.
                LoggingUtils.sendCodeLog(activity.getApplicationContext(), activity.scrap.id, 5, 2);
                activity.e();
                PageViewerDialog dialog = new PageViewerDialog();
                dialog.L(true);
                dialog.shareText = text;
                dialog.shareUrl = url;
                dialog.shareType = 5;
                E_2 fragmentManager = activity.e();
                a_2 transaction = FileUtils.beginTransaction(fragmentManager, fragmentManager);
                transaction.f(0, dialog, null, 1);
                transaction.d(true);
                return;
        }

    }
}
