/*
 * Builds one process-wide OkHttpClient, exposed through the static instance, that CommonUtils
 * downloads and HttpUtils.postForm share, so they reuse its connection pool and timeouts. On API
 * 19 and below the constructor installs a Tls12SocketFactory paired with the platform's default
 * X509 trust manager, and any setup error is rethrown as RuntimeException while the class
 * initializes.
 */
package app.util;

import android.os.Build;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public static final HttpClientHolder instance = new HttpClientHolder();
    public final OkHttpClient client;

    public HttpClientHolder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect waits up to 20 s; each read or write waits up to 15 s.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                builder.sslSocketFactory(new Tls12SocketFactory(), defaultTrustManager());
            }catch (KeyManagementException|NoSuchAlgorithmException|KeyStoreException e){
                throw  new RuntimeException(e);
            }
        }
        client = builder.build();

    }

    public static X509TrustManager defaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        // Anything other than exactly one X509TrustManager throws IllegalStateException.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        } else {
            return (X509TrustManager) trustManagers[0];
        }
    }
}
