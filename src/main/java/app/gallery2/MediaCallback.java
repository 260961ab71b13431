/*
 * Callbacks that mark the start, the successful end and the failure of a load.
 */
package app.gallery2;

public interface MediaCallback {
    void onLoadStarted();
    void onLoadFinished();
    void onLoadFailed();
}
