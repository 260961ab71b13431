/*
 * Reports the outcome of a scrap on the book viewer held by holder.delegate. A nonzero kind shows
 * a short success toast centered vertically. Kind 0 posts an error dialog, locks the page and
 * requests a UI update.
 */
package app.overlay;

import android.view.Gravity;
import android.widget.Toast;

import app.factory.MultiWrapper;

public final class ToastNotifyTask implements Runnable {
    public final MultiWrapper holder;
    public final int kind;

    public ToastNotifyTask(MultiWrapper holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }


    @Override
    public final void run() {
        if (kind != 0) {
            BookViewerActivity activity = (BookViewerActivity) holder.delegate;
            Toast toast = Toast.makeText(activity, "スクラップしました。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return;
        }
        BookViewerActivity activity = (BookViewerActivity) holder.delegate;
        activity.postDialog("スクラップエラー", 16, "スクラップに失敗しました。通信環境の良い場所で再度お試しください。");
        activity.isPageLocked = true;
        activity.postUiUpdate();
    }
}
