/*
 * Static helpers for downloading and storing scraps and for purchase checks. Scrap API data is
 * posted as a form and read back through a file that clearDownloadState deletes; imported scrap
 * JSON becomes rows of tbl_scrap_data, and three working directories under the storage path are
 * cleared by rename-then-delete. Purchase records live encrypted in the "purchase" preferences:
 * savePurchase writes them, loadPurchase reads them, and getPurchaseStatus, isPurchaseExpired and
 * handlePurchaseCheck judge them. handlePurchaseCheck routes by auth status to a temporary
 * download, a retry dialog, a background load or a direct callback.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.SessionInfo;
import app.contents.ContentItem;
import app.contents.MediaListResponse;
import app.contents.MediaWithHeadlinesResponse;
import app.database.AppDatabaseHelper;
import app.common.FileUtils;
import app.legacy.LoggingUtils;
import app.settings.AppComponent;
import app.net.TaskHolder;
import app.settings.TopicInfo;
import app.util.CommonUtils;
import app.util.HttpUtils;

public abstract class ScrapHelper {

    public static boolean downloadRunning;
    /**
     * Cached reflective handle to LayoutInflater's mFactory2; it remains null if the lookup
     * failed, which makes setLayoutInflaterFactory do nothing.
     */
    public static Field factory2Field      = null;
    /**
     * Set after the first lookup whether or not it found the field, so the reflective search is
     * not repeated.
     */
    public static boolean factory2FieldResolved = false;
    public static boolean enabled = true;

    /**
     * Returns null, before any network call, when no stored session exists; otherwise posts the
     * parameters to scrap_path, writes the response to downloadAPIData.jsd in the app's files
     * directory and wraps its text in a TaskHolder. If that file does not exist afterwards,
     * readFileText yields null and the TaskHolder receives null.
     */
    public static TaskHolder fetchApiData(Context context, String scrap_path) throws Exception {
        HashMap<String, String> params = new HashMap<>();

        params.put("pkg", context.getPackageName());
        params.put("appver", CommonUtils.getAppVersionName(context));
        params.put("buildno", "0");
        params.put("devid", CommonUtils.getUniqueKey(context));
        params.put("devmodel", Build.MODEL);
        params.put("devtime", String.valueOf(System.currentTimeMillis()));
        params.put("timezone", TimeZone.getDefault().getDisplayName());
        params.put("locale", Locale.getDefault().toString());
        params.put("osver", Build.VERSION.RELEASE);
        params.put("devtype", "3");
        params.put("reqtoken", String.valueOf(System.currentTimeMillis()));

        SessionInfo storedAuthData = LoggingUtils.getStoredAuthData(context);
        if (storedAuthData == null) {
            return null;
        }

        params.put("userid", storedAuthData.account);
        params.put("authtoken", storedAuthData.token);
        params.put("thirduid", storedAuthData.region);

        // Same file name that clearDownloadState deletes, so that call discards the last response.
        String tmpPath = context.getFileStreamPath("downloadAPIData.jsd").getPath();
        CommonUtils.downloadPostForm(scrap_path, tmpPath, "", params);

        String result = readFileText(tmpPath);
        TaskHolder task = new TaskHolder(result);
        return task;
    }

    /**
     * Resets the stored progress count to 0 and removes the cached API response; commit writes
     * synchronously before the file is deleted.
     */
    public static void clearDownloadState(Context context) {
        context.getSharedPreferences("download_scrap", Context.MODE_PRIVATE)
        .edit().putInt("pregress_count", 0).commit();

        context.deleteFile("downloadAPIData.jsd");
    }

    /**
     * Removes every purchase record at once, so later loadPurchase calls return null and
     * getPurchaseStatus reports 11.
     */
    public static void clearPurchases(Context context) {
        SharedPreferences pref = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    public static void removePurchase(Context context, String purchaseId) {
        SharedPreferences pref = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);

        if (pref.contains(purchaseId)) {
            pref.edit().remove(purchaseId).commit();
        }
    }

    /**
     * Deletes rows with status 9 from tbl_scrap_data, then clears the scrap_work, tmp_scrap_data
     * and work_scrap_data directories.
     */
    public static void rotateScrapDirectories(Context context) {
        String tmpdir, replacedir;
        File tmp;
        AppDatabaseHelper dbHelper = new AppDatabaseHelper(context, 2);

        dbHelper.executeSql("delete from tbl_scrap_data where status = 9");
        dbHelper.close();

        tmpdir = getScrapWorkDir(context);
        // Drops the trailing slash and appends a random UUID, so ".../newsreader_app/scrap_work/"
        // becomes a sibling named scrap_work followed by the UUID; renaming first frees the
        // original path at once, and the recursive delete then works on the renamed copy.
        replacedir = tmpdir.substring(0, tmpdir.length() - 1) + UUID.randomUUID();
        tmp = new File(tmpdir);
        tmp.renameTo(new File(replacedir));
        CommonUtils.deleteRecursively(replacedir);

        // Unlike getScrapWorkDir, this getter and getWorkScrapDataDir create their directory when
        // missing, so those two directories exist before their rename unless mkdirs fails.
        tmpdir = getTmpScrapDataDir(context);
        replacedir = tmpdir.substring(0, tmpdir.length() - 1) + UUID.randomUUID();
        tmp = new File(tmpdir);
        tmp.renameTo(new File(replacedir));
        CommonUtils.deleteRecursively(replacedir);

        tmpdir = getWorkScrapDataDir(context);
        replacedir = tmpdir.substring(0, tmpdir.length() - 1) + UUID.randomUUID();
        tmp = new File(tmpdir);
        tmp.renameTo(new File(replacedir));
        CommonUtils.deleteRecursively(replacedir);
    }

    /**
     * Returns false without touching the disk when offline; otherwise downloads src to a temporary
     * path built from dst and "_tmp", then renames it onto dst, returning false if the rename
     * fails. Exceptions from the download reach the caller.
     */
    public static boolean downloadAndMove(Context context, String src, String dst) throws Exception {
        String tmpPath;

        if (HttpUtils.isNetworkConnected(context)) {
            tmpPath = FileUtils.concat(dst, "_tmp");

            // The parent of the temporary path must exist before the download writes into it.
            File dir = new File(new File(tmpPath).getParent());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            CommonUtils.downloadFile(src, tmpPath, "");
            if (moveFile(tmpPath, dst)) {
                return true;
            }
        }

        return false;
    }
    /**
     * LayoutInflater の mFactory2 をリフレクションで差し替えます。
     */
    public static void setLayoutInflaterFactory(LayoutInflater inflater, LayoutInflater.Factory2 factory2) {
        // The reflective lookup runs once; a missing field leaves factory2Field null and turns
        // every later call into a no-op.
        if (!factory2FieldResolved) {

            try {
                factory2Field = LayoutInflater.class.getDeclaredField("mFactory2");
                factory2Field.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }

            factory2FieldResolved = true;
        }

        if (factory2Field != null) {
            try {
                factory2Field.set(inflater, factory2);
            } catch (IllegalAccessException e) {
                if (inflater != null) {
                    inflater.toString();
                }

            }
        }
    }

    /**
     * 絶対方向の Gravity を取得します。
     */
    public static int getAbsoluteGravityCompat(int paramInt1, int paramInt2) {
        // From API 17 the call delegates to Gravity.getAbsoluteGravity with paramInt2 as the
        // layout direction; below that, paramInt2 is ignored and bit 0x00800000 is cleared, so
        // 0x00800003 becomes 0x00000003.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Gravity.getAbsoluteGravity(paramInt1, paramInt2);
        }
        return paramInt1 & 0xFF7FFFFF;
    }

    /**
     * 購入情報の有無を返します。
     */
    public static int getPurchaseStatus(Context context, String id) {
        // Returns 11 when loadPurchase finds no usable record, including an empty or undecryptable
        // one, and 10 otherwise; handlePurchaseCheck uses the same two codes.
        ContentTimestamp obj = loadPurchase(context, id);
        if (obj == null) {
            return 11;
        }
        else {
            return 10;
        }
    }

    /**
     * ファイルの内容を文字列で読み込みます。
     */
    public static String readFileText(String filepath) throws IOException {
        // A missing file gives null and an empty file an empty string. Each line gets "\n"
        // appended, so "a\r\nb" comes back as "a\nb\n" with a trailing newline; bytes are decoded
        // with the platform default charset.
        if (!FileUtils.exists(filepath)) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
            String buff;
            while ((buff = reader.readLine()) != null) {
                builder.append(buff + "\n");
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
        return builder.toString();
    }

    /**
     * 購入情報を読み込みます。
     */
    public static ContentTimestamp loadPurchase(Context context, String purchaseId) {
        // Expects the stored value to be Base64 text that decrypts to
        // "purchaseId,expiresAt,savedAt" as written by savePurchase; an absent key gives null.
        SharedPreferences pref = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
        String purchaseData = pref.getString(purchaseId, "");
        String a[];
        byte buf[];

        if (purchaseData.equals("")) {
            return null;
        }

        buf = Base64.decode(purchaseData, Base64.NO_WRAP);
        // Reset first so a failed decryption leaves an empty string, which splits into one element
        // and yields null below.
        purchaseData = "";
        try {
            purchaseData = CommonUtils.decryptToString(CommonUtils.shiftCharsBack(" bjmfddb"), buf);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        a = purchaseData.split(",");
        // Exactly three fields are required, so a purchase id containing a comma reads back as
        // null; non-numeric time fields throw NumberFormatException.
        if (a.length == 3) {
            return new ContentTimestamp(a[0], Long.valueOf(a[1]).longValue(), Long.valueOf(a[2]).longValue());
        }
        else {
            return null;
        }
    }

    /**
     * スクラップから取得したデータの格納ディレクトリを取得します。
     * @return スクラップから取得したデータの格納ディレクトリ
     */
    public static String getScrapDataDir(Context context) {
        // Creates the directory on demand so callers can write into the returned path, which ends
        // with a slash.
        String dstpath = CommonUtils.getStoragePath(context, false) + "newsreader_app/scrap_data/";
        if (!FileUtils.exists(dstpath)) {
            final File del = new File(dstpath);
            del.mkdirs();
        }
        return dstpath;
    }

    public static String getScrapWorkDir(Context context) {
        // Unlike the other directory getters, this one never creates the directory.
        return CommonUtils.getStoragePath(context, false) + "newsreader_app/scrap_work/";
    }

    public static String getTmpScrapDataDir(Context context) {
        String dstpath = CommonUtils.getStoragePath(context, false) + "newsreader_app/tmp_scrap_data/";
        if (!FileUtils.exists(dstpath)) {
            final File del = new File(dstpath);
            del.mkdirs();
        }
        return dstpath;
    }

    public static String getWorkScrapDataDir(Context context) {
        String dstpath = CommonUtils.getStoragePath(context, false) + "newsreader_app/work_scrap_data/";
        if (!FileUtils.exists(dstpath)) {
            final File del = new File(dstpath);
            del.mkdirs();
        }
        return dstpath;
    }

    /**
     * 購入情報の有効期限切れを判定します。
     */
    public static boolean isPurchaseExpired(Context context, long serverTime, String purchaseId) {
        // A missing or unreadable record counts as expired.
        ContentTimestamp timestamp = loadPurchase(context, purchaseId);

        if (timestamp == null) {
            return true;
        }

        // Online, a record stays valid for one hour after savedAt, measured against the server's
        // time: with savedAt 1,000,000 it is expired at serverTime 4,600,001 but not at 4,600,000.
        // Offline, the stored expiresAt is compared with the device clock.
        if (HttpUtils.isNetworkConnected(context)) {
            return timestamp.savedAt + (3600 * 1000) < serverTime;
        }
        else {
            return timestamp.expiresAt < System.currentTimeMillis();
        }
    }

    /**
     * ファイルを移動します。
     */
    public static boolean moveFile(String src, String dst) {
        // Creates the destination's parent first; renameTo does not copy, so a rename that cannot
        // be done, for example across file systems, returns false.
        File fsrc = new File(src);
        File fdst = new File(dst);

        File dir = new File(fdst.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            return fsrc.renameTo(fdst);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * バックグラウンドで処理を開始します。
     */
    public static void runInBackground(Context context, androidx.fragment.app.FragmentActivity activity, Handler handler, String contentid, AppComponent data, boolean checkAuth, final ViewController callback) {
        // Returns as soon as the thread starts; the work itself runs in DeferredLaunchTask on that
        // new thread.
        new Thread(
                new DeferredLaunchTask(context, activity, handler, contentid, data, checkAuth, callback)
        ).start();
    }

    /**
     * Reads the JSON file at path and inserts one tbl_scrap_data row per element of its scrap_data
     * array. base64Images is matched by index, so it needs at least as many entries as that array
     * or get(i) throws IndexOutOfBoundsException.
     */
    public static void importScrapJson(Context context, String path, ArrayList<String> base64Images) throws IOException, JSONException {
        File file = new File(path);
        String data = null;

        if (file.exists()) {
            StringBuilder builder = new StringBuilder();
            BufferedReader buffer = null;
            try {
                buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String buff;
                while ((buff = buffer.readLine()) != null) {
                    builder.append(buff + "\n");
                }
            } finally {
                if (buffer != null) {
                    buffer.close();
                }
            }
            data = builder.toString();
        }

        // A missing file is reported as an IOException naming the path, not as a null result.
        if (data == null) {
            throw new IOException("File not found: " + path);
        }
        JSONObject json = new JSONObject(data);
        JSONArray scrapData = json.getJSONArray("scrap_data");
        JSONObject scrap;
        String id = "";
        String mediaCode;
        String mediaName;
        String menId;
        String menName;
        String mediaHeadlineId;
        String contentDate;
        String contentName;
        String title;
        String text;
        String screenshotUrl;
        String copyright = "";
        long lastUpdate;
        double pfDate;
        AppDatabaseHelper dbHelper = new AppDatabaseHelper(context, 2);

        try {
            for (int i = 0; i < scrapData.length(); i++) {
                scrap = scrapData.getJSONObject(i);

                mediaCode = scrap.getString("media_code");
                mediaName = scrap.getString("media_name");
                contentDate = scrap.getString("content_date");
                contentName = scrap.getString("content_name");
                menId = scrap.getString("menid");
                menName = scrap.getString("men_name");
                pfDate = Double.parseDouble(scrap.getString("scrap_datetime"));
                // scrap_datetime is read as seconds, possibly fractional; the cast truncates
                // before multiplying, so "1500.7" becomes 1500 and then 1500000 milliseconds.
                lastUpdate = (long)pfDate * 1000;
                screenshotUrl = base64Images.get(i);
                text = scrap.getString("scrap_text");
                title = scrap.getString("scrap_title");
                // Every element must carry scrap_id, since getString throws JSONException when the
                // key is missing.
                scrap.getString("scrap_id");
                mediaHeadlineId = scrap.getString("news_group_id");
                // Elements without scrap_copyright get the fixed notice instead.
                if (scrap.has("scrap_copyright")) {
                    copyright = scrap.getString("scrap_copyright");
                }
                else {
                    copyright = "©サンプル社　無断転載、複製を禁止します。";
                }
                id = "";
                // No column list is given, so the 21 values must follow the column order of
                // tbl_scrap_data exactly.
                dbHelper.executeSql(String.format(
                        "INSERT INTO tbl_scrap_data VALUES(" +
                                "null, '%s', %s, %s, %s, '%s', " +
                                "%s, '%s', %s, %s, %s, " +
                                "%s, %s, '%s', '%s', %s, " +
                                "'%s', %s, '%s', %d, %s);",
                        id, DatabaseUtils.sqlEscapeString(mediaCode), DatabaseUtils.sqlEscapeString(mediaName), DatabaseUtils.sqlEscapeString(contentDate), "",
                        DatabaseUtils.sqlEscapeString(contentName), "", DatabaseUtils.sqlEscapeString(menId), DatabaseUtils.sqlEscapeString(menName), DatabaseUtils.sqlEscapeString(mediaHeadlineId),
                        DatabaseUtils.sqlEscapeString(title), DatabaseUtils.sqlEscapeString(text), "1", "", DatabaseUtils.sqlEscapeString(screenshotUrl),
                        String.valueOf(lastUpdate), DatabaseUtils.sqlEscapeString(""), "", 1, DatabaseUtils.sqlEscapeString(copyright)
                ));
            }
        }
        finally {
            // Closed even when a JSON lookup fails part-way through the loop.
            dbHelper.close();
        }
    }

    /**
     * 購入情報を保存します。
     */
    public static void savePurchase(Context context, ContentTimestamp timestamp) {
        // Stores "purchaseId,expiresAt,savedAt" encrypted and Base64-encoded under the purchase
        // id; for id "p1", expiresAt 2000 and savedAt 1000 the plaintext is "p1,2000,1000".
        // loadPurchase reverses these steps.
        SharedPreferences pref = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
        String data;
        byte[] output;

        if (timestamp.purchaseId == null) {
            data = "";
        }
        else {
            data = timestamp.purchaseId + "," + String.valueOf(timestamp.expiresAt) + "," + String.valueOf(timestamp.savedAt);
        }

        try {
            output = CommonUtils.encrypt(CommonUtils.shiftCharsBack(" bjmfddb"), data, "00000000");
            data = Base64.encodeToString(output, Base64.NO_WRAP);
        }
        catch (Exception e) {
            // If encryption fails, an empty string is stored under the key, which loadPurchase
            // then treats as no record.
            e.printStackTrace();
            data = "";
            pref.edit().putString(timestamp.purchaseId, data).commit();
            return;
        }
        pref.edit().putString(timestamp.purchaseId, data).commit();
    }

    /**
     * 設定に応じてトピックの購読状態を反映します。
     */
    public static void updateTopicSubscriptions(Context context, ArrayList<TopicInfo> topics, boolean def) {
        // A null list is ignored without touching any subscription.
        if (topics == null) {
            return;
        }

        for (int i = 0; i < topics.size(); i++) {
            // Each topic's flag comes from the fcm_topix preferences under its topicId, falling
            // back to def when never stored; every topic receives a subscribe or unsubscribe call
            // on each run, and the returned tasks are not awaited.
            boolean sub = context.getSharedPreferences("fcm_topix", Context.MODE_PRIVATE).getBoolean(
                    topics.get(i).topicId,
                    def
            );
            if (sub) {
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                FirebaseMessaging client = messaging;
                client.subscribeToTopic(topics.get(i).topicId);
            }
            else {
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                FirebaseMessaging client = messaging;
                client.unsubscribeFromTopic(topics.get(i).topicId);
            }
        }
    }

    /**
     * 購入状態を確認して処理を振り分けます。
     */
    public static void handlePurchaseCheck(Context context, androidx.fragment.app.FragmentActivity activity, Handler handler, String targetContentId, AppComponent task, boolean returnOnNotPurchased, final ViewController callback) {
        // authStatus is derived from the server time in the media list; 2 and 3 branch to a
        // temporary download and a retry dialog, and any other value goes on to the purchase
        // check.
        MediaWithHeadlinesResponse data = task.mediaList;
        HashMap<String, MediaListResponse> responseMap = task.subMediaLists;
        long serverTime = data.serverTime;
        int authStatus = LoggingUtils.getAuthStatus(context, serverTime);
        androidx.fragment.app.FragmentActivity thzis = activity;
        
        if (authStatus == 2) {
            new TaskHolder(activity, handler, 23).startTempDownload(context, new RetryCallback(context, activity, handler, targetContentId, task, returnOnNotPurchased, callback), task);
        }
        else if (authStatus == 3) {
            final RetryCallback cb = new RetryCallback(callback, thzis, handler, context, targetContentId, task, returnOnNotPurchased);

            // No dialog is added to a finishing activity; commitAllowingStateLoss lets the
            // transaction go through even after the activity has saved its state, and
            // setCancelable(false) keeps back presses and outside touches from closing it.
            if (thzis.isFinishing()) {
                return;
            }

            thzis.getSupportFragmentManager();
            RetryDialogFragment dlg = new RetryDialogFragment();
            dlg.setCancelable(false);
            dlg.callback = cb;
            androidx.fragment.app.FragmentManager ft = thzis.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction trx = ft.beginTransaction();
            trx.add(dlg, null);
            trx.commitAllowingStateLoss();
        }
        else {
            // Codes 11 and 10 mirror getPurchaseStatus; loadPurchase runs again inside
            // isPurchaseExpired.
            ContentTimestamp obj = loadPurchase(context, targetContentId);
            int buttonType;
            boolean expired;

            if (obj == null) {
                buttonType = 11;
            } else {
                buttonType = 10;
            }

            expired = isPurchaseExpired(context, serverTime, targetContentId);
            // With a valid purchase and returnOnNotPurchased set, the item is looked up in the
            // main list, then in the SUB list; found leads to onAuthRetry, not found to onBack.
            // Without the flag, showEmpty is called.
            if ((buttonType == 10) && !expired) {
                if (returnOnNotPurchased) {
                    MediaListResponse db = null;
                    ContentItem arg;

                    arg = data.findItem(targetContentId);
                    if (arg == null) {
                        db = responseMap.get("SUB");
                        arg = db.findItem(targetContentId);
                    }

                    if (arg != null) {
                        callback.onAuthRetry();
                        return;
                    }

                    callback.onBack();
                } else {
                    callback.showEmpty();
                }
            } else if (HttpUtils.isNetworkConnected(context)) {
                new Thread(
                        new ContentLoadRunnable(task, context, new RetryCallback(returnOnNotPurchased, callback, context, thzis, handler, targetContentId, task), data, responseMap.get("SUB"), targetContentId)
                ).start();
            } else {
                callback.onFinish();
            }
        }
    }
}
