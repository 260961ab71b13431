/*
 * Serves TopAct dialogs and loading as both an ActionCallback and a PageCallback, with kind
 * choosing what confirm and cancel do. Depending on kind, an answer closes the activity, opens a
 * browser or the app's settings page before closing, or continues startup through runNextStep.
 * Loaded agreement text is handed back through the activity's handler.
 */
package app.clock;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.contents.AgreementTextResponse;
import app.download.ActionCallback;
import app.overlay.PageCallback;

import selronix.jp.papers.top.TopAct;

import androidx.core.app.ActivityCompat;

/** Callback for TopAct dialogs and loading; {@code kind} selects the behaviour. */
public final class TopActCallback implements ActionCallback, PageCallback {

    public final int kind;
    public final TopAct activity;

    @Override
    public final void refresh() {
        activity.reload();
    }

    @Override
    public final void onConfirm() {
        // Kinds 1 and 3 close the activity, kind 2 continues startup, and other kinds ignore
        // confirm.
        switch (kind) {
            case 1:
            case 3:
                activity.finish();
                break;
            case 2:
                int initStep = TopAct.DEFAULT_INIT_STEP;
                TopAct topAct = activity;
                topAct.runNextStep();
                break;
            default:
        }
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            case 1:
            case 2:
                // Opens appMsgUrl in a viewing app, then finishes the activity.
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(((TopAct) activity).appConfig.appMsgUrl));
                activity.startActivity(browserIntent);
                activity.finish();
                break;
            case 0:
                int initStep = TopAct.DEFAULT_INIT_STEP;
                TopAct topAct = activity;
                topAct.runNextStep();
                break;
            case 3:
                // Opens this package's details screen in the system settings, then finishes.
                Intent settingsIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                settingsIntent.addFlags(268468224);
                activity.startActivity(settingsIntent);
                activity.finish();
                break;
            default:
                // Other kinds ask for write-storage permission, and the result reaches the
                // activity under request code 1001.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1001);
        }
    }

    @Override
    public void onLoaded(AgreementTextResponse response) {
        int i = TopAct.DEFAULT_INIT_STEP;
        ((TopAct) activity).handler.post(new DispatchRunnable(this, response, 1));
    }

    private void onInit() {
    }

    private void onCleanup() {
    }

    public TopActCallback(TopAct act, int i) {
        kind = i;
        activity = act;
    }
}
