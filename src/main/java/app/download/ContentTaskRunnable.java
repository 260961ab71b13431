/*
 * Runs one of three jobs on the given BaseActivity, chosen by mode. Mode 0 shows a non-cancelable
 * notice with a single OK button; mode 1 removes cached content whose end time has passed; any
 * other mode prepares the activity's contentItem and opens it in ImageViewerAct. That last path
 * uses the cache entry and stored revision to reuse, update or fully download the content JSON,
 * calls ContentCache.fetchAndPlay, waits while activity.isWaiting is set and starts the viewer.
 * Activity fields such as isOnline, isFirstDisplay, isContentUpdated and isWaiting carry shared
 * state, and each handled failure hides progress and shows an error before ending run().
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.actionbar.AlertParams;
import app.dialog.RetryListener;
import app.settings.AppComponent;
import app.contents.ContentInfo;
import app.contents.ContentItem;
import app.database.AppDatabaseHelper;
import app.database.ContentCache;
import app.database.ContentFile;
import app.common.FileUtils;
import app.legacy.LoggingUtils;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;
import app.gallelor.DialogDismissListener;
import app.gallelor.ViewerActionDialog;
import app.reader.ReaderUtils;
import app.util.CommonUtils;
import app.util.HttpUtils;

public class ContentTaskRunnable implements Runnable {

    public final BaseActivity activity;
    public final int mode;

    public ContentTaskRunnable(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Skips the notice when the activity is already finishing, since a dialog may not
                // attach to its window.
                if (activity.isFinishing()) {
                    return;
                }
                ViewerActionDialog builder = new ViewerActionDialog(activity, R.style.ViewerAlertDialogTheme);

                AlertParams alertParams = (AlertParams) builder.owner;
                alertParams.title = " ";
                // The message is a Spanned built from HTML that includes a link, so the builder
                // receives styled text rather than a plain String.
                CharSequence annotation = Html.fromHtml("購読申し込みが必要です。<br/>お申し込みは<a href=\"http://news.example/info/\">こちら</a>から。");
                alertParams.message = annotation;
                alertParams.cancelable = false;
                // Only the OK button is wired; pressing it hands this runnable to
                // DialogDismissListener.
                DialogInterface.OnClickListener okCallback = new DialogDismissListener(0x0F, this);
                String okText = "OK";
                alertParams.positiveText = okText;
                alertParams.positiveListener = okCallback;
                // Empty text and a null listener leave the negative button without any action.
                String cancelText = "";
                DialogInterface.OnClickListener cancelCallback = null;
                alertParams.negativeText = cancelText;
                alertParams.negativeListener = cancelCallback;

                builder.buildDialog().show();

                break;
            }
            case 1: {
                // 永続キャッシュ削除
                Context context = activity.getApplicationContext();
                AppComponent appComponent = activity.appComponent;

                // 一旦データベースから全記事情報を取得
                AppDatabaseHelper databaseHelper = new AppDatabaseHelper(context, 0);
                // Every row of tbl_contents_info is read, so the check below covers all cached
                // content, not only the current item.
                ContentFile[] cacheEntries = AppDatabaseHelper.parseContentsInfo(databaseHelper.querySelect("SELECT * FROM tbl_contents_info"));

                // 現在より未来のコンテンツIDは削除しない
                for (int i = 0; i < cacheEntries.length; i++) {
                    // endDateTime is expected as yyyy/MM/dd HH:mm:ss; removing slashes, spaces and
                    // colons leaves yyyyMMddHHmmss, the pattern parsed below in the device's
                    // default time zone.
                    String dateTimeStr = cacheEntries[i].endDateTime.replaceAll("/", "").replaceAll(" ", "").replaceAll(":", "");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                    // rolling them over; any parse failure leaves date null and the entry is kept.
                    sdf.setLenient(false);
                    Date date = null;
                    try {
                        date = sdf.parse(dateTimeStr);
                    } catch (Exception ignored) {
                    }
                    if (date != null) {
                        long dateTime = date.getTime();
                        long currentTime;

                        if (appComponent != null && appComponent.mediaList != null) {
                            currentTime = appComponent.mediaList.serverTime; // サーバー時刻
                        } else {
                            currentTime = System.currentTimeMillis(); // 時刻取得失敗時はスマホの時間で代用
                        }

                        // Only entries whose end time is strictly earlier than the current time
                        // are removed; an end time equal to it, or later, is kept.
                        if (currentTime > dateTime) {
                            String jsonLastUsedTime = cacheEntries[i].endDateTime;
                            // The stored version is passed as a string together with the media
                            // code and publish date to identify the entry.
                            ContentCache.removeEntry(context, cacheEntries[i].mediaCode, String.valueOf(cacheEntries[i].contentsVersion), cacheEntries[i].publishDate);
                        }
                    }
                }
                break;
            }
            default: {
                // isOnline is taken once here and decides the online or offline path below; the
                // update step checks the network again before downloading.
                activity.isOnline = HttpUtils.isNetworkConnected(activity.getApplicationContext()); // ネットの有無を設定

                activity.refreshState();

                Context context = activity.getApplicationContext();

                // ログ出力の前に使用時間のチェック
                SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                // Both timestamps are only read here. Logs are cleared when more than 604,800,000
                // ms (7 days) separate them: start 1,000,000,000 with end 1,604,800,001 clears,
                // end 1,604,800,000 does not, and start 0 never clears.
                long start = prefs.getLong("last_started_time", 0);
                long end = prefs.getLong("now_started_time", 0);
                if (start + (7 * 24 * 60 * 60 * 1000) < end && start != 0) { // 最後の起動日から 7日以上あいたら、ログをクリアしておく
                    // The clear runs before the upload below, so cleared logs are not sent.
                    LoggingUtils.clearAllTables(context);
                }

                // ログのアップロード
                LoggingUtils.uploadLogs(activity.getApplicationContext(), activity.appComponent);

                // 開くコンテンツの設定
                ContentItem item = activity.contentItem;

                AppComponent appComponent = activity.appComponent;
                boolean isFree = appComponent.enabled;

                // キャッシュ情報の存在チェック
                ContentFile[] cacheEntries = ContentCache.findLatest(activity.getApplicationContext(), item.mediaCode);
                // The cache entry counts only if findLatest returns at least one entry and the
                // first one has the item's publish date; null or an empty array means no usable
                // cache.
                boolean isCacheEntryValid = cacheEntries != null
                        && cacheEntries.length > 0
                        && cacheEntries[0].publishDate.equals(item.contentDate);

                ContentInfo contentInfo;

                if (activity.isOnline) {
                    // ネットあり
                    // キャッシュの存在チェック
                    if (isCacheEntryValid) {
                        int cachedVersion = ContentCache.getStoredRevision(activity.getApplicationContext(), item.mediaCode, item.contentDate);
                        // -1 means no stored revision. item.contentVersion must parse as an int; a
                        // non-numeric value throws NumberFormatException, which is not caught.
                        // Example: stored 3 with item 4 takes the update path, while stored 4 or 5
                        // reuses the cache.
                        if (cachedVersion != -1) {
                            // キャッシュが存在する
                            if (cachedVersion < Integer.parseInt(item.contentVersion)) {
                                // アップロードされたコンテンツが、キャッシュよりも新しい場合 / エントリーファイルだけ差し替え
                                if (!HttpUtils.isNetworkConnected(activity.getApplicationContext())) {
                                    // The network is checked again right before downloading,
                                    // because it may have dropped since isOnline was set.
                                    activity.hideProgress();
                                    activity.showError();
                                    return;
                                } else {
                                    // コンテンツライブラリファイルをダウンロード
                                    String downloadUrl = item.getJsonUrl(appComponent.tablet);
                                    String filePath = item.getJsonPath(appComponent.tablet);
                                    // Downloading to a separate _tmp path leaves the existing JSON
                                    // untouched if the download fails; it is copied over the real
                                    // path only afterwards.
                                    String downloadPath = FileUtils.concat(filePath, "_tmp");
                                    try {

                                        // ダウンロード実行
                                        CommonUtils.downloadFile(downloadUrl, downloadPath, appComponent.platformPath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.hideProgress();
                                        activity.showError();
                                        // break leaves the switch, which ends run() the same way
                                        // the return statements elsewhere do.
                                        break;
                                    }
                                    File logFile = new File(downloadPath);
                                    File serveLogFile = new File(filePath);
                                    File fileParent = new File(serveLogFile.getParent());
                                    // Creates the target folder if needed so the FileOutputStream
                                    // below can open the file.
                                    if (!fileParent.exists()) {
                                        fileParent.mkdirs();
                                    }

                                    // コンテンツライブラリファイルを保存
                                    try (FileChannel srcChannel = new FileInputStream(logFile).getChannel();
                                         FileChannel dstChannel = new FileOutputStream(serveLogFile).getChannel()) {
                                        srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                                        srcChannel.close();
                                        dstChannel.close();
                                        // The temporary file is deleted only after a successful
                                        // copy; after a failure it is left in place.
                                        logFile.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.hideProgress();
                                        activity.showError();
                                        break;
                                    }

                                    // data base の バージョンを更新
                                    AppDatabaseHelper databaseHelper = new AppDatabaseHelper(context, 0);
                                    // The row keyed by media code and publish date gets the new
                                    // version, content id, JSON path and URL; each value goes
                                    // through escapeSql because the statement is built as a
                                    // string.
                                    StringBuilder sb = new StringBuilder("UPDATE tbl_contents_info");
                                    sb.append(" SET no_contents_version = '");
                                    sb.append(escapeSql(item.contentVersion));
                                    sb.append("', cd_contents_id = '");
                                    sb.append(escapeSql(item.contentId));
                                    sb.append("' ,pt_contents_json_file = '");
                                    sb.append(escapeSql(item.getJsonPath(appComponent.tablet)));
                                    sb.append("', pt_contents_json_url = '");
                                    sb.append(escapeSql(item.getJsonUrl(appComponent.tablet)));
                                    sb.append("' WHERE cd_media = '");
                                    sb.append(escapeSql(item.mediaCode));
                                    sb.append("' AND  dt_ymd_publish = '");
                                    sb.append(escapeSql(item.contentDate));
                                    sb.append("'");
                                    databaseHelper.executeSql(sb.toString());

                                    // Keeps the in-memory entry in step with the updated row.
                                    cacheEntries[0].contentsVersion = String.valueOf(item.contentVersion);
                                    activity.isFirstDisplay = false;
                                    // isContentUpdated later makes the repeat-display path delete
                                    // the jdt cache file for this content.
                                    activity.isContentUpdated = true;
                                }
                            } else {
                                // キャッシュが指定バージョンかそれ以上
                                activity.isFirstDisplay = false;
                            }
                        } else {
                            // キャッシュが存在しない(=初回表示)
                            activity.isFirstDisplay = true;
                        }
                    } else {
                        // キャッシュ情報が存在しない場合(=初回表示)
                        activity.isFirstDisplay = true;
                    }

                    // A first display deletes the local JSON before downloading, while a repeat
                    // display downloads without deleting it.
                    if (activity.isFirstDisplay) {

                        // 初回表示
                        try {

                            // 一旦ローカルキャッシュを破棄
                            File localCacheFile = new File(item.getJsonPath(appComponent.tablet));
                            if (localCacheFile.exists()) {
                                localCacheFile.delete();
                            }
                            contentInfo = ContentCache.downloadContent(activity.getApplicationContext(), item.getJsonUrl(appComponent.tablet), item.getJsonPath(appComponent.tablet), appComponent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.hideProgress();
                            activity.showError();
                            return;
                        }

                        // The reader profile values for age, sex, address and job are passed to
                        // fetchAndPlay; a false result ends run() with an error.
                        int age = ReaderUtils.getAge(activity.getApplicationContext());
                        int sex = ReaderUtils.getSex(activity.getApplicationContext());
                        int address = ReaderUtils.getAddress(activity.getApplicationContext());
                        int job = ReaderUtils.getJob(activity.getApplicationContext());
                        boolean isRawString = false;
                        // An empty appComponent.packageName falls back to the app's own package
                        // name, here and in the repeat-display path.
                        if (appComponent.packageName.equals("")) {
                            isRawString = ContentCache.fetchAndPlay(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), contentInfo, appComponent, age, sex, address, job);
                        } else {
                            isRawString = ContentCache.fetchAndPlay(activity.getApplicationContext(), appComponent.packageName, contentInfo, appComponent, age, sex, address, job);
                        }
                        if (!isRawString) {
                            activity.hideProgress();
                            activity.showError();
                            return;
                        }
                    } else {
                        // コンテンツライブラリファイルを取得

                        try {
                            contentInfo = ContentCache.downloadContent(activity.getApplicationContext(), item.getJsonUrl(appComponent.tablet), item.getJsonPath(appComponent.tablet), appComponent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.hideProgress();
                            activity.showError();
                            return;
                        }

                        // ローカルキャッシュを無効化
                        if (activity.isContentUpdated) {

                            // キャッシュファイルを削除
                            File jdtFile = new File(ContentCache.getJdtPath(activity.getApplicationContext(), contentInfo, appComponent));
                            // isContentUpdated is set above after a newer version is stored; the
                            // jdt file built for the older version is then deleted.
                            if (jdtFile.exists()) {
                                jdtFile.delete();
                            }
                        }
                        int age = ReaderUtils.getAge(activity.getApplicationContext());
                        int sex = ReaderUtils.getSex(activity.getApplicationContext());
                        int address = ReaderUtils.getAddress(activity.getApplicationContext());
                        int job = ReaderUtils.getJob(activity.getApplicationContext());
                        boolean isRawString = false;
                        if (appComponent.packageName.equals("")) {
                            isRawString = ContentCache.fetchAndPlay(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), contentInfo, appComponent, age, sex, address, job);
                        } else {
                            isRawString = ContentCache.fetchAndPlay(activity.getApplicationContext(), appComponent.packageName, contentInfo, appComponent, age, sex, address, job);
                        }
                        if (!isRawString) {
                            activity.hideProgress();
                            activity.showError();
                            return;
                        }
                    }
                } else {
                    // Offline without a matching cache entry, run() stops at the retry dialog
                    // without any download attempt.
                    if (!isCacheEntryValid) {

                        // ネットがなく、キャッシュがない
                        activity.hideProgress();
                        activity.showErrorDialog("データ取得エラー", "データ取得に失敗しました。通信環境の良い場所で再度お試しください。", new RetryListener(3));
                        return;
                    } else {

                        // ネットがなく、キャッシュがある
                        // オフライン時はキャッシュデータを読み込む
                        try {
                            contentInfo = ContentCache.downloadContent(activity.getApplicationContext(), item.getJsonUrl(appComponent.tablet), item.getJsonPath(appComponent.tablet), appComponent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.hideProgress();
                            activity.showError();
                            return;
                        }

                        // Even with a cache entry, the offline path stops with the same retry
                        // dialog when isReadyToPlay reports false.
                        if (!ContentCache.isReadyToPlay(activity.getApplicationContext(), contentInfo, appComponent)) {

                            activity.hideProgress();
                            activity.showErrorDialog("データ取得エラー", "データ取得に失敗しました。通信環境の良い場所で再度お試しください。", new RetryListener(3));
                            return;
                        }
                    }
                }

                // Progress is hidden before any wait, so it is not shown while polling below.
                activity.hideProgress();

                // With a media parameter and a download task present, the wait below is skipped.
                if (!item.mediaParam.equals("") && activity.downloadTask != null) {
                    activity.isWaiting = false;
                }

                if (activity.isWaiting) {
                    // Polls every 300 ms until activity.isWaiting becomes false; nothing in this
                    // loop changes it, and an interrupt is only printed, so it cannot cut the wait
                    // short.
                    while (activity.isWaiting) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                String title = contentInfo.displayDate;
                // コンテンツビューア起動
                Intent intent = new Intent(activity.getApplicationContext(), ImageViewerAct.class);
                // host and target are cast to String and passed as the JSON URL and local file
                // path; isFreeMedia is the inverse of item.paid and index is -1.
                intent.putExtra("contentJsonUrl", (String) contentInfo.host);
                intent.putExtra("contentJsonFilePath", (String) contentInfo.target);
                intent.putExtra("isSingleMedia", false);
                intent.putExtra("isFreeMedia", !item.paid);
                intent.putExtra("index", -1);

                intent.putExtra("statusBarHeight", activity.statusBarHeight);

                // NEW_TASK and CLEAR_TOP are set together, and the viewer is started with request
                // code 0.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.ard_alpha_in, R.anim.ard_alpha_out);

                activity.finishLoading();
                break;
            }
        }
    }

    // SQL文字列リテラル用にシングルクォートをエスケープ
    private static String escapeSql(Object value) {
        // Doubles single quotes so a value cannot end the SQL literal early, for example it's
        // becomes it''s; a null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }
}
