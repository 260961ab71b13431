/*
 * Runs the app's startup as a queue of InitStep values. onCreate fills the queue, and runNextStep
 * drains it one step at a time, each step on a new thread through DispatchRunnable. A step hands
 * control back by calling runNextStep, as initApp does at its end, so the steps run in queue order
 * and the activity finishes once the queue is empty. initApp builds the AppComponent, loads the
 * remote settings, subscribes to push topics, requests the messaging token and creates the
 * notification channel. reload and the permission answer resume the queue.
 */
package selronix.jp.papers.top;

import app.api.ApiRequest;
import app.settings.AppComponent;
import app.clock.DispatchRunnable;
import app.clock.InitStep;
import app.clock.TopActCallback;
import clock.ResultCallback;
import clock.TokenResultListener;
import app.contents.AgreementResponse;
import app.contents.ContentLoader;
import app.download.FinishActivityListener;
import app.download.BaseActivity;
import app.download.ScrapHelper;
import selronix.jp.papers.R;
import app.settings.AppSettings;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.util.CommonUtils;
import app.util.HttpUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.LinkedList;
import java.util.List;

import jp.renrerel.viewer.viewer.base.CustamApplication;

/**
 * トップ表示画面
 */
public class TopAct extends BaseActivity {
	public boolean initialized = false;

	/** 初期化ステップキュー */
	public final LinkedList<InitStep> initSteps = new LinkedList<InitStep>();

	/** 破棄フラグ */
	public boolean destroyed = false;

	/* (非 Javadoc)
	 * @see app.download.BaseActivity#onDestroy()
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();

		// The inherited handler is set to null here, so anything that uses it after teardown has
		// to check for null.
		destroyed = true;
		handler = null;
	}

	/* (非 Javadoc)
	 * @see app.download.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.top);

		startTime = System.currentTimeMillis();
		// The previous start becomes the last one; the usage logs are purged after 7 idle days.
		android.content.SharedPreferences starts = getSharedPreferences("setting", MODE_PRIVATE);
		// commit writes synchronously. On the first start now_started_time is absent, so
		// last_started_time becomes 0.
		starts.edit().putLong("last_started_time", starts.getLong("now_started_time", 0L)).putLong("now_started_time", startTime).commit();

		// ネットワーク接続チェック
		if (HttpUtils.isNetworkConnected(getApplicationContext()) == true) {
			networkConnected = true;
		} else {
			networkConnected = false;
		}

		// The eleven steps run in exactly this order. A step that branches must change the queue
		// itself, for example by putting a step back in front with addFirst.
		initSteps.offer(InitStep.COPY_EX_STORAGE_FILE_TO_INNER);
		initSteps.offer(InitStep.START_INIT);
		initSteps.offer(InitStep.SET_VIEWER_SETTINGS);
		initSteps.offer(InitStep.GET_START_API_RESPONSE);
		initSteps.offer(InitStep.CHECK_APP_VERSION);
		initSteps.offer(InitStep.CHECK_AGREEMENT);
		initSteps.offer(InitStep.AGREEMENT_PROCESS);
		initSteps.offer(InitStep.SEND_AGREEMENT_DATA);
		initSteps.offer(InitStep.SHOW_INFO);
		initSteps.offer(InitStep.CHECK_NOTIFY_PERMISSION);
        initSteps.offer(InitStep.GO_NEXT_ACT);
		runNextStep();
	}

	/**
	 * 次のステップを実行する。<br>
	 * 分岐する可能性のある場合は、ステップ内部で制御すること。
	 */
	public final void runNextStep() {
		// poll takes the head of the queue or returns null when it is empty, so an exhausted queue
		// finishes the activity.
		InitStep step = initSteps.poll();
		if (step == null) {
			// ステップが残っていなければ、終了
			finish();
			return;
		}

		// Each step runs on its own new thread, so a step's work stays off the main thread and any
		// view changes have to be posted back to it.
		new Thread(new DispatchRunnable(this, step, 0)).start();
	}
	
	/**
	 * 通知権限リクエスト
	 */
	public final ActivityResultLauncher permissionLauncher =
			registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				new ResultCallback(0, this)
			);

	/** Value handed to the startup callbacks; the step itself comes from the queue. */
	public static final int DEFAULT_INIT_STEP = 0;

	/** true when the terms must be agreed (again) before going on */
	public boolean needsAgreement = false;

	/**
	 * The start data could not be loaded: the error is shown and the screen closes.
	 */
	public final void onLoadError() {
		showErrorDialog("通信エラー", "データ取得に失敗しました。通信環境の良い場所で再度お試しください。", new FinishActivityListener(this, 1));
	}

	/**
	 * The terms text could not be loaded: the error is shown, and its OK loads the terms again.
	 */
	public final void reload() {
		// addFirst is used rather than offer so that the terms step repeats before the steps
		// already queued behind it.
		initSteps.addFirst(InitStep.AGREEMENT_PROCESS);
		showErrorDialog("通信エラー", "データ取得に失敗しました。通信環境の良い場所で再度お試しください。", new TopActCallback(this, 0));
	}

	/**
	 * Answer to the storage permission request of the copy step (TopActCallback kind 4): the copy
	 * step, queued again in front, runs with the new state.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1001 resumes the queue; answers to other requests are left to the base
		// class.
		if (requestCode == 1001) {
			runNextStep();
		}
	}

	public AgreementResponse appConfig;

	public long startTime;
	
	/**
	 * アプリの初期化処理<br>
	 */
	public final void initApp() {
		// アプリ固有の設定（独自、要変更）
		appComponent = new AppComponent();
		appComponent.debug = false;
		appComponent.rootPath = "selronix_jp_papers/";
		appComponent.adminContentsPath = "selronix_jp_papers_admin/contents/";
		appComponent.adDataPath = "ad_data/";
		appComponent.cipherKey = "jflobTovcnjiT";
		appComponent.enabled = true;
		appComponent.platformPath = "selronix_jp_papers_android/";
		appComponent.days = 7;

		// アプリ固有の設定（独自、要変更）
		appComponent.settingUrl = System.getProperty("setting_url", "https://viewer-api.example/epaper/Setting.jd");
		// Android独自の設定（独自、変更不要）
		appComponent.packageName = "selronix.jp.papers";
		// 端末固有の設定（独自、要変更）
		appComponent.tablet = CommonUtils.getScreenMinSide(getApplicationContext()) >= 720 ? true : false;

		// The component is stored on the application object, so it outlives this activity.
		CustamApplication application = ((CustamApplication)this.getApplication());
		application.appComponent = appComponent;

		//設定情報取得
		if (application.appComponent != null) {
			String settingUrl = application.appComponent.settingUrl;
			// The local file name is the part after the last slash, so a URL ending in
			// /epaper/Setting.jd gives Setting.jd. A URL without any slash is used whole, because
			// lastIndexOf returns -1 and the substring starts at 0.
			String localFileName = settingUrl.substring(settingUrl.lastIndexOf("/") + 1, settingUrl.length());
			String localFilePath = CommonUtils.getStoragePath(application.getApplicationContext(), application.appComponent.debug) + application.appComponent.adminContentsPath + "top_data/" + localFileName;

			// The cipher key passes through CommonUtils.shiftCharsBack before it reaches the
			// request, together with the platform path.
			ContentLoader loader = new ApiRequest(
					application.getApplicationContext()
					, settingUrl
					, localFilePath
					, CommonUtils.shiftCharsBack(application.appComponent.cipherKey)
					, application.appComponent.platformPath
					, 12
					);

			try {
				// A load failure, or a result that is not AppSettings and so fails the cast,
				// leaves settings null. That sends the check below to the offline or error path.
				Object obj = loader.load();

				application.appComponent.settings = (AppSettings)obj;
			} catch (Exception ex) {
				ex.printStackTrace();

				application.appComponent.settings = null;
			}
		}

		// appComponent is read back from the application so that the check below sees the instance
		// stored there.
		appComponent = ((CustamApplication)this.getApplication()).appComponent;
		// This path returns without calling runNextStep itself. With a network the offline view is
		// shown; without one, the dialog closes the screen.
		if (appComponent == null || appComponent.settings == null) {
			// 設定情報が取得できなかったとき
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				// オフライン表示
				showOffline();
			} else {
				// 未接続の場合はエラーダイアログ
				showErrorDialog("通信エラー", "初回起動はインターネットのつながる環境でお願いします。", new FinishActivityListener(this, 1));
			}

			return;
		}

			//既定のプッシュ通知に購読
			FirebaseMessaging clientA = FirebaseMessaging.getInstance();
			final String param1 = "user_all";
			// Every install joins the shared topic and the platform topic before the topic lists
			// from the settings are applied.
			clientA.subscribeToTopic(param1);
			// android端末向け設定
			FirebaseMessaging clientB = FirebaseMessaging.getInstance();
			final String param2 = "user_android";
			clientB.subscribeToTopic(param2);

			// 設定情報のトピックを反映
			ScrapHelper.updateTopicSubscriptions(getApplicationContext(), appComponent.settings.firebasePushTopic, true);

			ScrapHelper.updateTopicSubscriptions(getApplicationContext(), appComponent.settings.firebaseDownTopic, false);
			// the app was used now: pushed downloads stay on for 7 days (DownloadUtils.updateTopicSubscriptions)
			getSharedPreferences("fcm_topix", 0).edit().putLong("last_used_mill", System.currentTimeMillis()).commit();

			// トークンの取得
			FirebaseMessaging messaging = FirebaseMessaging.getInstance();
			TaskCompletionSource<String> tokenSource = new TaskCompletionSource<String>();
			// The token is requested on a separate thread that completes tokenSource, and its
			// listener runs on the main thread. initApp does not wait for the result.
			new Thread(new DispatchRunnable(messaging, tokenSource, 6, false)).start();
			TokenResultListener tokenListener = new TokenResultListener(0);
			Task<String> tokenTask = tokenSource.getTask();
			tokenTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, tokenListener);

			// 通知チャンネルはAPI 26以降
			if(Build.VERSION.SDK_INT >= 26){
                // Notification channels persist once created, so the id is looked up first and a
                // channel is created only when no existing channel has that id.
                boolean exist_notification_channel = false;
    			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    			List<NotificationChannel> channels = notificationManager.getNotificationChannels();
    			if (channels !=  null) {
    				for(int m = 0; m < channels.size(); m++) {
    	    			if (getString(R.string.notification_channel_id).equals(channels.get(m).getId())) {
    	    				exist_notification_channel = true;
    	    			}
    	    		}
    			}

    			if (exist_notification_channel == false) {
    				// チャンネルの作成
    				NotificationChannel channel = new NotificationChannel(
    						getString(R.string.notification_channel_id),
    						getString(R.string.notification_channel_name),
    						// 通知を行う際のチャネルの重要度を設定します。
    						// IMPORTANCE_HIGH:音あり スクリーンに表示
    						NotificationManager.IMPORTANCE_HIGH);
    				// ライトを表示するかを設定します
    				channel.enableLights(true);
    				// ライトの色を設定します
    				channel.setLightColor(android.graphics.Color.WHITE);
    				// ロック画面表示を通知の表示をする設定です
    				channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

    				// 通知マネージャーにチャンネルを登録します
    				notificationManager.createNotificationChannel(channel);
    			}
            }


			// The queue advances only after the settings loaded, even though the token request may
			// still be pending.
			runNextStep();
	}
}
