/*
 * Orders DownloadTask objects so those whose pageIndex equals the chosen flag come first. It
 * returns -1 when only the first matches, 1 when only the second does, and otherwise 0.
 */
package app.database;

import java.util.Comparator;

/************************
ファイルフラグ設定用ComparatorImpl
*************************/

public final class FlagComparator implements Comparator {

	public final int flag;

	public FlagComparator(int flag){
		this.flag = flag;
	}

	public int compare(Object object1, Object object2) {
		DownloadTask item1 = (DownloadTask)object1;
		DownloadTask item2 = (DownloadTask)object2;
		int returnValue = 0;

		if(item1.pageIndex == flag) { if (item2.pageIndex != flag) { returnValue = -1; } }
		else { if (item2.pageIndex == flag) { returnValue = 1; } }

		return returnValue;
	}
}
