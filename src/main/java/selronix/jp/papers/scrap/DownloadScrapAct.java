/*
 * Confirms and runs the restore of scrap data that was saved for a time on a server. onCreate
 * first looks for a cached download file and a positive saved progress count. If both exist it
 * resumes the earlier download at once; otherwise it clears the saved state and shows the
 * explanation with cancel and start buttons. startDownload posts two state tasks to the shared
 * handler, then picks one of three download paths from the current auth status. closeActivity
 * dismisses the progress dialog that onResume creates, and onKeyDown reports every key as handled.
 */
package selronix.jp.papers.scrap;

import app.clock.MultiTask;
import app.common.FileUtils;
import app.download.RetryDialogFragment;
import app.download.ScrapHelper;
import app.legacy.LoggingUtils;
import app.net.TaskHolder;
import app.scrap.task.DownloadButtonClickListener;
import app.scrap.task.DownloadCallback;
import app.scrap.task.DownloadStateTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.download.BaseActivity;

import java.io.File;

import selronix.jp.papers.R;

public class DownloadScrapAct extends BaseActivity {

    public final static int DEFAULT_VALUE = 0;
    /**
     * The handler is created along with the activity on the main thread, so the state tasks posted
     * to it run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Created lazily in onResume and set back to null by closeActivity, so any code that uses it
     * must check for null.
     */
    public ProgressDialog progressDialog = null;
    /**
     * The three prebuilt state tasks differ only in the code 7, 8 or 9; C and A are posted again
     * on every startDownload.
     */
    public final DownloadStateTask stateTaskA = new DownloadStateTask(this,7);
    public final DownloadStateTask stateTaskB = new DownloadStateTask(this,8);
    public final DownloadStateTask stateTaskC = new DownloadStateTask(this,9);

     /**
      * Static and takes the activity explicitly. It posts state task C and then task A, in that
      * order, and then branches on the auth status computed for the current time.
      */
     public static void startDownload(DownloadScrapAct activity) {
        if (null != activity.handler) {
            activity.handler.post(activity.stateTaskC);
            activity.handler.post(activity.stateTaskA);
        }

        // 認証状態に応じて処理を分岐する
        int authResult = LoggingUtils.getAuthStatus(activity.getApplicationContext(), System
                .currentTimeMillis());
        // Status 2 starts a temporary download through a TaskHolder with code 23, and status 3
        // shows a retry dialog. Any other value downloads from the configured scrap URL on a new
        // thread. Each path gets its own DownloadCallback bound to this activity.
        if (authResult == 2) {
            /*
                 * 仮ダウンロード
                 */
            TaskHolder task = new TaskHolder(
                    activity, activity.handler, 23);
            DownloadCallback config = new DownloadCallback(activity);
            task.startTempDownload(activity.getApplicationContext(), config, activity.appComponent);

        } else if (authResult == 3) {
            DownloadCallback config = new DownloadCallback(activity);
            // The fragment transaction is skipped while the activity is finishing;
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved.
            if (!activity.isFinishing()) {
                activity.getSupportFragmentManager();
                RetryDialogFragment retry = new RetryDialogFragment();
                // Not cancelable, so the back key and touches outside the dialog do not dismiss
                // it.
                retry.setCancelable(false);
                retry.callback = config;
                FragmentManager fm = activity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction xact = fm.beginTransaction();
                xact.add(retry, null);
                xact.commitAllowingStateLoss();
            }
            /*
                 * バックグランドでダウンロード
                 */
        } else {
            String site = activity.appComponent.settings.downloadScrapUrl;
            Context appCon = activity.getApplicationContext();
            DownloadCallback config = new DownloadCallback(activity);
            // MultiTask runs on its own new thread rather than on the handler, so it does not
            // block the main thread.
            new Thread(new MultiTask(appCon, site, config)).start();
        }

    }

    /**
     * Dismisses the dialog only while it is showing and always sets the field to null, then
     * finishes with the stay/fade_out transition.
     */
    public final void closeActivity() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        finish();
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }

    /**
     * Sends log event "61", posts state task 3 to the handler and runs state task 2 on a new
     * thread, so the two can run at the same time.
     */
    public final void resumeSavedDownload() {
        LoggingUtils.sendSimpleLog(getApplicationContext(), "61");
        if (null == handler) {
            closeActivity();
        }
        handler.post(new DownloadStateTask(this, 3));
        new Thread(new DownloadStateTask(this, 2)).start();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        //タイトルバーをなくす
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_scrap_confirm);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        {
            Context context = getApplicationContext();

            // The cache counts as usable only when downloadAPIData.jsd exists in the app's file
            // storage; a missing file, or any exception while checking, clears the saved download
            // state instead.
            boolean downloadCacheOK = true;
            try {
                File f = context.getFileStreamPath("downloadAPIData.jsd");
                if (null == f || !f.exists()) {
                    ScrapHelper.clearDownloadState(context);
                    downloadCacheOK = false;
                }
            } catch (Exception e) {
                ScrapHelper.clearDownloadState(context);
                downloadCacheOK = false;
            }
            if (downloadCacheOK) {
                SharedPreferences prefs = context.getSharedPreferences(
                        "download_scrap", Context.MODE_PRIVATE);
                // The saved progress count defaults to 0, so with no stored value the state is
                // cleared and the confirm screen is shown.
                int progressCount = prefs.getInt("pregress_count", 0);
                // 途中まで進んだダウンロードがあれば再開する
                if (progressCount > 0) {
                    resumeSavedDownload();
                    // Returning here skips the explanation and the button setup, so a resumed
                    // download never shows the confirm buttons.
                    return;
                }
                else {
                    ScrapHelper.clearDownloadState(context);
                }
            }
        }

        // スクラップデータ一時保存の説明文
        Spanned htmlstr = Html
                .fromHtml("このメニューは、機種変更やアプリの再インストールなどを行った際、「スクラップデータ一時保存」でインターネット上のサーバーに一時保存したスクラップ帳のデータを、新しいアプリに復元するものです。<br/>※一時保存したデータの保存期間は７２時間です。これ以上経過した場合は復元できなくなりますのでご注意ください。");
        TextView tv3 = (TextView) findViewById(R.id.scrap_message);

        tv3.setText(htmlstr);

        LinearLayout layoutA = (LinearLayout) this
                .findViewById(R.id.scrap_buttons_yn);
        // Only the two-button row is visible at the start; the single-button row is INVISIBLE, so
        // it still keeps its space in the layout.
        layoutA.setVisibility(View.VISIBLE);

        LinearLayout controlView = (LinearLayout) this
                .findViewById(R.id.scrap_buttons_ok);
        controlView.setVisibility(View.INVISIBLE);

        //キャンセル
        FrameLayout footerCancel = (FrameLayout) this
                .findViewById(R.id.scrap_yes);
        // The view with id scrap_yes is wired as the cancel button (listener code 0), and scrap_no
        // as the start button (code 1).
        footerCancel.setOnClickListener(new DownloadButtonClickListener(this,0));
        TextView footerTv = (TextView) this
                .findViewById(R.id.scrap_yes_text);
        footerTv.setText("キャンセル");

        //開始ボタン設定
        FrameLayout footer = (FrameLayout) this
                .findViewById(R.id.scrap_no);
        footer.setOnClickListener(new DownloadButtonClickListener(this,1));
        TextView footerTvA = (TextView) this
                .findViewById(R.id.scrap_no_text);
        footerTvA.setText("開始する");
    }

    @Override
    public final void onResume() {
        super.onResume();
        //プログレスダイアログを生成する
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.hide();
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key, back included, is reported as handled and nothing else happens, so the back
        // key does not close this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;   
        }

        return true;
    }

}
