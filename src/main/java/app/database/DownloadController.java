/*
 * Binder interface for queuing, reordering, cancelling and clearing downloads and for registering
 * a progress callback; DownloadBinder implements it with one transaction code per method.
 */
package app.database;

import android.os.IInterface;
import android.os.RemoteException;

/************************************
IPCでダウンロード処理を登録
*************************************/

public interface DownloadController extends IInterface {

	public void enqueue(DownloadTask[] items) throws RemoteException;

	public void setCallback(CallbackListener listener) throws RemoteException;

	public void sortItems() throws RemoteException;

	public void sortByFlag(int flag) throws RemoteException;

	public void cancel() throws RemoteException;

	public void clearQueue() throws RemoteException;
}
