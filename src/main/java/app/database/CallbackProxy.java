/*
 * Forwards CallbackListener calls over an IBinder as synchronous transactions. Each call obtains
 * two parcels, writes the interface token and its ints, and sends code 1 for onProgress or 2 for
 * onComplete. It then rethrows any exception the receiver reported and recycles both parcels even
 * on failure.
 */
package app.database;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * プログレス通知、処理完了通知用コールバック
 * プロキシクラス
 */
public final class CallbackProxy implements CallbackListener {

	public final IBinder remote;

	public CallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	public void onComplete() throws RemoteException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken("jp.renrerel.viewer.content_data.ICallbackListener");

			this.remote.transact(2, data, reply, 0);
			reply.readException();

		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onProgress(int requestId, int progress, int total, int fileIndex) throws RemoteException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken("jp.renrerel.viewer.content_data.ICallbackListener");
			// The receiver reads the ints in this order; the names differ from CallbackListener's,
			// but only position counts on the wire.
			data.writeInt(requestId);
			data.writeInt(progress);
			data.writeInt(total);
			data.writeInt(fileIndex);

			this.remote.transact(1, data, reply, 0);
			reply.readException();

		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
