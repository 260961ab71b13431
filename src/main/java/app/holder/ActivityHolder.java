/*
 * Switches the scrap restore screen from its progress state to a yes/no prompt. run hides the
 * progress text, percentage and bar, and writes an HTML message with the data size in megabytes
 * and the save time. It shows the yes/no row, hides the OK row and gives both buttons a
 * ScrapActionClickListener. scrap_yes is labelled cancel and gets kind 0, and scrap_no is labelled
 * start and gets kind 1.
 */
package app.holder;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.scrap.task.ScrapActionClickListener;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.DownloadScrapAct;

/**
 * Posted by MultiTask when the saved scrap data fits on the device: shows the size and the save
 * time and asks whether to restore. It touches views, so it must run on the UI thread.
 */
public final class ActivityHolder implements Runnable {
    public final DownloadScrapAct activity;
    public final long totalBytes;
    /**
     * Shown exactly as given, so the caller supplies it already formatted.
     */
    public final String savedAt;

    public ActivityHolder(DownloadScrapAct activity, long totalBytes, String savedAt) {
        this.activity = activity;
        this.totalBytes = totalBytes;
        this.savedAt = savedAt;
    }

    @Override
    public final void run() {
        DownloadScrapAct activity = this.activity;
        ((TextView) activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.GONE);
        ((TextView) activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.GONE);
        ((ProgressBar) activity.findViewById(R.id.scrap_progress)).setVisibility(View.GONE);
        // Bytes become megabytes by dividing by 1024 twice, e.g. 5767168 bytes gives 5.5, which
        // %.2f prints as 5.50.
        float mb = this.totalBytes / 1024.0f / 1024.0f;
        // fromHtml is needed so that the br tags become line breaks in the TextView.
        Spanned spanned = Html.fromHtml("一時保存されているデータを復元します。よろしいですか？<br/><br/>"
                + String.format("データ量：約%.2f[MB]", mb) + "<br/>"
                + "保存日時：" + this.savedAt
                + "<br/><br/>※Wi-Fi環境でのご利用を推奨します。");
        ((TextView) activity.findViewById(R.id.scrap_message)).setText(spanned);
        ((LinearLayout) activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.VISIBLE);
        ((LinearLayout) activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.INVISIBLE);
        ((FrameLayout) activity.findViewById(R.id.scrap_yes)).setOnClickListener(new ScrapActionClickListener(this, 0));
        ((TextView) activity.findViewById(R.id.scrap_yes_text)).setText("キャンセル");
        ((FrameLayout) activity.findViewById(R.id.scrap_no)).setOnClickListener(new ScrapActionClickListener(this, 1));
        ((TextView) activity.findViewById(R.id.scrap_no_text)).setText("開始する");
    }
}
