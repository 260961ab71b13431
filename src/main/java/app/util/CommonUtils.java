/*
 * Gathers the app's static helpers: DES/CBC encryption and decryption keyed by the first eight
 * bytes of an MD5 digest, HTTP downloads that stream a response into a temporary file before
 * renaming it, file-tree copy and delete, screen and package queries, date formatting, and
 * Japanese text normalization for search. encrypt, decryptToString and decryptStream all derive
 * their key through md5Prefix, so one key string yields the same DES key in each. The download
 * methods share the temp-file-then-rename flow and reach the network through HttpClientHolder's
 * client, directly or via HttpUtils. containsIgnoreCase chains katakanaToHiragana, toFullWidth and
 * lowercasing, so both sides of a comparison get the same normalization.
 */
package app.util;

import app.common.FileUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.overlay.BookViewerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Common Utilities
 */
public abstract class CommonUtils {
    /**
     * Code points that toFullWidth also converts, besides letters and digits; each match is
     * shifted by the same 0xFEE0 offset.
     */
    public static final int[] asciiSymbols = new int[]{33, 35, 36, 37, 38, 40, 41, 42, 43, 44, 45, 46, 47, 58, 59, 60, 61, 62, 63, 64, 91, 93, 94, 95, 123, 124, 125};


    /**
     * Derives an 8-byte DES key: MD5 over the string's bytes in the default charset gives 16
     * bytes, and only the first 8 are kept. Null or empty input throws IllegalArgumentException.
     * The derivation is deterministic, which is what lets encrypt and the decrypt methods
     * interoperate.
     */
    public static byte[] md5Prefix(String in) {
        byte[] digest = null;
        try {
            if ((in == null) || (in.length() == 0)) {
                throw new IllegalArgumentException("String to encript cannot be null or zero length");
            }

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(in.getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = digest[i];
        }
        return result;
    }

    /**
     * スクリーンの対角のインチ数を取得する
     */
    public static float getScreenDiagonal(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels divided by dots per inch gives inches per side, e.g. 1080 px at 400 xdpi is 2.7
        // in and 1920 px at 400 ydpi is 4.8 in, so the diagonal is sqrt(2.7^2 + 4.8^2), about
        // 5.51.
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

    }

    /**
     * True when at least one activity resolves the intent; checking this before startActivity
     * avoids ActivityNotFoundException for an intent no installed app handles.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() != 0;
    }


    /**
     * 大文字小文字区別なしでwholeの中にpartが含まれているか
     */
    public static boolean containsIgnoreCase(String whole, String part) {
        // Both strings get the same normalization (katakana to hiragana, half-width to full-width,
        // then lowercase), so a katakana query matches hiragana text and "abc" matches full-width
        // upper-case letters. An empty part always matches.
        return toFullWidth(katakanaToHiragana(whole)).toLowerCase().contains(toFullWidth(katakanaToHiragana(part)).toLowerCase());
    }

    /**
     * ディレクトリをコピーする
     */
    public static void copyDirectory(File srcDir, File dstDir) throws IOException {
        // Recurses per child, mirroring the tree under dstDir. Directories are created as needed,
        // while a file whose destination already exists is skipped, so repeated copies do not
        // overwrite.
        if (srcDir.isDirectory()) {
            if (!dstDir.exists() && !dstDir.mkdirs()) {
                throw new IOException("Cannot create dir "+ dstDir.getAbsolutePath());
            }
            String[] children = srcDir.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(srcDir, children[i]), new File(dstDir, children[i]));
            }
        } else {
            // ファイルの場合
            // 既存のファイルの場合コピーはしない
            if (!dstDir.exists()) {  // ターゲットのディレクトリが無い場合作成する
                // The parent is created first because FileOutputStream cannot open a file in a
                // missing directory.
                File dir = dstDir.getParentFile();
                if (dir != null && !dir.exists()) {
                    if(!dir.mkdirs()){
                        throw new IOException("Cannot create dir "+ dir.getAbsolutePath());
                    }
                }
                //copy
                try (InputStream in = new FileInputStream(srcDir);
                     OutputStream out = new FileOutputStream(dstDir)) {
                    srcDir.toString();
                    dstDir.toString();
                    // コピー実行
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks; try-with-resources closes both streams even when a
                    // read or write throws.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
    }

    /**
     * 暗号化ストリームを復号化する
     */
    public static DataInputStream decryptStream(String key, FileInputStream inputFile, String iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // keyとivのバリデーション
        if (key == null || iv == null)
            throw new IllegalArgumentException();
        if (key.equals("") || iv.equals(""))
            throw new IllegalArgumentException();
        // Key derivation and cipher settings match encrypt, so data encrypted with the same key
        // and IV strings decrypts here. The IV string must encode to exactly 8 bytes, the DES
        // block size, or init rejects it.
        byte[] rawKey = md5Prefix(key);

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "DES");
        Cipher dcf = Cipher.getInstance("DES/CBC/PKCS5Padding");

        byte[] ivbytes = iv.getBytes();
        IvParameterSpec ivspec = new IvParameterSpec(ivbytes);

        try {
            dcf.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        CipherInputStream cipherInputStream = null;

        // Decryption happens lazily as the caller reads. The returned stream wraps inputFile, so
        // closing it also closes the file stream.
        cipherInputStream = new CipherInputStream(inputFile, dcf);

        DataInputStream dataInputStream = new DataInputStream(cipherInputStream);

        return dataInputStream;
    }

    /**
     * 暗号化バイト列を文字列に復号化する
     */
    public static String decryptToString(String key, byte[] input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 入力とkeyのバリデーション
        if (input == null)
            throw new IllegalArgumentException();
        if (key.equals(""))
            throw new IllegalArgumentException();
        byte[] rawKey = md5Prefix(key);

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "DES");
        Cipher dcf = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The IV is fixed to the eight bytes of this string, so only data encrypted with that same
        // IV string decrypts correctly here.
        String iv = "00000000";
        byte[] ivbytes = iv.getBytes();
        IvParameterSpec ivspec = new IvParameterSpec(ivbytes);

        try {
            dcf.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // doFinal removes the PKCS5 padding; a wrong key normally surfaces as BadPaddingException.
        // The plaintext bytes become a String in the default charset.
        byte[] decrypt = dcf.doFinal(input);
        String output = new String(decrypt);
        return output;
    }

    /**
     * 再帰的にファイルやディレクトを削除する
     */
    public static void deleteRecursively(String delPath) {
        // Deletes children depth-first before the directory itself, since File.delete fails on a
        // non-empty directory. Failures are ignored, and a missing path does nothing.
        File file = new File(delPath);
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null)
                for (String fileName: children) {
                    // Avoids a doubled separator when delPath already ends with a slash.
                    if (delPath.endsWith("/")) {
                        fileName = FileUtils.concat(delPath, fileName);
                    } else {
                        fileName = delPath + "/" + fileName;
                    }
                    deleteRecursively(fileName);
                }
        }
        file.delete();
    }

    /**
     * Performs a GET with the shared client and streams the body into a temporary file, renaming
     * it to filename only after the copy loop completes, so an interrupted download leaves data
     * only under the temporary name. A 403 becomes ForbiddenException, and any other unsuccessful
     * status becomes a plain Exception.
     */
    public static void downloadFile(String fileurl, String filename, String UA) throws Exception {
        Response with_d_response;
        // The temporary path joins filename and "_tmp" through FileUtils.concat; its parent is
        // created so the FileOutputStream below can open.
        File tmpFile = new File(FileUtils.concat(filename, "_tmp"));
        File parentDir = tmpFile.getParentFile();
        if (!parentDir.exists()) {
            if(!parentDir.mkdirs()){
                throw new IOException();
            }
        }
        try {
            OkHttpClient client = HttpClientHolder.instance.client;
            with_d_response = client.newCall(HttpUtils.buildRequest(fileurl, UA).build()).execute();
            if (!with_d_response.isSuccessful()) {
                with_d_response.close();
                if (with_d_response.code() == 403) {
                    throw (new ForbiddenException());
                }
                throw (new Exception());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        String contentLength = with_d_response.header("Content-Length", "0");
        if (contentLength != null) {
            try {
                Integer.parseInt(contentLength);
            } catch (Exception ex) {
            }
        }
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            InputStream responseStream = with_d_response.body().byteStream();
            input = new BufferedInputStream(responseStream, 8196);
            output = new BufferedOutputStream(new FileOutputStream(tmpFile, false), 8196);

            byte[] buffer = new byte[8196];
            int len = 0;

            // Loops until read returns -1 at the end of the body; the finally block closes output
            // before input even when the copy throws.
            while ((len = input.read(buffer)) != -1) {

                output.write(buffer, 0, len);
            }
            output.flush();
            tmpFile.renameTo(new File(filename));
        } finally {
            if (output != null) output.close();
            if (input != null) input.close();
        }
    }

    /**
     * フォームのPOSTメソッドでダウンロードする
     */
    public static void downloadPostForm(String fileurl, String filename, String UA, HashMap<String, String> postForm) throws Exception {
        Response with_d_response;
        File tmpFile = new File(FileUtils.concat(filename, "_tmp"));
        File parentDir = tmpFile.getParentFile();
        if (!parentDir.exists()) {
            if(!parentDir.mkdirs()){
                throw new IOException();
            }
        }
        try {
            // postForm throws FileNotFoundException on 404 and a plain Exception on any other
            // unsuccessful status, so the checks below only ever see a successful response.
            with_d_response = HttpUtils.postForm(fileurl, UA, postForm);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        if (!with_d_response.isSuccessful()) {
            if (with_d_response.code() == 403) {
                throw (new ForbiddenException());
            } else {
                throw (new Exception());
            }
        }
        String contentLength = with_d_response.header("Content-Length", "0");
        if (contentLength != null) {
            try {
                Integer.parseInt(contentLength);
            } catch (Exception ex) {
            }
        }
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            //抜き出したInputStreamからレスポンスを受け取る
            InputStream responseStream = with_d_response.body().byteStream();
            input = new BufferedInputStream(responseStream, 8196);
            output = new BufferedOutputStream(new FileOutputStream(
                    tmpFile, false), 8196);

            byte[] buffer = new byte[8196];
            int len = 0;
            // ストリームから読み込みながら、ストリームへ書き出す
            while ((len = input.read(buffer)) != -1) {
                // 読み出したバイト数とともに
                output.write(buffer, 0, len);
            }
            output.flush();
            // Same write-then-rename step as downloadFile.
            tmpFile.renameTo(new File(filename));
        } finally {
            if (output != null)
                output.close();
            if (input != null)
                input.close();
        }
    }

    /**
     * Sends the form fields as one encrypted binary body instead of form encoding, then saves the
     * response with the same temp-file-and-rename flow as downloadFile. Status 404 maps to
     * FileNotFoundException, 403 to ForbiddenException, and any other failure to Exception.
     */
    public static void downloadEncryptedPost(String fileurl, String filename, String UA, HashMap<String, String> postForm, String key, String iv) throws Exception {

        Response post_response;

        File tmpFile = new File(FileUtils.concat(filename, "_tmp"));
        File parentDir = tmpFile.getParentFile();
        if (!parentDir.exists()) {
            if(!parentDir.mkdirs()){
                throw new IOException();
            }
        }
        // Connectionのインスタンスを生成

        OkHttpClient client = HttpClientHolder.instance.client;
        String value = "";
        // Builds key=value pairs joined by "&", URL-encoding only the values as UTF-8; HashMap
        // iteration order decides field order. E.g. {q: "a b"} gives "q=a+b&", trimmed below to
        // "q=a+b".
        Iterator<Map.Entry<String, String>> iter = postForm.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();

            value += entry.getKey() + "=";
            value += URLEncoder.encode(entry.getValue(), "UTF-8");
            value += "&";
        }

        // 最後の文字(リクエスト間の&記号)を削除
        value = value.substring(0, value.length() - 1);
        // The query string is DES-encrypted with the caller's key and IV. An empty map leaves
        // value empty, and the trim above then throws StringIndexOutOfBoundsException.
        byte[] postData = encrypt(key, value, iv);

        // Raw octet-stream bytes keep the ciphertext from being altered by any form encoding.
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/octet-stream;charset=ISO8859-1");
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, postData);
        post_response = client.newCall(HttpUtils.buildRequest(fileurl, UA).post(body).build()).execute();

        // ステータスコードを見てファイルの有無をチェックする
        if (post_response.code() == 404) {
            post_response.close();
            throw new FileNotFoundException();
        }

        if (!post_response.isSuccessful()) {
            post_response.code();
            post_response.isSuccessful();
            post_response.close();
            if (post_response.code() == 403) {
                throw (new ForbiddenException());
            }
            throw new Exception();
        }
        // ファイルサイズ
        String contentLength = post_response.header("Content-Length", "0");
        if (contentLength != null) {
            try {
                Integer.parseInt(contentLength);
            } catch (Exception ex) {
            }
        }
        // もらったコンテンツの処理
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            //抜き出したInputStreamからレスポンスを受け取る
            InputStream responseStream = post_response.body().byteStream();
            input = new BufferedInputStream(responseStream, 8196);
            output = new BufferedOutputStream(new FileOutputStream(
                    tmpFile, false), 8196);

            byte[] buffer = new byte[8196];
            int len = 0;
            // ストリームから読み込みながら、ストリームへ書き出す
            while ((len = input.read(buffer)) != -1) {
                // 読み出したバイト数とともに
                output.write(buffer, 0, len);
            }
            output.flush();
            tmpFile.renameTo(new File(filename));
        } finally {
            if (output != null)
                output.close();
            if (input != null)
                input.close();
        }
    }

    /**
     * 暗号化する
     */
    public static byte[] encrypt(String key, String input, String iv) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // keyとivのバリデーション
        if (key == null || input == null || iv == null)
            throw new IllegalArgumentException();
        if (key.equals("") || iv.equals(""))
            throw new IllegalArgumentException();
        // Key from md5Prefix, IV from the string's bytes, which must number 8. PKCS5 padding
        // always adds 1 to 8 bytes, so 5 input bytes give 8 output bytes and 8 give 16.
        byte[] rawKey = md5Prefix(key);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "DES");
        Cipher dcf = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] ivbytes = iv.getBytes();
        IvParameterSpec ivspec = new IvParameterSpec(ivbytes);

        try {
            dcf.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        byte[] encrypted = dcf.doFinal(input.getBytes());
        return encrypted;
    }

    /**
     * アプリのバージョンを取得する
     */
    public static String getAppVersionName(Context context) {
        PackageManager pack_manager = context.getPackageManager();
        try {
            PackageInfo package_info = pack_manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Appending "" turns a null versionName into the text "null"; a failed package lookup
            // returns "0".
            String version = package_info.versionName + "";
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * システムの時間から日付を取得する
     */
    public static String formatDate(long time, TimeZone zone) {
        Date date = new Date(time);
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the result is 8 digits, year, month and day, in the given zone.
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(zone);
        return format.format(date);
    }

    /**
     * システムの時間から日時を取得する(yyyymmddHHmmss)
     */
    public static String formatDateTime(long time, TimeZone zone) {
        Date date = new Date(time);
        // Same as formatDate with hours, minutes and seconds added, 14 digits in all, HH being the
        // 24-hour clock.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(zone);
        return format.format(date);
    }

    public static int getScreenMinSide(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Shorter side in physical pixels, e.g. 1080 for a 1080x1920 display in either
        // orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns the file's MD5 as Base64 without line breaks; the 16-byte digest always encodes to
     * 24 characters ending in "==". Any error, including a missing file, is rethrown unchanged
     * through sneakyThrow although the method declares no checked exceptions.
     */
    public static String getFileMd5(String filename) {
        String hashStr = "";
        {
            MessageDigest md;
            int DIGEST_BUFFER_SIZE = 1024;
            String HASH_ALGORITM = "MD5";
            int FLAG = Base64.NO_WRAP; // no linebreak
            try {
                InputStream is = new FileInputStream(filename);
                byte[] buf = new byte[DIGEST_BUFFER_SIZE];
                int rb;

                md = MessageDigest.getInstance(HASH_ALGORITM);
                // Reads until -1; a zero-byte read is skipped rather than taken as the end.
                while (true) {
                    rb = is.read(buf);
                    if (rb > 0) {
                        md.update(buf, 0, rb);
                    }
                    if (rb == -1) break;
                }
                is.close();
                hashStr = Base64.encodeToString(md.digest(), FLAG);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        return hashStr;
    }

    /**
     * intentのアクティビティが存在する場合はそのアクティビティ、
     * 存在しない場合はPlayStoreへのintentを返す
     */
    public static Intent getLaunchOrMarketIntent(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        Intent intentView = new Intent(Intent.ACTION_MAIN, null);
        intentView.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every launcher activity and takes the first one whose package equals pkgName.
        List<ResolveInfo> list = pm.queryIntentActivities(intentView, 0);
        String launchActivity = "";
        boolean hasLaunchActivity = false;
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.applicationInfo.packageName.equals(pkgName)) {
                launchActivity = info.activityInfo.name;
                hasLaunchActivity = true;
                break;
            }
        }
        if (hasLaunchActivity == true) {
            // Explicit intent for that activity; FLAG_ACTIVITY_NEW_TASK allows starting it from a
            // context that is not an activity.
            Intent intentLaunch = new Intent(Intent.ACTION_MAIN);
            intentLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
            intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentLaunch.setClassName(pkgName, launchActivity);
            return intentLaunch;
        } else {
            // Otherwise opens the store's details page for pkgName through the market scheme.
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intentView2 = new Intent(Intent.ACTION_VIEW, uri);
            return intentView2;
        }
    }

    /**
     * 実機サイズを返す
     */
    public static Point getRealScreenSize(FragmentActivity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point(0, 0);

        // API 17 and later report the full size, system bars included, via getRealSize; older
        // versions call the hidden getRawWidth and getRawHeight by reflection, and if that fails
        // fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            disp.getRealSize(realSize);
        } else {
            try {
                Method mGetRawH = null;
                Method mGetRawW = null;
                mGetRawW = Display.class.getMethod("getRawWidth");
                mGetRawH = Display.class.getMethod("getRawHeight");
                realSize.set(
                        (Integer) mGetRawW.invoke(disp),
                        (Integer) mGetRawH.invoke(disp));
            } catch (Exception e) {
                realSize.set(disp.getWidth(), disp.getHeight());
            }
        }
        return realSize;
    }

    /**
     * Both branches end with a slash so callers can append a file name directly.
     */
    public static String getStoragePath(Context context, boolean isExternal) {
        if (isExternal) {
            return Environment.getExternalStorageDirectory() + "/";
        } else {
            return FileUtils.concat(new StringBuilder(), context.getApplicationInfo().dataDir, "/");
        }
    }

    public static long getTimeDiff(Context context) {
        SharedPreferences prf = context.getSharedPreferences("util_setting", Context.MODE_PRIVATE);
        // Offset stored in the "util_setting" preferences, 0 when none has been saved.
        return prf.getLong("time_diff", 0);
    }

    public static String getUniqueKey(Context context) {
        SharedPreferences prf = context.getSharedPreferences("security", Context.MODE_PRIVATE);
        // Empty string when nothing is stored under "unique_key".
        String ukey = prf.getString("unique_key", "");
        return ukey;
    }

    /**
     * 半角を全角に変換する
     */
    public static String toFullWidth(String src) {
        // Shifts ASCII letters, digits and the codes in asciiSymbols by 0xFEE0 into the Unicode
        // full-width forms block, e.g. 'A' (0x41) becomes 0xFF21. Every other character, including
        // one already full-width, is kept, so a second call changes nothing.
        StringBuilder buf = new StringBuilder(src);
        with:
        for (int i = 0; i < buf.length(); i++) {
            char ch = buf.charAt(i);
            //半角英数の場合
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                buf.setCharAt(i, (char) (ch + 0xFEE0));
                // The label skips the symbol scan once the character has been converted.
                continue with;
            }
            //半角記号の場合
            for (int j = 0; j < asciiSymbols.length; j++) {
                if (asciiSymbols[j] == ch) {
                    buf.setCharAt(i, (char) (ch + 0xFEE0));
                    continue with;
                }
            }
        }
        return buf.toString();
    }

    public static boolean isTablet(BookViewerActivity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int shorterPixel = Math.min(metrics.widthPixels, metrics.heightPixels);
            // 短辺が720dp以上ならタブレットとみなす
            boolean isTablet = (720 <= shorterPixel * 160 / metrics.densityDpi);
            return isTablet;
        } else {
            return false;
        }
    }

    // カタカナをひらがなに変換
    public static String katakanaToHiragana(String src) {
        // Moves each code point in 12449..12531 down by 96, the fixed distance from the katakana
        // block to the hiragana block, e.g. 12450 becomes 12354; code points outside that range
        // stay unchanged.
        StringBuffer sb = new StringBuffer(src);
        for (int i = 0; i < sb.length(); i++) {
            int ch = sb.charAt(i);
            //カタカナの場合のみ変換
            if (ch >= 12449 && ch <= 12531)
                sb.setCharAt(i, (char) (ch - (12449 - 12353)));
        }
        return sb.toString();
    }

    /**
     * 各文字を1文字ずつシフトバック
     */
    public static String shiftCharsBack(String data) {
        // Subtracts 1 from every UTF-16 unit, e.g. "bcd" becomes "abc"; char arithmetic wraps, so
        // a zero char becomes 0xFFFF, and an empty string stays empty.
        char[] buf = data.toCharArray();
        for (int i = 0; i < buf.length; i++) {
            --buf[i];
        }
        return new String(buf);
    }

    /**
     * Creates the directory and any missing parents; true only when they were created here.
     */
    public static boolean makeDirs(String path) {
        return new File(path).mkdirs();
    }

    // 検査例外を宣言せずにそのまま投げ直す
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased at runtime, so the checked exception passes
        // through unwrapped. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e); the method never returns normally.
        throw (T) thrown;
    }
}
