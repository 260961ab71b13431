/*
 * Carries out the two parts of a logout started by StoreActionCallbacks.logout. Type 0, which
 * logout runs on its own thread, clears the content cache for the activity's app component. Any
 * other type, which logout posts to the handler, updates the store display and shows a short
 * logged-out toast.
 */
package app.gallery2;

import android.widget.Toast;

import app.database.ContentCache;
import selronix.jp.papers.home.StoreAct2;

public final class StoreLogoutTask implements Runnable {

	public final int type;

	public final StoreActionCallbacks owner;

	public StoreLogoutTask(final StoreActionCallbacks owner, final int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void run() {
        switch (type) {
            case 0:
                ContentCache.clearAll(
                    owner.activity.getApplicationContext(),
                    owner.activity.appComponent
                );
                return;
            default:
                StoreAct2 act = owner.activity;
                act.updateDisplay();
                Toast toast = Toast.makeText(owner.activity, "ログアウトしました。",
                        Toast.LENGTH_SHORT);
                toast.setGravity(1, 0, 0);
                toast.show();
                return;
        }
    }
}
