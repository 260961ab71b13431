/*
 * Back and share actions on the scrap image screen. Action 0 finishes the activity. Any other
 * value builds a heading and a body from activity.scrapData and shows them in a PageViewerDialog,
 * logging a code event with the scrap's dataId before the dialog is added.
 */
package app.scrap.task;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.FileUtils;

import app.download.PageViewerDialog;

import app.legacy.LoggingUtils;

import selronix.jp.papers.scrap.ScrapImageViewAct;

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
                // Builds "mediaName publishDate kizimenName", then a newline, then the body. For
                // example, paper "P", date "D" and page "3" give "P D 3\n" followed by the body.
                // The title is trimmed and its line breaks are removed, so it stays one line.
                String text = new StringBuilder().append(activity.scrapData.mediaName).append(" ").toString();
                text = new StringBuilder().append(text).append(activity.scrapData.publishDate).append(" ").toString();
                text = new StringBuilder().append(text).append(activity.scrapData.kizimenName).append("\n").toString()
                        + activity.scrapData.title.trim().replace("\n", "");
                // The body is scrapData.text as it stands, neither trimmed nor joined onto one
                // line.
                String url = activity.scrapData.text;
                LoggingUtils.sendCodeLog(activity.getApplicationContext(), activity.scrapData.dataId, 5, 2);
                activity.getSupportFragmentManager();
                PageViewerDialog dialog = new PageViewerDialog();
                // As a cancelable dialog, it can be dismissed with the back key.
                dialog.setCancelable(true);
                dialog.title = text;
                dialog.body = url;
                dialog.counter = 5;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The dialog is added with no container and no tag. commitAllowingStateLoss lets
                // the commit go through even after the activity's state was saved, at the cost
                // that the dialog may not be restored.
                transaction.add(dialog, null);
                transaction.commitAllowingStateLoss();
                return;
        }

    }
}
