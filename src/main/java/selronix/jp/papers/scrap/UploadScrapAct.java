/*
 * Screen that sends the locally stored scrap data to a server. On creation it counts rows in
 * tbl_upload_scrap_data with status '0': if there are any, the upload starts at once; otherwise it
 * shows a notice with a cancel button and a start button, both wired to UploadStartClickListener.
 * uploadScraps posts a view update to the main-thread handler and runs a ScrapUploadTask on a new
 * thread, which reports back through an UploadCallback bound to this activity. checkUploadState
 * takes the activity, queues the dismiss and hide updaters, and branches on the auth status from
 * LoggingUtils. dismissAndFinish closes the progress dialog and ends the screen with a fade.
 */
package selronix.jp.papers.scrap;

import app.net.TaskHolder;

import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import app.upload.ScrapUploadTask;

import app.download.BaseActivity;

import selronix.jp.papers.R;

import app.scrap.task.UploadCallback;
import app.scrap.task.UploadViewUpdater;
import app.scrap.task.UploadStartClickListener;
import app.download.RetryDialogFragment;
import app.legacy.LoggingUtils;
import app.database.AppDatabaseHelper;

public class UploadScrapAct extends BaseActivity {

	/* 
	 * イベント処理用ハンドラ
	 */
    public final Handler handler = new Handler();

	/* プログレスダイアログ */
	public ProgressDialog progressDialog = null;

	/**
	 * These three updaters are built once and the same instances are posted each time
	 * checkUploadState queues them.
	 */
	public final UploadViewUpdater hideDialogTask = new UploadViewUpdater(this, 3);

	public final UploadViewUpdater retryTask = new UploadViewUpdater(this, 4);

	public final UploadViewUpdater dismissTask = new UploadViewUpdater(this, 5);

	public static final int c_result = 0;

	/**
	 * アップロード処理を開始する。
	 */
	public final void uploadScraps(boolean uploadTempScrap) {

		LoggingUtils.sendSimpleLog(getApplicationContext(),"60");

		if (handler == null) {
			this.dismissAndFinish();
		}
		// The Handler was created in a field initializer, so it is bound to the thread that built
		// the activity (the UI thread). The updater therefore runs there, not on the upload thread
		// started below.
		handler.post(new UploadViewUpdater(this, 0));

		// 新規にスレッドを作成
		Context context = getApplicationContext();
		// The target URL comes from the settings on appComponent, which is inherited from
		// BaseActivity.
		String serverUrl = appComponent.settings.uploadScrapUrl;
		UploadCallback callback = new UploadCallback(this);
		ScrapUploadTask task = new ScrapUploadTask(uploadTempScrap, context, callback, serverUrl);

		// The upload runs off the UI thread, and nothing here waits for it. Results come back only
		// through the callback.
		new Thread(task).start();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.upload_scrap_confirm);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Context context = getApplicationContext();

		boolean dataExists = false;

		AppDatabaseHelper db = null;

		try {
			db = new AppDatabaseHelper(context, 5);
			String countSql = "select count(*) from tbl_upload_scrap_data where status = '0';";
			// Counts the pending rows. The helper is closed in finally even if the query throws.
			String[][] result = db.querySelect(countSql);

			try {
				// result[0][0] is the single count cell. A null or empty result, or text that does
				// not parse, falls into the catch and counts as no pending data.
				if (Integer.parseInt(result[0][0]) > 0) {
					dataExists = true;
				}

			} catch (Exception e) {
				dataExists = false;
			}
		} finally {

			if (db != null) {
				db.close();
			}
		}

		// Pending rows skip the notice and upload straight away with false. For example, a count
		// of 3 goes here, and a count of 0 shows the notice.
		if (dataExists == true) {

			uploadScraps(false);

		} else {

			String html_text = "このメニューは、機種変更やアプリの再インストールなどを行う際、"
					+ "スクラップ帳のデータをインターネット上のサーバーに一時保存するものです。"
					+ "一時保存したデータはメニューページの「スクラップデータ復元」から"
					+ "ダウンロードして復元できます。<br/>"
					+ "※<font color=\"#FF0000\">データの一時保存期間は７２時間です。</font>"
					+ "これ以上経過すると復元できなくなりますのでご注意ください。";

			// fromHtml renders the <br/> and the red font tag in the notice text.
			Spanned htmlView = Html.fromHtml(html_text);
			// 表示内容セット
			TextView dialogMessage = (TextView) findViewById(R.id.scrap_status_text);
			dialogMessage.setText(htmlView);

			LinearLayout mainView = (LinearLayout) findViewById(R.id.scrap_yesno_layout);
			mainView.setVisibility(View.VISIBLE);

			LinearLayout stackView = (LinearLayout) findViewById(R.id.scrap_single_button_layout);
			// INVISIBLE hides the single-button row but keeps its layout space, unlike the GONE
			// used for the middle buttons below.
			stackView.setVisibility(View.INVISIBLE);

			// キャンセルボタン
			FrameLayout buttonCancel = (FrameLayout) findViewById(R.id.btyes_left_frame);
			// Listener mode 0 goes on the left (cancel) frame and mode 1 on the right (start)
			// frame.
			buttonCancel.setOnClickListener(new UploadStartClickListener(this,
					0));
			TextView buttonCancelTitle = (TextView) findViewById(R.id.btyes_left_frame_all_text);

			buttonCancelTitle.setText("キャンセル");

			FrameLayout buttonAgree = (FrameLayout) findViewById(R.id.btno_frame);
			buttonAgree.setVisibility(View.GONE);

			View buttonAgreeTitle = findViewById(R.id.btyes_midbox_frame);
			buttonAgreeTitle.setVisibility(View.GONE);

			FrameLayout buttonStartUpload = (FrameLayout) findViewById(R.id.btyes_right_frame);
			buttonStartUpload
					.setOnClickListener(new UploadStartClickListener(this, 1));

			TextView buttonStartUploadTitle = (TextView) findViewById(R.id.btyes_right_frame_all_text);
			buttonStartUploadTitle.setText("開始する");
		}

	}

	@Override
	public final void onResume() {
		super.onResume();

		// A new dialog is built on every resume and starts hidden. Because it is not cancelable,
		// the back key does not dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.hide();
		progressDialog.setCancelable(false);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so each press is consumed here instead of reaching the
		// default Activity handling.
		return true;
	}

	/**
	 * 認証状態に応じて処理を分岐します。
	 */
	public static void checkUploadState(UploadScrapAct self) {
		// The dismiss and hide updaters are queued first, so they run before anything else this
		// method posts to the same handler.
		if (self.handler != null) {
			self.handler.post(self.dismissTask);
			self.handler.post(self.hideDialogTask);

		}

		long currentMilliSeconds = System.currentTimeMillis();
		// The status is read for the current time. Only 2 and 3 have their own branches; every
		// other value takes the last branch.
		int simpleAuthStatus = LoggingUtils.getAuthStatus(self
				.getApplicationContext(), currentMilliSeconds);

		if (simpleAuthStatus == 2) {

			TaskHolder taskHolder = new TaskHolder(self, self.handler,
					23);
			UploadCallback callback = new UploadCallback(self);
			taskHolder.startTempDownload(self.getApplicationContext(), callback,
					self.appComponent);

		} else if (simpleAuthStatus == 3) {

			UploadCallback callback = new UploadCallback(self);

			// A finishing activity must not get a new fragment, so status 3 stops here in that
			// case.
			if (self.isFinishing()) {
				return;
			}

			FragmentManager fm = self.getSupportFragmentManager();

			RetryDialogFragment newFragment = new RetryDialogFragment();

			newFragment.setCancelable(false);

			// The callback is set on the fragment before the transaction commits.
			newFragment.callback = callback;
			FragmentManager fragmentManager = self.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// Container id 0 attaches the fragment without a parent view. commitAllowingStateLoss
			// lets the commit go through even after state is saved, where commit() would throw.
			fragmentTransaction.add(0, newFragment, null);
			fragmentTransaction.commitAllowingStateLoss();

		} else {

			if (self.handler != null) {
				// The retry updater and then updater 6 queue behind the dismiss and hide updaters
				// posted at the top.
				self.handler.post(self.retryTask);
			}

			if (self.handler == null) {
				self.dismissAndFinish();
			}

			self.handler.post(new UploadViewUpdater(self, 6));

		}
	}

	public final void dismissAndFinish() {

		// Only a dialog that is showing is dismissed. The field is then nulled in every case.
		if (this.progressDialog != null) {
			if (this.progressDialog.isShowing() == true) {
				this.progressDialog.dismiss();
			}
		}

		this.progressDialog = null;

		this.finish();

		// Must follow finish() to replace the exit animation: stay applies to the incoming screen
		// and fade_out to this one.
		this.overridePendingTransition(R.anim.stay, R.anim.fade_out);

	}

}
