/*
 * Shows a download error on the scrap screen, with the error code embedded in the message. Mode 0
 * reports an interrupted download and offers quit or resume through DownloadClickListener modes 0
 * and 1. Any other mode reports unusable received data and offers a single OK button routed to
 * ClickDispatcher code 23.
 */
package app.scrap.task;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.DownloadScrapAct;

import app.actionbar.ClickDispatcher;

public final class ErrorDialogTask implements Runnable {
    public final int mode;
    public final DownloadScrapAct activity;
    /**
     * Inserted as-is into the message text, so a code of -1008 appears as (エラーコード：-1008).
     */
    public final int errorCode;

    public ErrorDialogTask(DownloadScrapAct activity, int errorCode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                // The yes button, labelled quit, gets DownloadClickListener mode 0, which clears
                // the saved state and closes. The no button, labelled resume, gets mode 1.
                Spanned markupString = Html.fromHtml("ダウンロードが中断されました。<br/>(エラーコード:" + errorCode + ")<br/><br/>再開しますか？");
                ((TextView)activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.GONE);
                ((ProgressBar)activity.findViewById(R.id.scrap_progress)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_message)).setText(markupString);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.VISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.INVISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_yes)).setOnClickListener(new DownloadClickListener(this, 0));
                ((TextView)activity.findViewById(R.id.scrap_yes_text)).setText("やめる");
                ((FrameLayout)activity.findViewById(R.id.scrap_no)).setOnClickListener(new DownloadClickListener(this, 1));
                ((TextView)activity.findViewById(R.id.scrap_no_text)).setText("再開する");
                return;
            }
            default: {
                // The yes/no row is hidden and only OK is shown, so this error offers no resume.
                Spanned markupString = Html.fromHtml("受信データに問題があるため復元できませんでした。(エラーコード：" + errorCode + ")<br/><br/>スクラップを保存している端末で再度アップロードしてから実行してください。");
                ((TextView)activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.GONE);
                ((ProgressBar)activity.findViewById(R.id.scrap_progress)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_message)).setText(markupString);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.INVISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.VISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(23, this));
                ((TextView)activity.findViewById(R.id.scrap_ok_text)).setText("OK");
                return;
            }
        }
    }
}
