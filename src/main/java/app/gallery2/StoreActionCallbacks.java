/*
 * Binds one StoreAct2 to several listener interfaces and turns their events into work on that
 * activity. Load start, finish and failure each post a StoreRefreshTask that reloads the content
 * list, or finish the activity when it has no handler. Drawer menu ids open screens, dialogs or a
 * background agreement-text fetch. Logout clears purchases, clears the cache on a new thread and
 * posts the display update and toast. Several paths hand a fresh StoreActionCallbacks for the same
 * activity to the work they start.
 */
package app.gallery2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.clock.DispatchRunnable;
import app.contents.AgreementTextResponse;
import app.dialog.RetryListener;
import app.download.ActionCallback;
import app.download.FooterListener;
import app.download.ScrapHelper;
import app.download.DialogClickListener;
import app.legacy.LoggingUtils;
import app.net.TaskHolder;
import app.gallelor.DialogDismissListener;
import app.gallelor.MenuSelectionListener;
import app.gallelor.ViewerTask;
import app.overlay.PageCallback;
import app.util.CommonUtils;
import jp.renrerel.viewer.viewer.AdminSetting;
import selronix.jp.papers.R;
import selronix.jp.papers.ThisAppAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.scrap.DownloadScrapAct;
import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.scrap.UploadScrapAct;

public final class StoreActionCallbacks implements
        MenuSelectionListener, ActionCallback, FooterListener, PageCallback, MediaCallback {

	public final StoreAct2 activity;

	public StoreActionCallbacks(
            final StoreAct2 activity
    ) {
		this.activity = activity;
	}

	@Override
	public void onLoadStarted() {
		// With no handler there is nowhere to post the reload, so the activity is finished
		// instead; onLoadFinished and onLoadFailed follow the same rule.
		if (activity.handler == null) {
			activity.finish();
		} else {
			// Type 1 marks a start; StoreRefreshTask reloads the content list for every type, so
			// the type only tells the three callers apart.
			activity.handler.post(new StoreRefreshTask(this, 1));
		}
	}

	@Override
	public void onLoadFinished() {
		if (activity.handler == null) {
			activity.finish();
		} else {
			activity.handler.post(new StoreRefreshTask(this, 0));
		}
	}

    @Override
    public void onLoadFailed() {
        if (activity.handler == null) {
            activity.finish();
            return;
        }
        activity.handler.post(new StoreRefreshTask(this, 2));
    }

	@Override
	public void onConfirm() {
        // The extra download is given a new callbacks object for the same activity, not this
        // instance.
        StoreActionCallbacks callbacks = new StoreActionCallbacks(activity);
        TaskHolder actionHolder = new TaskHolder(
                activity,
                activity.handler,
                23
        );
        actionHolder.startExtraDownload(
                activity.getApplicationContext(),
                callbacks,
                activity.appComponent
        );
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onMenuItemSelected(final int menuId) {
        // The drawer is closed first for every id, including ids that fall to the default and do
        // nothing.
        activity.drawerLayout.closeDrawers();
        switch (menuId) {
            case 3:
                StoreAct2.openConfig(activity);
                break;
            case 4:
                StoreAct2.openHelp(activity);
                break;
            case 2:
                activity.logAction(6);
                System.gc();
                activity.startActivity(
                        new Intent(
                                activity.getApplicationContext(), ScrapListAct.class
                        )
                );
                break;
            case 5:
                activity.logAction(1);
                Context ctx2 = activity.getApplicationContext();
                String agreementUrl = activity.appComponent.settings.agreeTextUrl;
                // The agreement text is saved under tmp/ in the storage path, and ViewerTask runs
                // on its own new thread, so the fetch stays off the caller's thread.
                String agreementPath = CommonUtils.getStoragePath(
                                activity.getApplicationContext(),
                                false
                        ) + "tmp/agreementSentence.jd";
                ViewerTask task = new ViewerTask(
                        ctx2,
                        agreementUrl,
                        agreementPath,
                        new StoreActionCallbacks(activity)
                );

                Thread taskThread = new Thread(task);
                taskThread.start();
                break;
            case 8:
                // Any status other than 3 posts the logout confirmation as StoreMenuTask type 1,
                // or does nothing when there is no handler; status 3 shows an error dialog with a
                // RetryListener instead.
                if (LoggingUtils.getAuthStatus(activity.getApplicationContext(), activity.appComponent.mediaList.serverTime) != 3) {
                    if (activity.handler != null) {
                        activity.handler.post(new StoreMenuTask(activity, 1));
                    }
                    break;
                }
                activity.showMessageDialog("ログアウトエラー", "ログインしていません。",
                        new RetryListener(5));
                break;
            case 41:
                activity.logAction(11);
                activity.startActivity(
                        new Intent(activity.getApplicationContext(), UploadScrapAct.class)
                );
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                break;
            case 42:
                activity.logAction(12);
                activity.startActivity(
                        new Intent(activity.getApplicationContext(), DownloadScrapAct.class)
                );
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                break;
            case 7:
                activity.logAction(5);
                activity.startActivity(
                        new Intent(activity.getApplicationContext(), ThisAppAct.class)
                );
                break;
            case 6:
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(activity);
                builder.setTitle("紙面データを削除しますか？");
                StringBuilder message = new StringBuilder();
                message.append("紙面データサイズ：");
                // The size of the contents folder is treated as bytes and divided by 1024 twice to
                // give megabytes with one decimal, so 3145728 gives 3.0. The format uses the
                // default locale, so the decimal mark may be a comma.
                float dataSize = StoreAct2.directorySize(new File(
                        CommonUtils.getStoragePath(activity.getApplicationContext(),
                                false) + "selronix_jp_papers_admin/contents/"));
                message.append(String.format("%.1f",Float.valueOf(dataSize/1024.0f/1024.0f)));
                message.append("[MB]\n切り抜きデータ、購読状態は削除されません。");
                builder.setMessage(message.toString());
                // Confirming goes to DialogClickListener type 1. The message states that clippings
                // and subscription state are kept.
                builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                        new DialogClickListener(1, activity));
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new DialogDismissListener(16));
                builder.show();
                break;
            case 11:
                activity.startActivity(
                        new Intent(activity.getApplicationContext(), AdminSetting.class)
                );
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        activity.refreshView();
    }

    @Override
    public void logout() {
        // Purchases are cleared at once on the calling thread. The cache is cleared on a new
        // thread and the display update and toast are posted to the handler, with no ordering
        // between those two, so the screen may update before the cache is empty.
        ScrapHelper.clearPurchases(activity.getApplicationContext());
        new Thread(new StoreLogoutTask(this, 0)).start();
        if (activity.handler != null) {
            activity.handler.post(new StoreLogoutTask(this, 1));
        }
    }

    @Override
    public void onLoaded(final AgreementTextResponse response) {
        // The response is passed to the handler thread as a DispatchRunnable of type 28 built on
        // this object.
        activity.handler.post(new DispatchRunnable(this, response, 28));
    }

    @Override
    public void refresh2() {
        if (activity.handler != null) {
            // The posted EmptyTask does no work when it runs.
            activity.handler.post(new EmptyTask());
        }
    }
}
