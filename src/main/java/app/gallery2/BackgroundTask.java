/*
 * Runs one of three jobs, chosen by type, when posted or started as a Runnable. Type 0 shows a
 * short toast of the text in second, using the Context in first. Type 1 is built from a
 * ScrapListAct and its Handler: it queues a DelayedTask on the handler, downloads the activity's
 * content, requests the area map with the reader's profile values, loads image sizes from the
 * reply and finishes the activity. Any other type shows a non-cancelable error dialog on the
 * MyNewsAct in first, with second as its message.
 */
package app.gallery2;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.AreaMapResponse;
import app.common.FileUtils;
import app.contents.ContentInfo;
import app.settings.AppComponent;
import app.database.ContentCache;
import app.download.InfoDialogFragment;
import app.overlay.ImageCache;
import app.reader.ReaderUtils;
import app.tasks.DelayedTask;
import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.search.MyNewsAct;

public final class BackgroundTask implements Runnable {
	/**
	 * Chooses the branch in run; it must match how first and second were filled, because run casts
	 * both to the types that branch expects.
	 */
	public final int type;

	public final Object first;

	public final Object second;

	/**
	 * Pairs type with a Context and a String. Type 0 accepts any Context; for any type other than
	 * 0 and 1, run casts first to MyNewsAct, so another kind of Context throws ClassCastException.
	 */
	public BackgroundTask(final int type, final Context first, final String second) {
		this.type = type;
		this.first = first;
		this.second = second;
	}

	/**
	 * Always gives type 1, and stores the handler in first and the activity in second, the reverse
	 * of the other constructor's order.
	 */
	public BackgroundTask(final ScrapListAct act, final Handler handler) {
		this.type = 1;
		this.second = act;
		this.first = handler;
	}

	@Override
	public final void run() {
        switch (type) {
            case 0:
                Context toastContext = (Context) this.first;
                String toastText = (String) this.second;
                Toast toast = Toast.makeText(toastContext, toastText, Toast.LENGTH_SHORT);
                toast.setGravity(17, 0, 0);
                toast.show();
                return;
            case 1:
                ((Handler) this.first).post(new DelayedTask(12, this));
                ScrapListAct act = (ScrapListAct) this.second;
                // Without the url or filePath extra the download is skipped. Any exception is only
                // printed. In every case the activity is finished afterwards.
                if (act.url != null && act.filePath != null) {
                    try {
                        ContentInfo info = ContentCache.downloadContent(
                                act.getApplicationContext(),
                                act.url,
                                act.filePath,
                                act.appComponent
                        );
                        // The four profile values are read from the application context and
                        // passed, with the downloaded ContentInfo, to loadRequest.
                        int age = ReaderUtils.getAge(act.getApplicationContext());
                        int sex = ReaderUtils.getSex(act.getApplicationContext());
                        int address = ReaderUtils.getAddress(act.getApplicationContext());
                        int job = ReaderUtils.getJob(act.getApplicationContext());

                        Context ctx = act.getApplicationContext();
                        AppComponent component = act.appComponent;
                        AreaMapResponse response = ContentCache.loadRequest(
                                ctx,
                                component.packageName,
                                info,
                                true,
                                component,
                                age,
                                sex,
                                address,
                                job
                        );
                        // A null reply means no sizes are loaded; the activity is still finished
                        // below.
                        if (response != null) {
                            ImageCache.loadSizes(response);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                act.finish();
                return;
            default:
                MyNewsAct newsAct = (MyNewsAct) this.first;
                // No dialog is added to an activity that is already finishing.
                if (!newsAct.isFinishing()) {
                    newsAct.getSupportFragmentManager();
                    InfoDialogFragment dialog = new InfoDialogFragment();
                    dialog.title = "登録エラー";
                    dialog.message = (String) this.second;
                    dialog.setCancelable(false);
                    dialog.setDefaultButtons();
                    dialog.callback = null;
                    FragmentManager fm = newsAct.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(dialog, null);
                    // Committing with state loss avoids an exception when the activity's state has
                    // already been saved, at the cost that the dialog may not be restored.
                    ft.commitAllowingStateLoss();
                }
                return;
        }
    }
}
