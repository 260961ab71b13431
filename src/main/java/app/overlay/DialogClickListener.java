/*
 * Dialog button handler for MoviePlayerAct whose effect is fixed by action: 0 finishes the
 * activity and any other value calls closePlayer. The pressed button is never looked at, so every
 * button sharing the listener acts alike.
 */
package app.overlay;

import android.content.DialogInterface;

import jp.renrerel.viewer.viewer.MoviePlayerAct;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final MoviePlayerAct activity;
    public final int action;

    public DialogClickListener(MoviePlayerAct activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = action;
        MoviePlayerAct activity = this.activity;

        switch (i) {
            case 0:
                activity.finish();
                return;
            default:

                activity.closePlayer();
                return;
        }
    }
}
