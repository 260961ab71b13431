/*
 * Two callbacks DialogButtonListener invokes: onConfirm for action 1, onCancel2 otherwise.
 */
package app.download;

/**
 * ダイアログのコールバックメソッドを提供します。
 */
public interface DialogCallback {

    void onConfirm();

    void onCancel2();
}
