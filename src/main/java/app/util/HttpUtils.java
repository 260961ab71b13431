/*
 * Builds OkHttp requests and sends them synchronously. buildRequest supplies the User-Agent header
 * used by postForm and the CommonUtils downloads, postForm sends URL-encoded fields through the
 * shared client, and postMultipartFile uploads a file with extra fields. The sending calls block
 * until response headers arrive, so they cannot run on the Android main thread.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpUtils {
    /**
     * Http通信ヘルパ
     */
    public static Response postMultipartFile(String url, String path, HashMap<String, String> postForm) throws IOException {
        File file = new File(path);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file goes in the part named "scrapdatafile", with its own name as the filename and
        // type application/zip; each map entry follows as a plain text part.
        builder.addFormDataPart("scrapdatafile", file.getName(), RequestBody.create(MediaType.parse("application/zip"), file));
        Iterator<Map.Entry<String, String>> iter = postForm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            builder.addFormDataPart(entry.getKey(), entry.getValue());

        }
        RequestBody requestBody = builder.build();
        // A fresh default OkHttpClient, so HttpClientHolder's timeouts and socket factory do not
        // apply here, and no User-Agent header is set.
        OkHttpClient client = new OkHttpClient();
        return client.newCall(new Request.Builder().url(url).post(requestBody).build()).execute();
    }

    /**
     * The header value is "okhttp3/" plus the caller's string, e.g. "Viewer/2" gives
     * "okhttp3/Viewer/2"; header replaces any existing value rather than adding one.
     */
    public static Request.Builder buildRequest(String url, String userAgent) {
        return new Request.Builder()
                .url(url)
                .header("User-Agent", "okhttp3/" + userAgent);
    }

    /**
     * On success the caller owns the returned Response and must close it or read its body fully. A
     * 404 throws FileNotFoundException and any other unsuccessful status a plain Exception, both
     * after the response is closed.
     */
    public static Response postForm(String url, String userAgent, HashMap<String, String> postForm) throws Exception {
        OkHttpClient client = HttpClientHolder.instance.client;

        //リクエスト生成
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iter = postForm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            builder.add(entry.getKey(), entry.getValue());

        }
        RequestBody requestBody = builder.build();
        Response response = client.newCall(buildRequest(url, userAgent).post(requestBody).build()).execute();

        // ステータスコードを見てファイルの有無をチェックする
        if (response.code() == 404) {
            response.close();
            throw new FileNotFoundException();
        }

        if (!response.isSuccessful()) {
            response.code();
            response.isSuccessful();
            response.close();
            throw new Exception();
        }

        return response;
    }

    // 引数で指定したContextのネットワーク接続状態を確認する
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        // ConnectivityManagerを取得
        ConnectivityManager netMan = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // ネットワークの接続確認
        if (netMan.getActiveNetworkInfo() != null) {
            boolean isOnline = netMan.getActiveNetworkInfo().isConnected();
            if (isOnline)
                connected = true;
        }
        return connected;
    }
}
