/*
 * Carries out one of two jobs on run(), picked by mode, which each constructor fixes. Mode 0 shows
 * a non-cancelable two-button alert on a BaseActivity and routes both buttons through
 * AlertButtonListener to an ActionCallback. Mode 1 fetches the server's media code list, syncs
 * stored purchases against the codes of two media responses, optionally checks one media code, and
 * reports the outcome through one LoadCallback method. Both modes share the same seven Object
 * fields, whose types depend on the constructor, so run() casts them back per mode.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import app.actionbar.AlertParams;
import app.api.ApiRequest;
import app.auth.SessionInfo;
import app.settings.AppComponent;
import app.contents.ContentItem;
import app.contents.MediaCodesResponse;
import app.contents.MediaGroup;
import app.contents.MediaGroupInfo;
import app.contents.MediaListResponse;
import app.contents.MediaWithHeadlinesResponse;
import app.legacy.LoggingUtils;
import selronix.jp.papers.R;
import app.gallelor.ViewerActionDialog;
import app.util.CommonUtils;
import app.util.HttpUtils;

public class ContentLoadRunnable implements Runnable {

    /**
     * Field types depend on the constructor: for mode 1, okText is the Context, cancelText the
     * LoadCallback, owner the MediaListResponse, title the AppComponent, callback the
     * MediaWithHeadlinesResponse and message the media code to verify.
     */
    public final Object okText;
    public final Object cancelText;
    public final Object callback;
    public final Object owner;
    public final String message;
    public final Object title;
    public final int mode;

    /**
     * Sets mode 1. mediaWithHeadlinesResponse and mediaCodeForVerify must not be null, since run()
     * reads the groups of the first and calls equals on the second; mediaListResponse may be null
     * and is then skipped, and an empty code means no code is verified.
     */
    public ContentLoadRunnable(AppComponent appComponent, Context c, LoadCallback callback, MediaWithHeadlinesResponse mediaWithHeadlinesResponse, MediaListResponse mediaListResponse, String mediaCodeForVerify) {

        this.mode = 1;
        this.okText = c;
        this.cancelText = callback;
        this.owner = mediaListResponse;
        this.title = appComponent;
        this.callback = mediaWithHeadlinesResponse;
        this.message = mediaCodeForVerify;
    }

    // アラートダイアログを表示する
    public ContentLoadRunnable(BaseActivity _activity, String _message, String _title, String _positive, final ActionCallback _callback, String _negative) {
        // Sets mode 0; _callback may be null, and AlertButtonListener then ignores both button
        // presses.
        this.mode = 0;
        this.owner = _activity;
        this.message = _message;
        this.title = _title;
        this.okText = _positive;
        this.callback = _callback;
        this.cancelText = _negative;

    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
            {
                BaseActivity activity = (BaseActivity) owner;
                // Returns without showing anything when the activity is finishing, as attaching a
                // dialog to a finishing activity's window can fail.
                if (activity.isFinishing()) {
                    return;
                }
                ViewerActionDialog builder = new ViewerActionDialog(activity, R.style.ViewerAlertDialogTheme);

                // The builder exposes its settings as an AlertParams through owner; all of them
                // are filled in before buildDialog() is called.
                AlertParams alertParams = (AlertParams) builder.owner;
                alertParams.title = message;
                alertParams.message = (String) title;
                alertParams.cancelable = false;
                String okText = (String) this.okText;
                // mode is 0 here, so the positive button calls onConfirm, and the listener built
                // with 1 makes the negative button call onCancel.
                DialogInterface.OnClickListener okCallback = new AlertButtonListener(this, mode);
                alertParams.positiveText = okText;
                alertParams.positiveListener = okCallback;
                String cancelText = (String) this.cancelText;
                DialogInterface.OnClickListener cancelCallback = new AlertButtonListener(this, 1);
                alertParams.negativeText = cancelText;
                alertParams.negativeListener = cancelCallback;

                builder.buildDialog().show();

                break;
            }
            default:
            {
                // The list file name is the last path segment of viewableMediasUrl: for a/b/codes
                // the id is codes, and a value with no slash yields the whole string because
                // lastIndexOf returns -1.
                String fileUrl = ((AppComponent) title).settings.viewableMediasUrl;
                String id = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
                Context context = (Context) okText;

                // ApiRequest is given this path under the app storage; the file is deleted right
                // after load() returns, whatever the response.
                final String tmpFilePath = CommonUtils.getStoragePath(context, false) + "sample_app/tmp/" + id;
                LoadCallback callback = (LoadCallback) cancelText;
                MediaWithHeadlinesResponse mediaWithHeadlinesResponse = (MediaWithHeadlinesResponse) this.callback;
                MediaListResponse mediaListResponse = (MediaListResponse) owner;
                // Offline, only onLoad is called and no request or purchase change is made.
                if (!HttpUtils.isNetworkConnected(context)) {

                    // ネットがない場合
                    callback.onLoad();
                } else {

                    // 正しい認証情報を取得
                    SessionInfo authData = LoggingUtils.getStoredAuthData(context); // 認証情報の取得

                    if (authData != null) {

                        // 正しい認証情報あり
                        ApiRequest contentsInfoApi = new ApiRequest(
                                context,
                                fileUrl,
                                tmpFilePath,
                                CommonUtils.shiftCharsBack("jflobTovcnjiT"),
                                authData.account,
                                authData.token,
                                authData.region,
                                11);
                        // 記事のメディアコードを検証するためにメディアコードリストを取得
                        MediaCodesResponse response = (MediaCodesResponse) contentsInfoApi.load();

                        // Delete failures and exceptions are ignored so that cleanup does not stop
                        // the response from being reported.
                        try {
                            File tmpfile = new File(tmpFilePath);
                            if (tmpfile.exists()) {
                                tmpfile.delete();
                            }
                        } catch (Exception ignored) {
                        }
                        if (response == null) {
                            // レスポンスなし、エラー０
                            callback.onError("0");
                        } else {

                            // 再認証
                            if (response.resultStatus.equals("-10")) {
                                // Status -10 clears the stored auth data and calls
                                // ScrapHelper.clearPurchases before asking the caller to retry.
                                LoggingUtils.clearAuthData(context);
                                ScrapHelper.clearPurchases(context);
                                ScrapHelper.clearPurchases(context);
                                callback.onRetry();
                            } else if (response.resultStatus.equals("-11")) {
                                // Status -11 keeps the account, token and region but rewrites the
                                // stored record with timestamp 0.
                                SessionInfo data = LoggingUtils.getStoredAuthData(context);
                                if (data != null) {
                                    data.timestamp = 0; // タイムスタンプだけ古い日付にする
                                    String newAuthData = "";
                                    // With any of account, token or region null, an empty string
                                    // is encrypted and stored instead of a comma-joined record of
                                    // the form account,token,region,0.
                                    if (data.account != null && data.token != null && data.region != null) {
                                        newAuthData = data.account + "," + data.token + "," + data.region + "," + String.valueOf(data.timestamp);
                                    }
                                    newAuthData = LoggingUtils.encryptText(newAuthData);
                                    // commit() writes synchronously, so the new record is saved
                                    // before onAuthRetry is called.
                                    context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("data", newAuthData).commit();
                                }
                                ScrapHelper.clearPurchases(context);
                                callback.onAuthRetry();
                            } else if (!response.resultStatus.equals("1")) {
                                // Any status other than 1, -10 and -11 is passed to onError as is.
                                callback.onError(response.resultStatus);
                            } else {

                                // メディアコードのチェック
                                int mediaGroupCount = mediaWithHeadlinesResponse.mediaGroups.size();
                                // The headlines response holds MediaGroupInfo groups and the media list
                                // holds MediaGroup groups (the casts were swapped).
                                // Every listed code is synced against the server's list. A match
                                // is saved with expiry at serverTime + 259,200,000 ms (72 hours),
                                // and a miss has its stored purchase removed.
                                for (int i = 0; i < mediaGroupCount; i++) {
                                    int mediaCodeCount = ((MediaGroupInfo) mediaWithHeadlinesResponse.mediaGroups.get(i)).items.size();

                                    for (int j = 0; j < mediaCodeCount; j++) {
                                        String mediaCode = ((ContentItem) ((MediaGroupInfo) mediaWithHeadlinesResponse.mediaGroups.get(i)).items.get(j)).mediaCode;
                                        if (response.mediaCodes.contains(mediaCode)) {
                                            // Worked example: serverTime 1,000 gives an expiry of
                                            // 259,201,000 and a stored server time of 1,000.
                                            ContentTimestamp timestamp = new ContentTimestamp(mediaCode, response.serverTime + 259200000L, response.serverTime);
                                            ScrapHelper.savePurchase(context, timestamp);
                                        } else {
                                            ScrapHelper.removePurchase(context, mediaCode);
                                        }
                                    }
                                }

                                // The media list is optional; a code present in both responses is
                                // saved or removed twice with the same values.
                                if (mediaListResponse != null) {
                                    mediaGroupCount = mediaListResponse.mediaGroups.size();

                                    for (int i = 0; i < mediaGroupCount; i++) {
                                        int mediaCodeCount = ((MediaGroup) mediaListResponse.mediaGroups.get(i)).items.size();

                                        for (int j = 0; j < mediaCodeCount; j++) {
                                            String mediaCode = ((ContentItem) ((MediaGroup) mediaListResponse.mediaGroups.get(i)).items.get(j)).mediaCode;
                                            if (response.mediaCodes.contains(mediaCode)) {
                                                ContentTimestamp timestamp = new ContentTimestamp(mediaCode, response.serverTime + 259200000L, response.serverTime);
                                                ScrapHelper.savePurchase(context, timestamp);
                                            } else {
                                                ScrapHelper.removePurchase(context, mediaCode);
                                            }
                                        }
                                    }
                                }

                                // This lookup runs after the sync above, so a code in either
                                // response passes only if the server listed it, while a code in
                                // neither response is judged by whatever purchase was already
                                // stored.
                                String mediaCode = message;
                                // An empty code skips the lookup and counts as success.
                                if (mediaCode.equals("")) {
                                    // 検証するメディアコードがない場合
                                    callback.onRefresh();
                                } else if (ScrapHelper.loadPurchase(context, mediaCode) != null) {

                                    // ユーザー認証成功時の処理
                                    callback.onRefresh();
                                } else {
                                    // 指定したメディアコードに対するアクセス権がない場合
                                    callback.onFinish();
                                }
                            }
                        }
                    } else {
                        // 正しい認証情報なし
                        callback.onRetry();
                    }
                }
                break;
            }
        }
    }

}
