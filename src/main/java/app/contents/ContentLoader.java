/*
 * Produces one parsed content document from a local file at path, downloading it from the source
 * given by name when needed, and passes the text to the subclass's parse. load reads the existing
 * file when loaded is set and falls back to fetchAndStore when that yields nothing; otherwise it
 * fetches first. fetchAndStore downloads to path plus "_tmp", copies that over path and sets
 * dirty. load then, when a store is set, records a newly seen ContentInfo in the database. The
 * cached, zipped, encrypted and keyed flags choose between plain and decrypted reading and among
 * the three download calls.
 */
package app.contents;

import android.content.Context;

import app.clock.DispatchRunnable;
import app.settings.AppComponent;
import app.network.RequestHeaders;
import app.database.AppDatabaseHelper;
import app.legacy.LoggingUtils;
import app.common.FileUtils;
import app.util.CommonUtils;
import app.util.HttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import javax.crypto.NoSuchPaddingException;

public abstract class ContentLoader {
    /**
     * Passed to both encrypted download calls.
     */
    public HashMap cipherParams;
    /**
     * Selects readEncryptedFile2 over readPlainFile everywhere the file is read.
     */
    public boolean cached = false;
    /**
     * Set only after a download and copy succeed, and cleared by load once it has handled the
     * database step.
     */
    public boolean dirty = false;
    /**
     * With encrypted set, chooses downloadEncryptedPost, which also takes key and secret.
     */
    public boolean keyed = false;
    /**
     * When set, load tries the file already at path before going to the network.
     */
    public boolean loaded = false;
    public final String name;
    public final String path;
    public String password;
    /**
     * When set, the decrypted stream is read as a zip archive and only its first entry is used.
     */
    public boolean zipped = false;
    public boolean encrypted = false;
    /**
     * When null, load records nothing in the database.
     */
    public RequestHeaders store = null;
    public final Context context;
    public String key;
    public String secret;

    public abstract ContentAction parse(String str);

    public ContentLoader(Context context, String str, String str2) {
        this.context = context;
        this.name = str;
        this.path = str2;
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal.
    private static String quoteSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns null when reading or fetching throws, when the text is null or empty, or when parse
     * returns null.
     */
    public final ContentAction load() {
        String strFetchAndStore;
        if (this.loaded) {
            try {
                strFetchAndStore = this.cached ? readEncryptedFile2() : readPlainFile();
                // An absent or empty local file falls back to a network fetch.
                if (strFetchAndStore == null || strFetchAndStore.equals("")) {
                    strFetchAndStore = fetchAndStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                strFetchAndStore = fetchAndStore();
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
        if (strFetchAndStore != null && !strFetchAndStore.equals("")) {
            ContentAction contentAction = parse(strFetchAndStore);
            if (contentAction != null) {
                // These values are what the database insert below stores from ContentInfo.target
                // and host.
                contentAction.target = this.path;
                contentAction.host = this.name;
                if (this.dirty) {
                    if (this.store != null) {
                        // With a store set, parse must return a ContentInfo, or this cast throws
                        // ClassCastException.
                        ContentInfo contentInfo2 = (ContentInfo) contentAction;
                        Context storeContext = (Context) this.store.context;
                        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(storeContext, 0);
                        // Inserts only when no row matches the media code, version and display
                        // date, so reloading the same version adds no duplicate.
                        if (appDatabaseHelper.getContentsInfoByVersion(contentInfo2.mediaCode, contentInfo2.version, contentInfo2.displayDate).length == 0) {
                            try {
                                appDatabaseHelper.executeSql("INSERT INTO tbl_contents_info VALUES (null, '" + quoteSql(contentInfo2.mediaCode) + "', '" + quoteSql(contentInfo2.categoryCode) + "', '" + quoteSql(contentInfo2.version) + "', '" + quoteSql(contentInfo2.contentId) + "', '" + quoteSql(contentInfo2.displayDate) + "', '" + quoteSql(CommonUtils.getStoragePath(storeContext, this.store.external) + ((String) this.store.pathSeparator) + contentInfo2.mediaCode + "/" + contentInfo2.updateDate + "/") + "', '" + quoteSql((String) contentInfo2.target) + "', '" + quoteSql((String) contentInfo2.host) + "', '" + quoteSql(contentInfo2.endDate) + "', 0, 0)");
                            } catch (Exception e3) {
                                e3.printStackTrace();
                                // If the insert fails, dirty is cleared and the action is returned
                                // without starting the dispatch thread.
                                this.dirty = false;
                                return contentAction;
                            }
                            AppComponent appComponent = (AppComponent) this.store.component;
                            // The background dispatch runs only when stored auth data exists.
                            if (LoggingUtils.getStoredAuthData(storeContext) != null) {
                                new Thread(new DispatchRunnable(this.store, contentInfo2, 7)).start();
                            }
                        }
                    }
                    // Cleared even when store is null, so a later load of the same object does not
                    // insert.
                    this.dirty = false;
                }
                return contentAction;
            }
        }
        return null;
    }

    /**
     * Never touches the network. Returns null when the file is missing or reading throws.
     */
    public final ContentAction loadCached() {
        String strReadEncryptedFile;
        if (!new File(this.path).exists()) {
            return null;
        }
        try {
            if (this.cached) {
                strReadEncryptedFile = readEncryptedFile2();
            } else {
                strReadEncryptedFile = readPlainFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parse(strReadEncryptedFile);
    }

    /**
     * Every download or copy failure breaks out of the labeled block and falls through to reading
     * whatever file already exists at path. An earlier copy is therefore returned when offline or
     * when the download fails, and null only when no file exists.
     */
    public final String fetchAndStore() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        download:
        if (HttpUtils.isNetworkConnected(this.context)) {
            // Downloading into a separate temporary file keeps a failed download from overwriting
            // the existing copy at path.
            String strBuildPath = FileUtils.concat(new StringBuilder(), this.path, "_tmp");
            File parentFile = new File(strBuildPath);
            File file = new File(parentFile.getParent());
            if (!file.exists()) {
                file.mkdirs();
            }
            if (this.encrypted) {
                if (this.keyed) {
                    try {
                        CommonUtils.downloadEncryptedPost(this.name, strBuildPath, this.password, this.cipherParams, this.key, this.secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break download;
                    }
                } else {
                    try {
                        CommonUtils.downloadPostForm(this.name, strBuildPath, this.password, this.cipherParams);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        break download;
                    }
                }
            } else {
                try {
                    CommonUtils.downloadFile(this.name, strBuildPath, this.password);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break download;
                }
            }
            File file2 = new File(FileUtils.concat(new StringBuilder(), this.path, "_tmp"));
            File file3 = new File(this.path);
            File file4 = new File(file3.getParent());
            if (!file4.exists()) {
                file4.mkdirs();
            }
            // The temporary file is deleted only after the copy succeeds. After a failed copy it
            // stays, and dirty stays unchanged.
            try (FileChannel channel = new FileInputStream(file2).getChannel();
                 FileChannel channel2 = new FileOutputStream(file3).getChannel()) {
                channel.transferTo(0L, channel.size(), channel2);
                channel.close();
                channel2.close();
                file2.delete();
            } catch (Exception e4) {
                e4.printStackTrace();
                break download;
            }
            this.dirty = true;
        }
        if (FileUtils.exists(this.path)) {
            return this.cached ? readEncryptedFile2() : readPlainFile();
        }
        return null;
    }

    /**
     * Appends a newline after every line, including the last, so "a\nb" reads back as "a\nb\n".
     */
    public final String readPlainFile() throws IOException {
        if (!new File(this.path).exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.path)));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line + "\n");
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            throw th;
        }
        bufferedReader.close();
        return sb.toString();
    }

    /**
     * Unlike readPlainFile, lines are joined with no separator, so decrypted "a\nb" reads back as
     * "ab".
     */
    public final String readEncryptedFile2() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (!new File(this.path).exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        if (this.zipped) {
            ZipInputStream zipInputStream = new ZipInputStream(CommonUtils.decryptStream(this.key, new FileInputStream(this.path), this.secret));
            // Positions the stream at the first zip entry; any further entries are never read.
            zipInputStream.getNextEntry();
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream, "UTF8"));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                throw th;
            }
            bufferedReader.close();
        } else {
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(CommonUtils.decryptStream(this.key, new FileInputStream(this.path), this.secret), "UTF8"));
                while (true) {
                    String line2 = bufferedReader.readLine();
                    if (line2 == null) {
                        break;
                    }
                    sb.append(line2);
                }
            } catch (Throwable th2) {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                throw th2;
            }
            bufferedReader.close();
        }
        return sb.toString();
    }
}
