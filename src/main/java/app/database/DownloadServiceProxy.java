/*
 * Client side of a binder call interface. Each method builds a Parcel headed by the interface
 * token, adds its arguments, and sends it with a fixed code: 1 enqueue, 2 sortByFlag, 3 sortItems,
 * 4 clearQueue, 5 cancel, 6 setCallback. Flags 0 make each call wait for the reply, and
 * readException rethrows any error the service wrote there.
 */
package app.database;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * ダウンロードサービス
 * プロキシクラス（DownloadBinder.onTransactの呼び出し側）
 */
public final class DownloadServiceProxy implements DownloadController {

	public final IBinder remote;

	public DownloadServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	public void enqueue(DownloadTask[] items) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			// Writes the length and a null marker per element, so the receiver can rebuild the
			// array with DownloadTask.CREATOR.
			data.writeTypedArray(items, 0);
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Recycled in finally so both parcels go back to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void sortByFlag(int flag) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			data.writeInt(flag);
			this.remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sortItems() throws RemoteException {
		transactEmpty(3);
	}

	public void clearQueue() throws RemoteException {
		transactEmpty(4);
	}

	public void cancel() throws RemoteException {
		transactEmpty(5);
	}

	public void setCallback(CallbackListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			// A null listener is sent as a null binder instead of failing on asBinder().
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			this.remote.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Shared body for codes 3, 4 and 5, which carry nothing but the interface token.
	 */
	private void transactEmpty(int code) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			this.remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
