/*
 * One file to fetch, carried across the binder as a Parcelable so an array of them can be queued
 * in the download service.
 */
package app.database;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * ダウンロードキューの1ファイル
 * type 0 page image, 1 thumbnail, 2 part (row, col)
 */
public final class DownloadTask implements Parcelable {

	public String url;
	public String savePath;
	public int pageIndex;
	public int type;
	public int row;
	public int col;

	public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
		public DownloadTask createFromParcel(Parcel in) {
			DownloadTask task = new DownloadTask();
			task.url = in.readString();
			task.savePath = in.readString();
			task.pageIndex = in.readInt();
			task.type = in.readInt();
			task.row = in.readInt();
			task.col = in.readInt();
			return task;
		}

		public DownloadTask[] newArray(int size) {
			return new DownloadTask[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match createFromParcel exactly, strings first and then the four ints, because a
	 * Parcel holds no field names.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(savePath);
		dest.writeInt(pageIndex);
		dest.writeInt(type);
		dest.writeInt(row);
		dest.writeInt(col);
	}
}
