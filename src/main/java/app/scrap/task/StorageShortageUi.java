/*
 * Turns the download screen into an out-of-space notice. It hides two status texts and the
 * progress spinner, shows an HTML message naming requiredSpaceMb, and swaps the yes/no buttons for
 * a single OK button wired to ClickDispatcher code 24. Because it changes views, run has to
 * execute on the UI thread.
 */
package app.scrap.task;

import android.text.Html;
import android.text.Spanned;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.actionbar.ClickDispatcher;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.DownloadScrapAct;

public final class StorageShortageUi implements Runnable {
    public final DownloadScrapAct activity;
    /**
     * The value is shown as given, in megabytes; for example, 120 appears as "必要な空き容量：120MB", with
     * the <br/> tags turned into blank lines by Html.fromHtml.
     */
    public final long requiredSpaceMb;

    public StorageShortageUi(DownloadScrapAct activity, long requiredSpaceMb) {
        this.activity = activity;
        this.requiredSpaceMb = requiredSpaceMb;
    }

    /**
     * The yes/no layer becomes INVISIBLE (4) and keeps its space, while the OK layer becomes
     * VISIBLE (0).
     */
    @Override
    public final void run() {
        ((TextView) this.activity.findViewById(2131296415)).setVisibility(8);
        ((TextView) this.activity.findViewById(2131296416)).setVisibility(8);
        ((ProgressBar) this.activity.findViewById(R.id.scrap_progress)).setVisibility(8); // 処理中インジケーター非表示

        // メッセージ生成
        Spanned html = Html.fromHtml(
                "端末の空き容量が不足しているため実行できません。<br/><br/>"
                        + "必要な空き容量：" + this.requiredSpaceMb + "MB<br/><br/>"
                        + "空き容量を増やしてから再度実行してください。");
        ((TextView) this.activity.findViewById(R.id.scrap_message)).setText(html); // メッセージ表示

        // ボタンエリア
        ((LinearLayout) this.activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(4); // ダウンロードキャンセルボタンレイヤー非表示
        ((LinearLayout) this.activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(0); // ダウンロードOKボタンレイヤー表示
        ((FrameLayout) this.activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(24, this)); // ダウンロードOKボタン
        ((TextView) this.activity.findViewById(R.id.scrap_ok_text)).setText("OK"); // ダウンロードOKボタンのテキスト
    }
}
