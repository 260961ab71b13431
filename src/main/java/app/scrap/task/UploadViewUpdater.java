/*
 * Switches the upload activity's single screen between its states, with the state chosen by the
 * mode passed at construction. Modes 0 to 2 and 6 rearrange the shared progress views, status text
 * and the yes/no or single-button rows, and attach new click listeners that hold this updater, so
 * those listeners reach the activity through it. Modes 3 to 5 only show, hide or relabel the
 * activity's progress dialog, and any other mode shows the no-data message. Each screen sets both
 * button rows' visibility because the same views are reused from mode to mode.
 */
package app.scrap.task;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.UploadScrapAct;

import app.actionbar.ClickDispatcher;
import app.download.DownloadUtils;
import app.common.FileUtils;
import app.util.CommonUtils;

public final class UploadViewUpdater implements Runnable {
    /**
     * The activity is read by the listeners created here through their owner field, so it must be
     * the activity whose views are changed.
     */
    public final UploadScrapAct activity; public final int mode;
    public UploadViewUpdater(UploadScrapAct a, int m) { mode = m; activity = a; }
    @Override public final void run() {
        UploadScrapAct activity = this.activity; switch (mode) {
            // Progress state: the title, message and bar are shown, and the single cancel button
            // is routed to ClickDispatcher with code 27 and this updater.
            case(0):
                ((TextView) activity.findViewById(R.id.scrap_progress_title)).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.scrap_progress_message)).setVisibility(View.VISIBLE);
                ((ProgressBar) activity.findViewById(R.id.scrap_progress_bar)).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.scrap_status_text)).setText("※キャンセルする場合は、始めから操作し直してください。");
                ((LinearLayout) activity.findViewById(R.id.scrap_yesno_layout)).setVisibility(View.INVISIBLE);
                ((LinearLayout) activity.findViewById(R.id.scrap_single_button_layout)).setVisibility(View.VISIBLE);
                ((FrameLayout) activity.findViewById(R.id.scrap_single_button)).setOnClickListener(new ClickDispatcher(27, this));
                ((TextView) activity.findViewById(R.id.scrap_single_button_text)).setText("キャンセル");
                break;
            // Cancel prompt: progress views are hidden, and the left and right buttons get
            // ScrapCancelClickListener actions 0 (stop and clear) and 1 (resume).
            case(1):
                ((TextView) activity.findViewById(R.id.scrap_progress_title)).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.scrap_progress_message)).setVisibility(View.GONE);
                ((ProgressBar) activity.findViewById(R.id.scrap_progress_bar)).setVisibility(View.GONE);
                Spanned txt = Html.fromHtml("処理をキャンセルします。よろしいですか？");
                ((TextView) activity.findViewById(R.id.scrap_status_text)).setText(txt);
                ((LinearLayout) activity.findViewById(R.id.scrap_yesno_layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.scrap_single_button_layout)).setVisibility(View.INVISIBLE);
                ((FrameLayout) activity.findViewById(R.id.btyes_left_frame)).setOnClickListener(new ScrapCancelClickListener(this,0));
                ((TextView) activity.findViewById(R.id.btyes_left_frame_all_text)).setText("キャンセル");
                ((FrameLayout) activity.findViewById(R.id.btyes_right_frame)).setOnClickListener(new ScrapCancelClickListener(this,1));
                ((TextView) activity.findViewById(R.id.btyes_right_frame_all_text)).setText("再開する");
                break;
            // Finished state: the upload message is shown with one OK button routed to
            // ClickDispatcher with code 28.
            case(2):
                ((TextView) activity.findViewById(R.id.scrap_progress_title)).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.scrap_progress_message)).setVisibility(View.GONE);
                ((ProgressBar) activity.findViewById(R.id.scrap_progress_bar)).setVisibility(View.GONE);
                Spanned txta = Html.fromHtml("スクラップ帳データの一時保存が完了しました。<br/>復元するときは「スクラップデータ復元」でデータをダウンロードしてください。");
                ((TextView) activity.findViewById(R.id.scrap_status_text)).setText(txta);
                ((LinearLayout) activity.findViewById(R.id.scrap_yesno_layout)).setVisibility(View.INVISIBLE);
                ((LinearLayout) activity.findViewById(R.id.scrap_single_button_layout)).setVisibility(View.VISIBLE);
                ((FrameLayout) activity.findViewById(R.id.scrap_single_button)).setOnClickListener(new ClickDispatcher(28, this));
                ((TextView) activity.findViewById(R.id.scrap_single_button_text)).setText("OK");
                break;
            case(3):
                // Any exception from show() is caught and ignored, so the mode changes nothing
                // further; a null dialog is skipped.
                if (activity.progressDialog != null) try { activity.progressDialog.show(); } catch (Exception e) { }
                break;
            case(4):
                // hide() keeps the dialog object, so a later mode 3 can show it again.
                if (activity.progressDialog != null) try { activity.progressDialog.hide(); } catch (Exception e) { }
                break;
            case(5):
                // Unlike modes 3 and 4, setMessage runs without a try block, so an exception from
                // it propagates out of run().
                if (activity.progressDialog != null) activity.progressDialog.setMessage(activity.getResources().getString(R.string.waiting));
                break;
            case(6): /* Confirm Upload */
                StringBuilder b = new StringBuilder("スクラップ帳のデータをクラウド（インターネット上）にアップロードし、一時保存します。<br/>");
                // The folder measured is the storage path, then appComponent.rootPath, then
                // "scrap_data/", joined by FileUtils.concat.
                File d = new File(FileUtils.concat(new StringBuilder().append(CommonUtils.getStoragePath(activity.getApplicationContext(),activity.appComponent.debug)),activity.appComponent.rootPath,"scrap_data/"));
                // Divides the byte total twice by 1024 to give megabytes as a float.
                float s = DownloadUtils.getDirectorySize(d) / 1024.0f / 1024.0f;
                // Picks the unit by size: 15,728,640 bytes gives 15.0 and prints "約15[MB]";
                // 5,242,880 gives 5.00 MB; 524,288 gives 0.5 and prints 512.00 KB. Exactly 10 MB
                // takes the two-decimal MB branch, and exactly 1 MB prints as 1024.00 KB.
                // String.format uses the default locale, so the decimal mark can differ.
                if (s > 10) b.append(String.format("データ量：約%.0f[MB]", s));
                else if (s > 1) b.append(String.format("データ量：約%.2f[MB]", s));
                else b.append(String.format("データ量：約%.2f[KB]", s * 1024.0f));
                // The whole message goes through Html.fromHtml, so the br tags in every part
                // become line breaks.
                b.append("<br/><br/>※Wi-Fi環境でのご利用を推奨します。");
                Spanned text_confirm = Html.fromHtml(b.toString());
                ((TextView) activity.findViewById(R.id.scrap_status_text)).setText(text_confirm);
                ((LinearLayout) activity.findViewById(R.id.scrap_yesno_layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.scrap_single_button_layout)).setVisibility(View.INVISIBLE);
                ((FrameLayout) activity.findViewById(R.id.btyes_left_frame)).setOnClickListener(new ScrapRetryClickListener(this,0));
                ((TextView) activity.findViewById(R.id.btyes_left_frame_all_text)).setText("キャンセル");
                ((FrameLayout) activity.findViewById(R.id.btno_frame)).setVisibility(View.GONE);
                // Together with btno_frame, this hides the skip button and its spacer, which
                // UploadInterruptedUpdater may have shown, leaving only cancel and upload.
                activity.findViewById(R.id.btyes_midbox_frame).setVisibility(View.GONE);
                ((FrameLayout) activity.findViewById(R.id.btyes_right_frame)).setOnClickListener(new ScrapRetryClickListener(this,1));
                ((TextView) activity.findViewById(R.id.btyes_right_frame_all_text)).setText("アップロード");
                break;
            // Reached by any mode outside 0 to 6, including the 7 that UploadStartClickListener
            // posts when the scrap list is empty; OK goes to ClickDispatcher with code 29.
            default:
                ((TextView) activity.findViewById(R.id.scrap_status_text)).setText("スクラップ帳に保存されているデータがありません。");
                ((LinearLayout) activity.findViewById(R.id.scrap_yesno_layout)).setVisibility(View.INVISIBLE);
                ((LinearLayout) activity.findViewById(R.id.scrap_single_button_layout)).setVisibility(View.VISIBLE);
                ((FrameLayout) activity.findViewById(R.id.scrap_single_button)).setOnClickListener(new ClickDispatcher(29, this));
                ((TextView) activity.findViewById(R.id.scrap_single_button_text)).setText("OK");
                break;
        }
    }
}
