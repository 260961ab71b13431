/*
 * Callbacks for load results, errors, refreshes and retries.
 */
package app.download;

public interface LoadCallback {
    void onAuthRetry();

    void onError(String str);

    void onFinish();

    void onLoad();

    void onRefresh();

    void onRetry();
}
