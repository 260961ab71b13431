/*
 * Serves several StoreAct2 buttons from one class, chosen by type. Type 0 marks the activity as
 * processing and starts a DispatchRunnable of type 29 on a new thread, with a ResultDispatcher
 * holding this listener; ScrapRefreshTask later reads that target back to reach the activity. Type
 * 1 opens the drawer from the start edge, types 2 and 3 open help and config, and any other type
 * starts a download for the product id in the clicked view's tag.
 */
package app.gallery2;

import android.view.View;

import app.clock.DispatchRunnable;
import app.download.ResultDispatcher;
import selronix.jp.papers.home.StoreAct2;

public final class StoreClickListener implements View.OnClickListener {

	public final int type;

    public final StoreAct2 activity;

	public StoreClickListener(
            final StoreAct2 activity,
            final int type
    ) {
        this.type = type;
		this.activity = activity;
	}

    @Override
    public final void onClick(final View view) {
        switch (type) {
            case 0:
                activity.processing = true;
                ResultDispatcher dispatcher = new ResultDispatcher(5, this);
                new Thread(new DispatchRunnable(activity, dispatcher, 29)).start();
                break;
            case 1:
                activity.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
                break;
            case 2:
                StoreAct2.openHelp(activity);
                break;
            case 3:
                StoreAct2.openConfig(activity);
                break;
            default:
                // The tag must be a String. An empty one starts nothing, and a null tag throws on
                // equals.
                String productId = (String) view.getTag();
                if (!productId.equals("")) {
                    activity.startDownload(productId);
                    break;
                }
                break;
        }
	}
}
