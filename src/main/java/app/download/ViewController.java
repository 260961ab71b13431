/*
 * View states a purchase check drives: loading, empty, error, hidden, retry.
 */
package app.download;

public interface ViewController {
    void onAuthRetry();

    void onBack();

    void onFinish();

    void onHide();

    void onRefresh();

    void showEmpty();

    void showError(String str);

    void showLoading();
}
