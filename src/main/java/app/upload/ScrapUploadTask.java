/*
 * Runs on a worker thread in one of two modes. Mode 0 finishes a broadcast: it either fires a
 * PendingIntent carried inside a wrapped intent or hands the broadcast to firebase-messaging,
 * optionally sets the result code, and always releases the PendingResult. Mode 1 uploads pending
 * scraps. It loads or rebuilds a queue in tbl_upload_scrap_data, copies the stored auth data to
 * the "upload_scrap" preferences, and for each pending entry writes meta.json, zips it with the
 * image and posts the zip with device and auth fields to the URL. Each success is marked in the
 * table and reported as progress; the run ends by posting a cancel, failure or success update to
 * the activity's handler. DownloadUtils.initialized keeps a second run from starting while one is
 * active and lets the loop be cancelled from outside.
 */
package app.upload;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import selronix.jp.papers.scrap.UploadScrapAct;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadUtils;
import app.database.AppDatabaseHelper;
import app.legacy.LoggingUtils;
import app.util.CommonUtils;
import app.util.ForbiddenException;
import app.util.HttpUtils;
import app.auth.SessionInfo;
import app.scrap.task.ProgressUpdateTask;
import app.scrap.task.UploadCallback;
import app.scrap.task.UploadInterruptedUpdater;
import app.scrap.task.UploadState;
import app.scrap.task.UploadViewUpdater;
import app.scrap.ScrapData;
import app.tasks.DelayedTask;
import app.common.FileUtils;

// Mode 0 forwards a wrapped FCM broadcast, mode 1 uploads the pending scraps.
public final class ScrapUploadTask implements Runnable {
    /**
     * An Intent in mode 0, an UploadCallback in mode 1.
     */
    public final Object payload;
    /**
     * A BroadcastReceiver.PendingResult in mode 0, the upload URL string in mode 1.
     */
    public final Object pendingResult;
    /**
     * Mode 0: whether the result code is set. Mode 1: whether the first pending entry is only
     * marked instead of uploaded.
     */
    public final boolean useResult;
    public final int mode;
    public final Context context;

    /**
     * Mode 0 constructor. The PendingResult given here must be finished, which run does in its
     * finally block.
     */
    public ScrapUploadTask(final FirebaseInstanceIdReceiver firebaseInstanceIdReceiver, final Intent payload, final Context context, final boolean useResult2, final BroadcastReceiver.PendingResult pendingResult) {
        this.mode = 0;
        this.payload = payload;
        this.context = context;
        this.useResult = useResult2;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        // A local copy, because mode 1 clears it after the first pending entry and the field is
        // final.
        boolean useResult = this.useResult;
        switch (this.mode) {
            case 0: {
                final Intent intent = (Intent) this.payload;
                final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.pendingResult;
                try {
                    final Parcelable parcelableExtra = intent.getParcelableExtra("wrapped_intent");
                    int resultCode;
                    if (parcelableExtra instanceof Intent) {
                        resultCode = sendPendingIntent((Intent) parcelableExtra);
                    }
                    else {
                        resultCode = processBroadcast(this.context, intent);
                    }
                    if (useResult) {
                        pendingResult.setResultCode(resultCode);
                    }
                }
                finally {
                    // Runs even when processing throws, so the broadcast is always released.
                    pendingResult.finish();
                }
                return;
            }
            default: {
                final UploadCallback uploadCallback = (UploadCallback) this.payload;
                final UploadScrapAct activity = uploadCallback.activity;
                // If a run is already active, the flag is set and this run falls through to the
                // return at the end. Clearing the flag from elsewhere makes the loop stop as
                // cancelled.
                if (!DownloadUtils.initialized) {
                    DownloadUtils.initialized = true;
                    // Stays true until the loop reaches the last entry.
                    DownloadUtils.enabled = true;
                    List<UploadState> list = new ArrayList<UploadState>();
                    final AppDatabaseHelper db = new AppDatabaseHelper(this.context, 5);
                    try {
                        // Column 1 of each row is the scrap token and column 2 its status: "0"
                        // pending, "1" uploaded, "2" passed over.
                        final String[][] querySelect = db.querySelect("select * from tbl_upload_scrap_data ");
                        list = new ArrayList<UploadState>();
                        for (int length = querySelect.length, i = 0; i < length; ++i) {
                            final UploadState e = new UploadState();
                            e.token = querySelect[i][1];
                            e.status = querySelect[i][2];
                            list.add(e);
                        }
                    }
                    finally {
                        db.close();
                    }
                    if (list.isEmpty()) {
                        // nothing queued yet: build the queue from the stored scraps
                        list = new ArrayList<UploadState>();
                        final AppDatabaseHelper db2 = new AppDatabaseHelper(this.context, 2);
                        final List<ScrapData> scrapList;
                        try {
                            scrapList = db2.getScrapList(4);
                        }
                        finally {
                            db2.close();
                        }
                        for (int i = 0; i < scrapList.size(); ++i) {
                            final ScrapData scrapData = (ScrapData) scrapList.get(i);
                            final UploadState e2 = new UploadState();
                            // Each scrap's dataId becomes the queue token.
                            e2.token = scrapData.dataId;
                            list.add(e2);
                        }
                        // The auth values go into the "upload_scrap" preferences, which supply
                        // userid, authtoken, thirduid and groupcd for every request below.
                        // group_id is the current time, so each rebuilt queue gets one group.
                        final SessionInfo storedAuthData = LoggingUtils.getStoredAuthData(this.context);
                        if (storedAuthData != null) {
                            final String userId = storedAuthData.account;
                            this.context.getSharedPreferences("upload_scrap", 0).edit().putString("user_id", userId).commit();
                            final String token = storedAuthData.token;
                            this.context.getSharedPreferences("upload_scrap", 0).edit().putString("token", token).commit();
                            final String thirdUid = storedAuthData.region;
                            this.context.getSharedPreferences("upload_scrap", 0).edit().putString("third_uid", thirdUid).commit();
                            final String formatDateTime = CommonUtils.formatDateTime(System.currentTimeMillis(), TimeZone.getDefault());
                            this.context.getSharedPreferences("upload_scrap", 0).edit().putString("group_id", formatDateTime).commit();
                            final AppDatabaseHelper db3 = new AppDatabaseHelper(this.context, 5);
                            try {
                                try {
                                    // Clears leftover rows before the queue is rewritten; a
                                    // failure here is ignored.
                                    db3.execSqlInTransaction("delete from tbl_upload_scrap_data ");
                                }
                                catch (Exception ex) {}
                                for (int i = 0; i < list.size(); ++i) {
                                    try {
                                        // Every new entry starts with status '0' (pending).
                                        db3.execSqlInTransaction("insert into tbl_upload_scrap_data values(null," + list.get(i).token + ",'0');");
                                    }
                                    catch (Exception ex2) {
                                        // drop the partly written queue
                                        try {
                                            db3.execSqlInTransaction("delete from tbl_upload_scrap_data ");
                                        }
                                        catch (Exception ex3) {}
                                        list = null;
                                        break;
                                    }
                                }
                            }
                            finally {
                                db3.close();
                            }
                        }
                        else {
                            // Without stored auth data there is no queue, which ends as error
                            // -1000.
                            list = null;
                        }
                    }
                    final AppDatabaseHelper db4 = new AppDatabaseHelper(this.context, 2);
                    int skipped = 0;
                    int index = 0;
                    boolean cancelled = false;
                    boolean failed = false;
                    int errorCode = 0;
                    boolean multipleFiles = false;
                    // A missing queue (no auth data, or a failed insert) ends as a failure.
                    if (list == null) {
                        failed = true;
                        errorCode = -1000;
                    }
                    uploadLoop:
                    while (list != null && index < list.size()) {
                        // Another party cleared the flag, which stops the loop as cancelled rather
                        // than failed.
                        if (!DownloadUtils.initialized) {
                            cancelled = true;
                            break;
                        }
                        if (index == list.size() - 1) {
                            DownloadUtils.enabled = false;
                        }
                        // An entry already uploaded by an earlier run only advances the progress
                        // display. It is not counted as skipped, so it still takes a file number.
                        if (list.get(index).status.equals("1")) {
                            // already uploaded: only report progress
                            final int size = list.size();
                            final int progress = index + 1;
                            final Handler handler = activity.handler;
                            if (handler != null) {
                                handler.post(new ProgressUpdateTask(uploadCallback, size, progress, 1));
                            }
                        }
                        else if (list.get(index).status.equals("2")) {
                            final int size = list.size();
                            final int progress = index + 1;
                            final Handler handler = activity.handler;
                            if (handler != null) {
                                handler.post(new ProgressUpdateTask(uploadCallback, size, progress, 1));
                            }
                            // Status "2" entries are counted as skipped, which removes them from
                            // fileno and totalfiles.
                            ++skipped;
                        }
                        else if (!useResult) {
                            // The zero-based position among entries that are not skipped. With
                            // statuses [1, 2, 0], index 2 has one skip, giving fileno 1.
                            final int fileNo = index - skipped;
                            final String string = CommonUtils.getStoragePath(this.context, false) + "selronix_jp_papers/tmp/";
                            final File file = new File(string);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Each entry gets its own working folder, tmpdata_<index>, under the
                            // shared tmp directory.
                            final String string2 = string + "tmpdata_" + index + "/";
                            final File file2 = new File(string2);
                            if (!file2.exists()) {
                                file2.mkdirs();
                            }
                            // Takes the first row for this token; a scrap deleted since the
                            // queue was built has none.
                            final ArrayList scrapRows = AppDatabaseHelper.parseScrapData(db4.querySelect("select * from tbl_scrap_data where data_id = " + list.get(index).token));
                            final ScrapData scrapData = scrapRows.isEmpty() ? null : (ScrapData) scrapRows.get(0);
                            if (scrapData != null && scrapData.imagePath != null && new File(scrapData.imagePath).exists()) {
                                final String child = FileUtils.concat(string2, "meta.json");
                                JSONObject jsonObject = new JSONObject();
                                final JSONArray jsonArray = new JSONArray();
                                final JSONObject jsonObject2 = new JSONObject();
                                try {
                                    jsonObject2.put("media_code", scrapData.mediaCode);
                                    jsonObject2.put("media_name", scrapData.mediaName);
                                    jsonObject2.put("content_date", scrapData.publishDate);
                                    jsonObject2.put("content_name", scrapData.contentName);
                                    jsonObject2.put("menid", scrapData.kizimenCode);
                                    jsonObject2.put("men_name", scrapData.kizimenName);
                                    // The timestamp is sent in seconds: 1700000000123 ms becomes
                                    // "1700000000".
                                    jsonObject2.put("scrap_datetime", String.valueOf(scrapData.scrapTimestamp / 1000L));
                                    jsonObject2.put("news_group_id", scrapData.newsgroupCode);
                                    jsonObject2.put("scrap_id", scrapData.dataId);
                                    jsonObject2.put("scrap_title", scrapData.title);
                                    jsonObject2.put("scrap_text", scrapData.text);
                                    final String imagePath = scrapData.imagePath;
                                    // Takes the file name after the last '/' and drops any query
                                    // or fragment: "/a/b/img.jpg?x=1#y" becomes "img.jpg".
                                    jsonObject2.put("scrap_image", imagePath.substring(imagePath.lastIndexOf(47) + 1).split("\\?")[0].split("#")[0]);
                                    if (scrapData.copyright == null || scrapData.copyright.equals("")) {
                                        jsonObject2.put("scrap_copyright", "\u00a9Example Press\u3000\u7121\u65ad\u8ee2\u8f09\u3001\u8907\u88fd\u3092\u7981\u6b62\u3057\u307e\u3059\u3002");
                                    }
                                    else {
                                        jsonObject2.put("scrap_copyright", scrapData.copyright);
                                    }
                                    jsonArray.put(jsonObject2);
                                    jsonObject.put("scrap_data", jsonArray);
                                }
                                catch (JSONException ex4) {
                                    // A JSON error leaves nothing to write, so the entry goes down
                                    // the skip path below.
                                    jsonObject = null;
                                }
                                boolean written = false;
                                if (jsonObject != null) {
                                    try {
                                        PrintWriter writer = null;
                                        try {
                                            writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(child))));
                                            writer.write(jsonObject.toString());
                                        }
                                        finally {
                                            if (writer != null) {
                                                writer.close();
                                            }
                                        }
                                        // Reached only after the writer has been created, written
                                        // and closed without an exception.
                                        written = true;
                                    }
                                    catch (Exception ex5) {}
                                }
                                if (written) {
                                    final int uploadNo = index + 1;
                                    // Zip files are numbered index + 1, the same number used in
                                    // the progress report.
                                    final String s3 = string + "scrap_data_folder_" + uploadNo + ".zip";
                                    final String[] array = { scrapData.imagePath, child };
                                    final byte[] b7 = new byte[1024];
                                    boolean zipped = false;
                                    ZipOutputStream out = null;
                                    try {
                                        out = new ZipOutputStream(new FileOutputStream(s3));
                                        // Both the image and meta.json are stored under
                                        // "scrap_data_folder/" by base name and copied in
                                        // 1024-byte chunks. zipped becomes true only when both
                                        // entries have been added.
                                        for (int num = 0; num < array.length; ++num) {
                                            final InputStream fileInputStream = new FileInputStream(array[num]);
                                            final ZipEntry zipEntry = new ZipEntry("scrap_data_folder/" + new File(array[num]).getName());
                                            try {
                                                out.putNextEntry(zipEntry);
                                                while (true) {
                                                    final int read = fileInputStream.read(b7);
                                                    if (read == -1) {
                                                        break;
                                                    }
                                                    out.write(b7, 0, read);
                                                }
                                            }
                                            finally {
                                                try {
                                                    fileInputStream.close();
                                                }
                                                catch (Exception ex6) {}
                                                try {
                                                    out.closeEntry();
                                                }
                                                catch (Exception ex7) {}
                                            }
                                        }
                                        zipped = true;
                                    }
                                    catch (Exception ex8) {
                                        ex8.printStackTrace();
                                    }
                                    finally {
                                        if (out != null) {
                                            try {
                                                out.close();
                                            }
                                            catch (IOException ex9) {}
                                        }
                                    }
                                    // A zip that failed to build or came out empty is deleted, and
                                    // the run ends with -1092. multipleFiles tells the failure
                                    // view whether the queue held more than one entry.
                                    boolean hasZip = false;
                                    if (zipped) {
                                        try {
                                            hasZip = new File(s3).length() != 0L;
                                        }
                                        catch (Exception ex10) {}
                                    }
                                    if (!hasZip) {
                                        try {
                                            if (new File(s3).exists()) {
                                                new File(s3).delete();
                                            }
                                        }
                                        catch (Exception ex2) {
                                            ex2.printStackTrace();
                                        }
                                        multipleFiles = list.size() > 1;
                                        failed = true;
                                        errorCode = -1092;
                                        break uploadLoop;
                                    }
                                    final HashMap<String, String> hashMap = new HashMap<String, String>();
                                    hashMap.put("pkg", this.context.getPackageName());
                                    hashMap.put("appver", CommonUtils.getAppVersionName(this.context));
                                    hashMap.put("buildno", "0");
                                    hashMap.put("devid", CommonUtils.getUniqueKey(this.context));
                                    hashMap.put("devmodel", Build.MODEL);
                                    // devtime and reqtoken both come from the current millisecond
                                    // clock.
                                    hashMap.put("devtime", String.valueOf(System.currentTimeMillis()));
                                    hashMap.put("timezone", TimeZone.getDefault().getDisplayName());
                                    hashMap.put("locale", Locale.getDefault().toString());
                                    hashMap.put("osver", Build.VERSION.RELEASE);
                                    hashMap.put("devtype", "3");
                                    hashMap.put("reqtoken", String.valueOf(System.currentTimeMillis()));
                                    hashMap.put("userid", this.context.getSharedPreferences("upload_scrap", 0).getString("user_id", (String) null));
                                    hashMap.put("authtoken", this.context.getSharedPreferences("upload_scrap", 0).getString("token", (String) null));
                                    hashMap.put("thirduid", this.context.getSharedPreferences("upload_scrap", 0).getString("third_uid", (String) null));
                                    hashMap.put("groupcd", this.context.getSharedPreferences("upload_scrap", 0).getString("group_id", (String) null));
                                    hashMap.put("fileno", String.valueOf(fileNo));
                                    try {
                                        // If hashing fails, the md5 field is left out and the
                                        // upload still goes ahead.
                                        hashMap.put("scrapdatafilemd5", CommonUtils.getFileMd5(s3));
                                    }
                                    catch (Exception ex11) {}
                                    hashMap.put("scrapdatafilesize", String.valueOf(DownloadUtils.getFileSize(new File(s3))));
                                    // Counts entries skipped so far: with 5 entries and 1 skipped,
                                    // "4" is sent.
                                    hashMap.put("totalfiles", String.valueOf(list.size() - skipped));
                                    // In mode 1, pendingResult holds the upload URL.
                                    final String s = (String) this.pendingResult;
                                    for (final String key : hashMap.keySet()) {
                                        final String value = hashMap.get(key);
                                    }
                                    String s2;
                                    try {
                                        final Response postMultipartFile = HttpUtils.postMultipartFile(s, s3, hashMap);
                                        if (!postMultipartFile.isSuccessful()) {
                                            postMultipartFile.close();
                                            // Both throws are caught just below, so a 403 ends the
                                            // same way as any other failed request.
                                            if (postMultipartFile.code() == 403) {
                                                throw new ForbiddenException();
                                            }
                                            throw new Exception();
                                        }
                                        s2 = postMultipartFile.body().string();
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                        s2 = null;
                                    }
                                    if (s2 == null) {
                                        failed = true;
                                        // A failed request is reported as -1001 when the device
                                        // has a network connection and -1004 when it has none.
                                        if (HttpUtils.isNetworkConnected(this.context)) {
                                            errorCode = -1001;
                                        }
                                        else {
                                            errorCode = -1004;
                                        }
                                        break uploadLoop;
                                    }
                                    try {
                                        // Only "1" counts as success. Any other status becomes the
                                        // error code, and a non-numeric one throws
                                        // NumberFormatException, which is caught and reported as
                                        // -1000.
                                        final String resultStatus = new JSONObject(s2).getString("resultstatus");
                                        if (!resultStatus.equals("1")) {
                                            errorCode = Integer.parseInt(resultStatus);
                                            failed = true;
                                            break uploadLoop;
                                        }
                                    }
                                    catch (Exception ex3) {
                                        ex3.printStackTrace();
                                        failed = true;
                                        errorCode = -1000;
                                        break uploadLoop;
                                    }
                                    final UploadState uploadState = list.get(index);
                                    final AppDatabaseHelper db5 = new AppDatabaseHelper(this.context, 5);
                                    try {
                                        // Marking the row '1' lets a later run over the same queue
                                        // skip this entry; a failed update is ignored.
                                        final String sql = "update tbl_upload_scrap_data set status = '1' where scrap_id = '" + uploadState.token + "';";
                                        try {
                                            db5.execSqlInTransaction(sql);
                                        }
                                        catch (Exception ex12) {}
                                    }
                                    finally {
                                        db5.close();
                                    }
                                    try {
                                        // The zip is deleted once the upload succeeds.
                                        new File(s3).delete();
                                    }
                                    catch (Exception ex13) {}
                                    final int size2 = list.size();
                                    final Handler handler2 = activity.handler;
                                    if (handler2 != null) {
                                        handler2.post(new ProgressUpdateTask(uploadCallback, size2, uploadNo, 1));
                                    }
                                }
                                else {
                                    // meta.json could not be written: the entry is skipped and its
                                    // status marked instead of being uploaded.
                                    ++skipped;
                                    DownloadUtils.markScrapUploadStatus(this.context, list.get(index));
                                }
                            }
                            else {
                                // Same handling when the scrap row, its image path or the image
                                // file is gone.
                                ++skipped;
                                DownloadUtils.markScrapUploadStatus(this.context, list.get(index));
                            }
                        }
                        else {
                            // the first pending entry is marked without uploading
                            DownloadUtils.markScrapUploadStatus(this.context, list.get(index));
                            ++skipped;
                            // Cleared so that only the first pending entry reached is treated this
                            // way.
                            useResult = false;
                        }
                        ++index;
                    }
                    db4.close();
                    // Only a full run clears the upload data and deletes the tmp directory. A
                    // cancel or failure does not clear the table here, so a later run reads its
                    // rows back at the start.
                    if (!cancelled && !failed) {
                        DownloadUtils.clearScrapUploadData(this.context);
                        CommonUtils.deleteRecursively(CommonUtils.getStoragePath(this.context, false) + "selronix_jp_papers/tmp/");
                    }
                    // Reset in every outcome so that a new run can start.
                    DownloadUtils.initialized = false;
                    // Cancellation is checked before failure, so a run cleared from outside
                    // reports a cancel even if it had also failed.
                    if (cancelled) {
                        final Handler handler3 = activity.handler;
                        if (handler3 == null) {
                            activity.dismissAndFinish();
                        }
                        handler3.post(new UploadViewUpdater(activity, 1));
                        return;
                    }
                    if (failed) {
                        final Handler handler4 = activity.handler;
                        if (handler4 == null) {
                            activity.dismissAndFinish();
                        }
                        // Hands the error code and the multiple-entry flag to the failure view on
                        // the UI thread.
                        handler4.post(new UploadInterruptedUpdater(activity, errorCode, multipleFiles));
                        return;
                    }
                    LoggingUtils.sendSimpleLog(activity.getApplicationContext(), "64");
                    final Handler handler5 = activity.handler;
                    if (handler5 != null) {
                        handler5.post(new DelayedTask(13, uploadCallback));
                    }
                    return;
                }
                // Another run was already active, so this run does nothing.
                return;
            }
        }
    }

    public ScrapUploadTask(final boolean useResult, final Context context, final UploadCallback uploadCallback, final String url) {
        // Mode 1 constructor. The URL is kept in the field pendingResult, which mode 0 uses for
        // the broadcast.
        this.mode = 1;
        this.useResult = useResult;
        this.context = context;
        this.payload = uploadCallback;
        this.pendingResult = url;
    }

    /**
     * A wrapped intent only carries a PendingIntent to fire (under "pending_intent"); the result
     * code is then -1.
     */
    private static int sendPendingIntent(final Intent wrapped) {
        final PendingIntent pendingIntent = (PendingIntent) wrapped.getParcelableExtra("pending_intent");
        if (pendingIntent != null) {
            try {
                // A PendingIntent that has been cancelled is ignored, and the result code stays
                // -1.
                pendingIntent.send();
            }
            catch (PendingIntent.CanceledException ex) {}
        }
        return -1;
    }

    /**
     * Hands the FCM broadcast to firebase-messaging and waits for its result code; 500 when it
     * fails.
     */
    private static int processBroadcast(final Context context, final Intent intent) {
        try {
            // Tasks.await blocks this thread until processing completes and throws when called on
            // the main thread, so run must execute on a background thread.
            return Tasks.await(new FcmBroadcastProcessor(context).process(intent));
        }
        catch (Exception ex) {
            return 500;
        }
    }
}
