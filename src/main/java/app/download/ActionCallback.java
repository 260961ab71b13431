/*
 * Declares the confirm and cancel callbacks that a dialog notifies.
 */
package app.download;

/**
 * ダイアログのコールバックメソッドを提供します。
 */
public interface ActionCallback {

    void onConfirm();

    void onCancel();
}
