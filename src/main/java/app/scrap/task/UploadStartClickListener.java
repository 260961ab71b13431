/*
 * Acts on the opening screen's buttons: action 0 closes the activity, and any other value reads
 * the scrap list from the database. A non-empty list goes on to UploadScrapAct.checkUploadState;
 * an empty one shows the no-data screen.
 */
package app.scrap.task;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

import selronix.jp.papers.scrap.UploadScrapAct;

import app.database.AppDatabaseHelper;

public final class UploadStartClickListener implements View.OnClickListener {
    public final int action; public final UploadScrapAct activity;
    public UploadStartClickListener(UploadScrapAct a, int i) { action = i; activity = a; }

    @Override public void onClick(View view) { switch(action) {
        case(0): activity.dismissAndFinish(); break;
        default: {
            Context context = activity.getApplicationContext();
            AppDatabaseHelper dbHelper = new AppDatabaseHelper(context, 2);
            ArrayList scrapdata = dbHelper.getScrapList(3);
            dbHelper.close();
            if (!scrapdata.isEmpty()) UploadScrapAct.checkUploadState(activity);
            else { Handler h = activity.handler; if (h == null) activity.dismissAndFinish(); else h.post(new UploadViewUpdater(activity,7)); }
            break;
        }
    }}
}
