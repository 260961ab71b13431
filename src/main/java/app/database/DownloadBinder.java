/*
 * Receives download commands over binder IPC and applies them to the DownloadService's shared
 * queue, executor and callback field. onTransact checks the interface token, unpacks the arguments
 * and calls the matching method. enqueue and both sorts change the queue under its lock, set
 * accepting to true and hand the service's downloadTask to the executor. cancel clears accepting
 * and shuts the executor down, and setCallback stores the listener the service reports through.
 */
package app.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Collections;

import jp.renrerel.viewer.content_data.DownloadService;

/*
 * ダウンロードを扱うサービスクラス
 */
public final class DownloadBinder extends Binder implements DownloadController {

	public static final int defaultFlag = 0;
	public final DownloadService service;

	public DownloadBinder(DownloadService service){
		this.service = service;
		// Registering this object under the descriptor lets queryLocalInterface return it directly
		// to callers in the same process.
		this.attachInterface(this, "jp.renrerel.viewer.content_data.DownloadServiceInterface");
	}

	@Override
	public IBinder asBinder() { return this; }

	/*
	 *　アイテム追加
	 */
	public void enqueue(DownloadTask[] items) {

		// Additions hold the queue's monitor, the same lock the sorts and clearQueue take.
		synchronized(service.queue) {
			for(int i = 0; i < items.length; i++) {
				service.queue.add(items[i]);
			}
		}
		// ダブりを削除
		service.removeDuplicates();

		service.accepting = true;
		service.executor.execute(service.downloadTask);
	}

	/*
	 * ダウンロードコールバック
	 */
	public void setCallback(CallbackListener listener) {
		service.database = listener;
	}

	/*
	 * ダウンロード中断
	 */
	public void cancel(){
		service.accepting = false;
		// Any exception from the shutdown is swallowed, so cancel itself does not fail the
		// transaction.
		try { service.executor.shutdownNow(); } catch (Exception ex) {}
	}

	/*
	 * データ引き渡し、ソート
	 */
	public void sortItems() {

		if(service.queue !=null) {
			synchronized(service.queue) {
				Collections.sort(service.queue, service.pool);
			}	
		}
		service.accepting = true;
		service.executor.execute(service.downloadTask);
	}

	/*
	 * フラグ指定、優先
	 */
	public void sortByFlag(int flag) {

		if(service.queue !=null) {
			synchronized(service.queue) {
				FlagComparator fc = new FlagComparator(flag);
				// Collections.sort is stable, so tasks keep their order within each group; e.g.
				// page indices 3,5,3,1 with flag 3 become 3,3,5,1.
				Collections.sort(service.queue, fc);
			}
		}
		service.accepting = true;
		service.executor.execute(service.downloadTask);
	}

	/*
	 * キュー初期化
	 */
	public void clearQueue() {
		synchronized(service.queue) {
			service.queue.clear();
		}
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes 1 to 6 and the descriptor string form the wire contract, so a caller must send the
		// same numbers and token. Unknown codes fall through to Binder's default handling.
		switch(code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			return true;
		}
		case 1: {
			// enforceInterface rejects a parcel whose token does not match the descriptor.
			data.enforceInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			DownloadTask[] _arg0;
			_arg0 = data.createTypedArray(DownloadTask.CREATOR);
			this.enqueue(_arg0);
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			CallbackListener _arg0;
			IBinder binder = data.readStrongBinder();
			// A null binder clears the stored callback.
			if (binder == null) {
				_arg0 = null;
			} else {
				// 同一プロセス内ならローカル実装、それ以外はプロキシ経由
				IInterface local = binder.queryLocalInterface("jp.renrerel.viewer.content_data.ICallbackListener");
				_arg0 = (local instanceof CallbackListener) ? (CallbackListener) local : new CallbackProxy(binder);
			}
			this.setCallback(_arg0);
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			this.cancel();
			reply.writeNoException();
			return true;
		}
		case 3: {
			data.enforceInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			this.sortItems();
			reply.writeNoException();
			return true;
		}
		case 2: {
			data.enforceInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			int _arg0 = data.readInt();
			this.sortByFlag(_arg0);
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
			this.clearQueue();
			reply.writeNoException();
			return true;
		}
		default: {
			return super.onTransact(code, data, reply, flags);
		}
		}
	}
}
