/*
 * Calls updateDisplay on the store activity of the StoreClickListener held as the
 * ResultDispatcher's target, and does this for every type. The target must be a
 * StoreClickListener, such as the one StoreClickListener type 0 puts in its dispatcher, or the
 * cast throws.
 */
package app.gallery2;

import app.download.ResultDispatcher;
import selronix.jp.papers.home.StoreAct2;

public final class ScrapRefreshTask implements Runnable {

	public final int type;

	public final ResultDispatcher owner;

	public ScrapRefreshTask(final ResultDispatcher owner, final int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void run() {
        switch (type) {
            case 0:
                StoreAct2 act = ((StoreClickListener) this.owner.target).activity;
                act.updateDisplay();
                return;
            default:
                StoreAct2 otherAct = ((StoreClickListener) this.owner.target).activity;
                otherAct.updateDisplay();
                return;
        }
    }
}
