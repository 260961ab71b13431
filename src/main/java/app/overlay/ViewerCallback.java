package app.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.database.CallbackListener;
import app.gallelor.ViewerUpdateTask;
import selronix.jp.papers.viewer.ImageViewerAct;

/*
 * プログレス通知、処理完了通知用コールバック
 * スタブクラス (the receiving side of CallbackProxy)
 */
public final class ViewerCallback extends Binder implements CallbackListener {

    public final BookViewerActivity activity;

    public ViewerCallback(BookViewerActivity activity) {
        this.activity = activity;
        // Same descriptor that CallbackProxy writes, so queryLocalInterface returns this object in
        // the same process.
        this.attachInterface(this, "jp.renrerel.viewer.content_data.ICallbackListener");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("jp.renrerel.viewer.content_data.ICallbackListener");
                // Read in the order CallbackProxy.onProgress writes them.
                int page = data.readInt();
                int type = data.readInt();
                int row = data.readInt();
                int col = data.readInt();
                onProgress(page, type, row, col);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("jp.renrerel.viewer.content_data.ICallbackListener");
                onComplete();
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Called when the download service has saved one file: type 0 page image, 1 thumbnail, 2 one
     * of the 16 parts at row/col. The file is checked into the ContentCache flags, a page on screen
     * is redrawn, and the download bar is refreshed.
     */
    @Override
    public void onProgress(int page, int type, int row, int col) throws RemoteException {
        BookViewerActivity act = activity;
        if (act.contentLoader == null) {
            return;
        }
        switch (type) {
            case 0:
                act.contentLoader.verifyPrimary(page, act.appComponent);
                break;
            case 1:
                act.contentLoader.verifyThumb(page, act.appComponent);
                break;
            case 2:
                act.contentLoader.verifyPart(page, row, col, act.appComponent);
                break;
            default:
                break;
        }
        // A spread shows the current page and the next one.
        if (act.pageView != null && (page == act.currentPage || page == act.currentPage + 1)) {
            act.pageView.dragBy(0.0F, 0.0F);
        }
        if (act.uiHandler != null) {
            act.uiHandler.post(new ViewerUpdateTask((ImageViewerAct) act, 3));
        }
    }

    /**
     * Called when the download queue is empty.
     */
    @Override
    public void onComplete() throws RemoteException {
        BookViewerActivity act = activity;
        if (act.contentLoader != null) {
            act.contentLoader.updateComplete();
        }
    }
}
