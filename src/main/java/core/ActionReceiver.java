package core;

import app.contents.ContentAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the receiver of appcompat's AutoNightModeManager (package-private): a broadcast
 * of the manager's filter makes it re-check its state.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public final ContentAction action;

    public ActionReceiver(ContentAction action) {
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        action.refresh();
    }
}
