/*
 * Runs a queued automatic download of one edition, keeps the queue that feeds it, and holds a set
 * of shared static helpers. The queue is an AutoDownloadData object stored as JSON under the
 * "data" key of the "auto_download_data" preferences, read and written only through
 * loadAutoDownloadData and saveAutoDownloadData. updateTopicSubscriptions prunes stale entries,
 * appends one per incoming notice and starts a DelayedTask on a new thread. runAutoDownload
 * fetches an edition's content description and page images and checks each image's MD5, then calls
 * removeAutoDownloadEntry once every image verifies. The other helpers cover the scrap upload
 * table, file sizes, settings loading, null-tolerant equality and hashing, and key dispatch below
 * API 28, with reflective lookups cached in static fields.
 */
package app.download;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;

import app.api.ApiRequest;
import androidx.core.view.KeyEventDispatcher;
import app.compat.TagHolder;
import androidx.core.view.ViewCompat;
import app.compat.ViewDispatchCallback;
import app.settings.AppComponent;
import app.contents.ContentInfo;
import app.contents.ContentLoader;
import app.contents.ImageSource;
import app.tasks.DelayedTask;
import app.download.data.AutoDownloadData;
import app.download.data.AutoDownloadItem;
import app.download.data.ScrapSyncEntry;
import app.common.FileUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import app.reader.ReaderUtils;
import app.scrap.task.UploadState;
import app.settings.AppSettings;
import app.settings.TopicInfo;
import app.database.AppDatabaseHelper;
import app.database.ContentCache;
import com.google.android.gms.tasks.TaskExecutors;
import java.util.concurrent.Executor;
import app.util.CommonUtils;
import selronix.jp.papers.R;

/**
 * Holds only static helpers plus empty ViewDispatchCallback hooks; the static lookup fields below
 * are shared by every call to dispatchKeyEventCompat.
 */
public abstract class DownloadUtils implements ViewDispatchCallback {
    public static boolean initialized;
    public static boolean enabled = true;
    /**
     * Set after the action bar's onMenuKeyEvent lookup has run, whether or not it succeeded, so
     * the lookup is not repeated; onMenuKeyEventMethod stays null when the method was not found.
     */
    public static boolean menuKeyLookupDone;
    public static Method onMenuKeyEventMethod;
    /**
     * Same caching scheme for the Dialog's private mOnKeyListener field: the flag stops repeat
     * lookups, and the field stays null when it was not found.
     */
    public static boolean keyListenerLookupDone;
    public static Field onKeyListenerField;

    /**
     * Downloads the edition named by one queue entry and verifies its page images, returning a
     * status code. It returns 3 when the entry has no content URL, when the target path would
     * leave the contents directory, when the content download throws, or when the content cannot
     * be made ready. It returns 2 when a different revision is already stored, 4 once more than
     * ten images have failed, and otherwise 1.
     */
    public static int runAutoDownload(Context context, AutoDownloadItem autoDownloadItem) {
        ContentInfo contentInfo;
        ArrayList<ImageSource> items;
        String mediaCode = autoDownloadItem.mediaCode;
        String jdtUrl = autoDownloadItem.jdtUrl;
        if (jdtUrl == null) {
            return 3;
        }
        String contentsDir = CommonUtils.getStoragePath(context, false) + "selronix_jp_papers_admin/contents/";
        // The file name is the last slash-separated segment of the URL, e.g. "a/b/123.jdt" gives
        // "123.jdt" under <contents>/<media>/<edition>/jdt/; because split drops trailing empty
        // strings, "a/b/" gives "b".
        String jdtPath = contentsDir + autoDownloadItem.mediaCode + "/" + autoDownloadItem.editionCode + "/jdt/" + jdtUrl.split("/")[jdtUrl.split("/").length - 1];
        // The media code, edition code and URL segment all come from the queue entry, so ".."
        // segments could resolve outside the contents directory; the canonical-path check turns
        // that case into status 3 before anything is written.
        if (!isInsideDirectory(new File(contentsDir), new File(jdtPath))) {
            return 3;
        }
        // A stored revision of -1, or one equal to the entry's, lets the download go on;
        // Integer.valueOf throws NumberFormatException if the entry's revision is not a decimal
        // integer string.
        int storedRevision = ContentCache.getStoredRevision(context, autoDownloadItem.mediaCode, autoDownloadItem.editionCode);
        if (storedRevision != -1 && storedRevision != Integer.valueOf(autoDownloadItem.revision).intValue()) {
            return 2;
        }
        // Builds the configuration that the ContentCache calls below read; its settings come from
        // fetchSettings, which gives null when the cached settings file cannot be loaded.
        AppComponent appComponent = new AppComponent();
        appComponent.debug = false;
        appComponent.platformPath = "selronix_jp_papers_android/";
        appComponent.cipherKey = "jflobTovcnjiT";
        appComponent.adminContentsPath = "selronix_jp_papers_admin/contents/";
        appComponent.tablet = false;
        appComponent.settings = fetchSettings(context);
        appComponent.packageName = "selronix.jp.papers";
        try {
            contentInfo = ContentCache.downloadContent(context, jdtUrl, jdtPath, appComponent);
        } catch (Exception e2) {
            e2.printStackTrace();
            return 3;
        }
        // These reader profile values are only passed through to fetchAndPlay.
        int age = ReaderUtils.getAge(context);
        int sex = ReaderUtils.getSex(context);
        int area = ReaderUtils.getAddress(context);
        int occ = ReaderUtils.getJob(context);
        // Content that is not ready yet goes through fetchAndPlay, using the context's package
        // name when the configured one is empty; a false result ends the run with 3.
        if (!ContentCache.isReadyToPlay(context, contentInfo, appComponent)) {
            if (!(appComponent.packageName.equals("") ? ContentCache.fetchAndPlay(context, context.getPackageName(), contentInfo, appComponent, age, sex, area, occ) : ContentCache.fetchAndPlay(context, appComponent.packageName, contentInfo, appComponent, age, sex, area, occ))) {
                return 3;
            }
        }
        // The image directory is built from the storage path, the admin contents path, the media
        // code, the content's update date and "/idt/"; every page image below is stored there by
        // file name.
        String imageDir = FileUtils.concat(new StringBuilder().append(CommonUtils.getStoragePath(context, false)).append("/").append(appComponent.adminContentsPath).append(contentInfo.mediaCode).append("/"), contentInfo.updateDate, "/idt/");
        // flag stays true only while no image has failed; failCount accumulates over all pages,
        // not per page.
        boolean flag = true;
        int failCount = 0;
        // Each page contributes its first thumb image, its first primary image and every parts
        // image. Each image is fetched if absent and then hashed. Every page needs at least one
        // thumb and one primary image, or get(0) throws IndexOutOfBoundsException out of this
        // method.
        for (int i = 0; i < contentInfo.pages.size(); i++) {

            String thumbUrl = ((ImageSource) contentInfo.pages.get(i).imageSet.thumb.images.get(0)).url;
            String thumbPath = FileUtils.concat(imageDir, ((ImageSource) contentInfo.pages.get(i).imageSet.thumb.images.get(0)).fileName);
            boolean verified;
            fetchMissing(thumbUrl, thumbPath);
            if (FileUtils.exists(thumbPath)) {
                try {
                    if (CommonUtils.getFileMd5(thumbPath).equals(((ImageSource) contentInfo.pages.get(i).imageSet.thumb.images.get(0)).md5)) {
                        verified = true;
                    } else {
                        // Deleting a file whose digest does not match lets fetchMissing download
                        // it again on a later run instead of skipping it as present.
                        new File(thumbPath).delete();
                        verified = false;
                    }
                } catch (Exception e4) {
                    verified = false;
                }
            } else {
                verified = false;
            }
            if (!verified) {
                failCount++;
                flag = false;
            }
            // An exception while hashing any image counts as a failure.
            String primaryUrl = ((ImageSource) contentInfo.pages.get(i).imageSet.primary.images.get(0)).url;
            String primaryPath = FileUtils.concat(imageDir, ((ImageSource) contentInfo.pages.get(i).imageSet.primary.images.get(0)).fileName);
            fetchMissing(primaryUrl, primaryPath);
            if (FileUtils.exists(primaryPath)) {
                try {
                    if (CommonUtils.getFileMd5(primaryPath).equals(((ImageSource) contentInfo.pages.get(i).imageSet.primary.images.get(0)).md5)) {
                        verified = true;
                    } else {
                        new File(primaryPath).delete();
                        verified = false;
                    }
                } catch (Exception e6) {
                    verified = false;
                }
            } else {
                verified = false;
            }
            if (!verified) {
                failCount++;
                flag = false;
            }
            // The parts list may be empty; the page then counts only its thumb and primary images.
            int j = 0;
            while (true) {
                items = contentInfo.pages.get(i).imageSet.parts.images;
                if (j >= items.size()) {
                    break;
                }
                String partUrl = ((ImageSource) items.get(j)).url;
                String partPath = FileUtils.concat(imageDir, ((ImageSource) contentInfo.pages.get(i).imageSet.parts.images.get(j)).fileName);
                fetchMissing(partUrl, partPath);
                if (FileUtils.exists(partPath)) {
                    try {
                        if (CommonUtils.getFileMd5(partPath).equals(((ImageSource) contentInfo.pages.get(i).imageSet.parts.images.get(j)).md5)) {
                            verified = true;
                        } else {
                            new File(partPath).delete();
                            verified = false;
                        }
                    } catch (Exception e7) {
                        verified = false;
                    }
                } else {
                    verified = false;
                }
                if (!verified) {
                    failCount++;
                    flag = false;
                }
                j++;
            }
            // Checked once per page after all its images, e.g. with 3 failures on every page the
            // total runs 3, 6, 9, 12 and the method returns 4 on the fourth page, leaving the
            // entry queued.
            if (failCount > 10) {
                return 4;
            }
        }
        // Only a run without any failure removes the entry; a run that finishes with a few
        // failures still returns 1 but keeps the entry for another attempt.
        if (flag) {
            removeAutoDownloadEntry(context, autoDownloadItem);
        }
        return 1;
    }

    /** A page image not stored yet is downloaded before its digest is checked; a failed download counts there. */
    private static void fetchMissing(String url, String path) {
        // Skipping files already present lets a rerun resume, fetching only images that were never
        // stored or were deleted after a digest mismatch.
        if (FileUtils.exists(path)) {
            return;
        }
        try {
            CommonUtils.downloadFile(url, path, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links, and requires the target to
     * start with the base plus a separator. A sibling such as ".../contents2/x" therefore does not
     * match ".../contents", and the base directory itself does not count as inside. Any
     * IOException while resolving either path gives false.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets status '2' on the tbl_upload_scrap_data rows whose scrap_id equals the upload state's
     * token. String.valueOf turns a null token into "null", and single quotes are doubled so the
     * value stays within the SQL string literal. Statement errors are ignored and the helper is
     * closed in finally.
     */
    public static void markScrapUploadStatus(Context context, UploadState uploadState) {

        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(context, 5);
        try {
            String sql = "update tbl_upload_scrap_data set status = '2' where scrap_id = '" + String.valueOf(uploadState.token).replace("'", "''") + "';";
            try {
                appDatabaseHelper.execSqlInTransaction(sql);
            } catch (Exception e) {

            }
        } finally {
            appDatabaseHelper.close();
        }
    }

    /**
     * Deletes every row of tbl_upload_scrap_data; any error from the statement is ignored, and the
     * helper is closed in finally.
     */
    public static void clearScrapUploadData(Context context) {

        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(context, 5);
        try {
            try {
                appDatabaseHelper.execSqlInTransaction("delete from tbl_upload_scrap_data ");
            } catch (Exception e) {
            }
        } finally {
            appDatabaseHelper.close();
        }
    }

    /**
     * Removes every stored entry whose media code, edition code and revision all equal the given
     * item's, so duplicate entries go together, and then writes the whole queue back; a null item
     * returns without touching the queue.
     */
    public static void removeAutoDownloadEntry(Context context, AutoDownloadItem autoDownloadItem) {
        if (autoDownloadItem == null) {
            return;
        }
        AutoDownloadData loadAutoDownloadData = loadAutoDownloadData(context);
        Iterator<AutoDownloadItem> it = loadAutoDownloadData.items.iterator();
        while (it.hasNext()) {
            AutoDownloadItem next = it.next();
            if (next.mediaCode.equals(autoDownloadItem.mediaCode) && next.editionCode.equals(autoDownloadItem.editionCode) && next.revision.equals(autoDownloadItem.revision)) {
                it.remove();
            }
        }
        saveAutoDownloadData(context, loadAutoDownloadData);
    }

    /**
     * Two nulls are equal, null and non-null are not, and otherwise obj.equals(obj2) decides; both
     * branches give the same result, with Objects.equals used from API 19.
     */
    public static boolean equalsSafe(Object obj, Object obj2) {
        return Build.VERSION.SDK_INT >= 19 ? Objects.equals(obj, obj2) : obj == obj2 || (obj != null && obj.equals(obj2));
    }

    /**
     * Sums file sizes recursively; a non-directory is measured directly, and a directory whose
     * listFiles returns null counts 0. The total is an int, so sums above Integer.MAX_VALUE wrap
     * around.
     */
    public static int getDirectorySize(File file) {
        if (!file.isDirectory()) {
            return getFileSize(file);
        }
        int i = 0;
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return 0;
        }
        for (File file2 : listFiles) {
            if (file2.isDirectory()) {
                i += getDirectorySize(file2);
            } else {
                i += getFileSize(file2);
            }
        }
        return i;
    }

    /**
     * Takes FileInputStream.available() as the size, which for a regular file opened at position 0
     * is its byte length; anything that is not a regular file returns 0.
     */
    public static int getFileSize(File file) {
        if (!file.isFile()) {
            return 0;
        }
        int size = 0;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            size = fileInputStream.available();
        } catch (IOException e) {
            // the size stays as read so far
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                }
            }
        }
        return size;
    }

    /**
     * Falls back to 20.0 when no text size has been stored in the "setting" preferences.
     */
    public static float getTextSize(Context context) {
        return context.getSharedPreferences("setting", 0).getFloat("text_size", 20.0f);
    }

    /**
     * Loads settings through an ApiRequest built from the settings endpoint, a cache file under
     * top_data and the platform path. It also gets the same literal used as cipherKey in
     * runAutoDownload, passed through CommonUtils.shiftCharsBack. The loadCached result is cast to
     * AppSettings, and any exception, including a failed cast, is printed and gives null.
     */
    public static AppSettings fetchSettings(Context context) {
        ContentLoader contentLoader = new ApiRequest(context, "https://viewer-api.newspaper.example/epaper/Setting.jd", CommonUtils.getStoragePath(context, false) + "selronix_jp_papers_admin/contents/top_data/Setting.jd", CommonUtils.shiftCharsBack("jflobTovcnjiT"), "selronix_jp_papers_android/", 12);
        try {
            return (AppSettings) contentLoader.loadCached();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Objects.hash itself delegates to Arrays.hashCode, so both branches give the same value for
     * the same arguments.
     */
    public static int hashObjects(Object... objArr) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.hash(objArr);
        }
        return Arrays.hashCode(objArr);
    }

    /**
     * Returns null when nothing is stored under "data" or the stored text holds no JSON tokens.
     * Malformed JSON or text after the first value throws JsonSyntaxException, and an
     * AssertionError from the adapter is rethrown with extra text and the original as its cause.
     */
    public static AutoDownloadData loadAutoDownloadData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("auto_download_data", 0);
        Gson jsonMapper = new Gson();
        Object result = null;
        String string = sharedPreferences.getString("data", null);
        if (string == null) {
            return null;
        }
        Class<AutoDownloadData> type = AutoDownloadData.class;
        StringReader stringReader = new StringReader(string);
        JsonReader jsonInput = new JsonReader(stringReader);
        // emptyDocument stays true only when peek hits end of input at once, which tells an empty
        // document, read as null, from one cut off mid-value.
        boolean emptyDocument = true;
        jsonInput.setLenient(true);
        try {
            jsonInput.peek();
            emptyDocument = false;
            result = jsonMapper.getAdapter(TypeToken.get(AutoDownloadData.class)).read(jsonInput);
        } catch (EOFException e) {
            // an empty document reads as null
            if (!emptyDocument) {
                throw new JsonSyntaxException(e);
            }
        } catch (IllegalStateException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e2) {
            throw new JsonSyntaxException(e2);
        } catch (AssertionError e3) {
            String message = "AssertionError (GSON 2.8.5): " + e3.getMessage();
            AssertionError assertionError;
            try {
                assertionError = AssertionError.class.getDeclaredConstructor(String.class, Throwable.class).newInstance(message, e3);
            } catch (Exception e4) {
                assertionError = new AssertionError(message);
            }
            throw assertionError;
        } finally {
            // Lenient mode is switched off in finally, so the trailing check below runs in strict
            // mode.
            jsonInput.setLenient(false);
        }
        if (result != null) {
            try {
                // Rejects anything after the first JSON value, e.g. stored text "{}{}" fails here
                // with JsonSyntaxException instead of quietly dropping the second object.
                if (jsonInput.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("JSON document was not fully consumed.");
                }
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonSyntaxException(e);
            }
        }
        // Primitives.wrap returns a non-primitive class unchanged, so this is a checked cast to
        // AutoDownloadData, and a null result passes through as null.
        Class wrapper = (Class) Primitives.wrap(AutoDownloadData.class);
        return (AutoDownloadData) (wrapper != null ? wrapper : type).cast(result);
    }

    /**
     * Serializes the whole queue with Gson and replaces the stored text; commit() writes
     * synchronously, so a load straight after sees the new data.
     */
    public static void saveAutoDownloadData(Context context, AutoDownloadData autoDownloadData) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("auto_download_data", 0);
        Gson jsonMapper = new Gson();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonOutput = new JsonWriter(stringWriter);
        jsonOutput.setSerializeNulls(false);
        jsonMapper.toJson(autoDownloadData, AutoDownloadData.class, jsonOutput);
        editor.putString("data", stringWriter.toString()).commit();
    }

    /**
     * Prunes the queue and records one incoming notice. Existing entries and scrap entries older
     * than one day are dropped first. The notice is recorded only when revision, jdtUrl, payload,
     * editionCode and topic are all non-null, the topic is flagged true in the "fcm_topix"
     * preferences, and settings with a topic list load.
     */
    public static void updateTopicSubscriptions(Context context, String mediaCode, String editionCode, String revision, String jdtUrl, String payload, String topic) {
        AppSettings fetchSettings;
        AutoDownloadData loadAutoDownloadData = loadAutoDownloadData(context);
        if (loadAutoDownloadData != null) {
            Iterator<AutoDownloadItem> it = loadAutoDownloadData.items.iterator();
            while (it.hasNext()) {
                // An entry added at time T is removed once the clock passes T + 86,400,000 ms, one
                // day later; the same rule applies to scrap entries.
                if (it.next().addedAt + 86400000 < System.currentTimeMillis()) {
                    it.remove();
                }
            }
            Iterator<ScrapSyncEntry> it2 = loadAutoDownloadData.scrapEntries.iterator();
            while (it2.hasNext()) {
                if (it2.next().addedAt + 86400000 < System.currentTimeMillis()) {
                    it2.remove();
                }
            }
            saveAutoDownloadData(context, loadAutoDownloadData);
        }
        // The && chain calls fetchSettings only after the argument and preference checks pass, and
        // its result is kept for the topic loop below.
        if (revision != null && jdtUrl != null && payload != null && editionCode != null && topic != null && context.getSharedPreferences("fcm_topix", 0).getBoolean(topic, false) && (fetchSettings = fetchSettings(context)) != null && fetchSettings.firebaseDownTopic != null) {
            // 604,800,000 ms is seven days; a missing last_used_mill reads as -1, giving
            // 604,799,999, which is already in the past, so that case also takes the unsubscribe
            // branch.
            if (context.getSharedPreferences("fcm_topix", 0).getLong("last_used_mill", -1) + 604800000 < System.currentTimeMillis()) {
                for (int i2 = 0; i2 < fetchSettings.firebaseDownTopic.size(); i2++) {
                    String topicName = ((TopicInfo) fetchSettings.firebaseDownTopic.get(i2)).topicId;
                    // Each listed topic is flagged false before unsubscribing, so the preference
                    // check above fails for it on later notices.
                    context.getSharedPreferences("fcm_topix", 0).edit().putBoolean(topicName, false).commit();
                    FirebaseMessaging messagingClient = FirebaseMessaging.getInstance();
                    String topicRequest = topicName;
                    messagingClient.getClass();
                    Executor taskExecutor = TaskExecutors.MAIN_THREAD;
                    messagingClient.unsubscribeFromTopic(topicRequest);
                }
                // The queue is replaced with an empty one, and nothing is recorded for this
                // notice.
                saveAutoDownloadData(context, new AutoDownloadData());
                return;
            }
            // The queue is reloaded after the pruning save above, and a missing queue starts
            // empty.
            AutoDownloadData loadAutoDownloadData2 = loadAutoDownloadData(context);
            AutoDownloadData autoDownloadData = loadAutoDownloadData2;
            if (loadAutoDownloadData2 == null) {
                autoDownloadData = new AutoDownloadData();
            }
            // The "dl_a_voice" topic records only a timestamped scrap entry; any other topic
            // records an AutoDownloadItem carrying the edition details and the current time.
            if (topic.equals("dl_a_voice")) {
                ScrapSyncEntry scrapSyncEntry = new ScrapSyncEntry();
                scrapSyncEntry.addedAt = System.currentTimeMillis();
                autoDownloadData.scrapEntries.add(scrapSyncEntry);
            } else {
                AutoDownloadItem autoDownloadItem = new AutoDownloadItem();
                autoDownloadItem.mediaCode = mediaCode;
                autoDownloadItem.editionCode = editionCode;
                autoDownloadItem.revision = revision;
                autoDownloadItem.jdtUrl = jdtUrl;
                autoDownloadItem.addedAt = System.currentTimeMillis();
                autoDownloadItem.flag = 0;
                autoDownloadData.items.add(autoDownloadItem);
            }
            saveAutoDownloadData(context, autoDownloadData);

            // The entry is committed before DelayedTask(7) starts on its new thread.
            new Thread(new DelayedTask(7, context)).start();
        }
    }

    /**
     * Works only below API 28 and returns false from 28 on. It sends an event to the listeners of
     * the view tracked for its key code, using a TagHolder kept as a tag on the given view. The
     * holder remembers the last event by weak reference, so a repeat call with the same event
     * object returns false without dispatching again. It returns true whenever a tracked reference
     * exists, even if that view is gone, detached or no listener handles the event.
     */
    public static boolean dispatchUnhandledKey(View view, KeyEvent keyEvent) {
        WeakHashMap tagMap = TagHolder.tagMap;
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList viewsWithListeners = TagHolder.viewsWithListeners;
            TagHolder tagHolder = (TagHolder) view.getTag(R.id.tag_unhandled_key_event_manager);
            if (tagHolder == null) {
                tagHolder = new TagHolder();
                view.setTag(R.id.tag_unhandled_key_event_manager, tagHolder);
            }
            Reference reference = tagHolder.lastEvent;
            if (reference == null || reference.get() != keyEvent) {
                tagHolder.lastEvent = new WeakReference<>(keyEvent);
                if (tagHolder.pendingKeys == null) {
                    tagHolder.pendingKeys = new SparseArray<>();
                }
                SparseArray pendingKeys = tagHolder.pendingKeys;
                int indexOfKey;
                Reference weakReference;
                // With action 1 and a tracked key code, the entry is removed as it is read, ending
                // the tracking with that event; for other actions, or on a miss, the entry is only
                // looked up and kept.
                if (keyEvent.getAction() == 1 && (indexOfKey = pendingKeys.indexOfKey(keyEvent.getKeyCode())) >= 0) {
                    weakReference = (WeakReference) pendingKeys.valueAt(indexOfKey);
                    pendingKeys.removeAt(indexOfKey);
                } else {
                    weakReference = null;
                }
                if (weakReference == null) {
                    weakReference = (WeakReference) pendingKeys.get(keyEvent.getKeyCode());
                }
                if (weakReference != null) {
                    View target = (View) weakReference.get();
                    if (target != null && ViewCompat.isAttachedToWindow(target)) {
                        // Listeners live in a tag on the target view under a fixed resource id; a
                        // missing list means nothing is called, though the method still reports
                        // true.
                        ArrayList listeners = (ArrayList) target.getTag(2131296805);
                        if (listeners != null) {
                            // the newest listener is asked first, and the first that handles it ends the round
                            for (int last = listeners.size() - 1; last >= 0; last--) {
                                if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(last)).onUnhandledKeyEvent(target, keyEvent)) {
                                    break;
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches a key event as an Activity or Dialog would, with a hook before the view
     * hierarchy, for API levels below 28. From 28 on, and for callbacks of any other type, the
     * component's superDispatchKeyEvent decides. A null component returns false.
     */
    public static boolean dispatchKeyEventCompat(KeyEventDispatcher.Component keyDispatcher, View view, Window.Callback callback, KeyEvent keyEvent) {
        if (keyDispatcher == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return keyDispatcher.superDispatchKeyEvent(keyEvent);
        }
        boolean result = true;
        // Activity path: report user interaction, then offer the event to the action bar's
        // onMenuKeyEvent when the window has feature 8 and the key code is 82. The window comes
        // next, then dispatchBeforeHierarchy on the decor view, and finally KeyEvent.dispatch with
        // the activity as receiver.
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();
            if (window.hasFeature(8)) {
                ActionBar actionBar = activity.getActionBar();
                if (keyEvent.getKeyCode() == 82 && actionBar != null) {
                    // Reflection runs only on the first qualifying event; later calls reuse the
                    // cached Method, or skip the action bar step entirely when none was found.
                    if (!menuKeyLookupDone) {
                        try {
                            onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException unused) {
                        }
                        menuKeyLookupDone = true;
                    }
                    Method method = onMenuKeyEventMethod;
                    boolean menuHandled = false;
                    if (method != null) {
                        try {
                            // A reflective call failure counts as not handled, so dispatch
                            // continues with the window.
                            menuHandled = ((Boolean) method.invoke(actionBar, keyEvent)).booleanValue();
                        } catch (IllegalAccessException | InvocationTargetException unused2) {
                        }
                    }
                    if (menuHandled) {
                        return result;
                    }
                }
            }
            // Each stage returns true as soon as it handles the event; only when the window and
            // the pre-hierarchy hook both decline does KeyEvent.dispatch supply the result.
            if (!window.superDispatchKeyEvent(keyEvent)) {
                View decorView = window.getDecorView();
                if (!KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) {
                    return keyEvent.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null, activity);
                }
            }
            return result;
        } else if (callback instanceof Dialog) {
            // Dialog path: the dialog's own key listener is read from its private mOnKeyListener
            // field, looked up once and cached. When the listener is absent or declines, the same
            // window, hook and KeyEvent.dispatch sequence as for an activity follows.
            Dialog dialog = (Dialog) callback;
            DialogInterface.OnKeyListener onKey = null;
            if (!keyListenerLookupDone) {
                try {
                    Field declaredField = Dialog.class.getDeclaredField("mOnKeyListener");
                    onKeyListenerField = declaredField;
                    declaredField.setAccessible(result);
                } catch (NoSuchFieldException unused3) {
                }
                keyListenerLookupDone = result;
            }
            Field field = onKeyListenerField;
            if (field != null) {
                try {
                    onKey = (DialogInterface.OnKeyListener) field.get(dialog);
                } catch (IllegalAccessException unused4) {
                }
            }
            if (onKey == null || !onKey.onKey(dialog, keyEvent.getKeyCode(), keyEvent)) {
                Window window = dialog.getWindow();
                if (!window.superDispatchKeyEvent(keyEvent)) {
                    View decorView = window.getDecorView();
                    if (!KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) {
                        return keyEvent.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : null, dialog);
                    }
                }
            }
            return result;
        } else {

            // Any other callback: the hook on the given view gets the first chance, and a null
            // view or an unhandled event falls through to the component's superDispatchKeyEvent.
            return (view == null || !KeyEventDispatcher.dispatchBeforeHierarchy(view, keyEvent)) ? keyDispatcher.superDispatchKeyEvent(keyEvent) : true;
        }
    }

    /**
     * Both ViewDispatchCallback hooks do nothing in this class.
     */
    @Override
    public void onAttach(View view) {

    }

    @Override
    public void onDetach() {

    }
}
