/*
 * Contract for receiving download progress and completion reports across a binder connection.
 */
package app.database;

import android.os.IInterface;
import android.os.RemoteException;

public interface CallbackListener extends IInterface {

	public void onComplete() throws RemoteException;

	public void onProgress(int data, int done, int total, int finish) throws RemoteException;

}
