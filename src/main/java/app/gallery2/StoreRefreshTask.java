/*
 * Reloads the store activity's content list through StoreAct2.loadContentList for every type. The
 * type only records which StoreActionCallbacks load event posted the task: 1 for start, 0 for
 * finish and 2 for failure.
 */
package app.gallery2;

import selronix.jp.papers.home.StoreAct2;

public final class StoreRefreshTask implements Runnable {

	public final int type;
	public final StoreActionCallbacks owner;

	public StoreRefreshTask(final StoreActionCallbacks owner, final int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void run() {
        switch (type) {
            case 0:
                StoreAct2.loadContentList(owner.activity);
                return;
            case 1:
                StoreAct2.loadContentList(owner.activity);
                return;
            default:
                StoreAct2.loadContentList(owner.activity);
                return;
        }
	}
}
