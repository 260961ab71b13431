/*
 * Routes callbacks from the viewer's menu, dialogs, downloads, overlay and agreement loading back
 * into the image viewer activity it holds. The mode fixed at construction picks the branch in the
 * switch-based callbacks. In onHide, onRefresh, onFinish, showError and showLoading every mode
 * takes the same path, while onAuthRetry, showEmpty and onBack differ by mode. Menu selections
 * close the drawer first, then open another screen, run a viewer action or finish the activity.
 * Logout is split between a background thread that clears cached content and a task posted to the
 * UI handler that tears the viewer down.
 */
package app.gallelor;

import android.content.Intent;
import android.os.Handler;

import app.contents.AgreementTextResponse;
import app.contents.ContentItem;
import app.contents.MediaGroupInfo;
import app.download.ActionCallback;
import app.download.FooterListener;
import app.download.ScrapHelper;
import app.download.ScrapHolder;
import app.download.ViewController;
import app.net.TaskHolder;
import app.overlay.PageCallback;
import app.clock.DispatchRunnable;
import app.clock.DeferredAction;

import java.util.ArrayList;
import java.util.Iterator;

import selronix.jp.papers.ConfigAct;
import selronix.jp.papers.ConfigAct2;
import selronix.jp.papers.R;
import selronix.jp.papers.ThisAppAct;
import selronix.jp.papers.WebSearchAct;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.scrap.DownloadScrapAct;
import selronix.jp.papers.scrap.UploadScrapAct;
import selronix.jp.papers.search.NewsSearchAct;
import selronix.jp.papers.viewer.ImageViewerAct;

public final class ViewerCallback implements MenuSelectionListener, ViewController, ActionCallback, FooterListener, PageCallback {
    /**
     * Chooses the branch in onAuthRetry, showEmpty and onBack. onConfirm builds a separate
     * instance with mode 3 for the download it starts.
     */
    public final int mode;
    public final ImageViewerAct viewer;

    public ViewerCallback(ImageViewerAct imageViewerAct, int i) {
        this.mode = i;
        this.viewer = imageViewerAct;
    }

    @Override
    public void onConfirm() {
        int i = ImageViewerAct.DEFAULT_MODE;
        ImageViewerAct imageViewerAct = this.viewer;
        // Shows the processing message first. It then starts the extra download with a fresh mode
        // 3 callback and a TaskHolder built from this activity, its UI handler and code 23.
        imageViewerAct.postProgress(imageViewerAct.getResources().getString(R.string.dialog_title_processing));
        ViewerCallback viewerCallback = new ViewerCallback(imageViewerAct, 3);
        TaskHolder taskHolder = new TaskHolder(imageViewerAct, imageViewerAct.uiHandler, 23);
        taskHolder.startExtraDownload(imageViewerAct.getApplicationContext(), viewerCallback, imageViewerAct.appComponent);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onHide() {
        // Every mode posts a UI update and then the finish task with false, so the mode makes no
        // difference here.
        switch (this.mode) {
            case 0:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.postFinishTask(this.viewer, false);
                return;
            case 1:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.postFinishTask(this.viewer, false);
                return;
            case 2:
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.postFinishTask(this.viewer, false);
                return;
            case 3:
                int i4 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.postFinishTask(this.viewer, false);
                return;
            case 4:
                int i5 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.postFinishTask(this.viewer, false);
                return;
        }
    }

    @Override
    public void onMenuItemSelected(int i) {
        // The drawers close before dispatching, so every id leaves the drawer shut, including ids
        // with no branch.
        this.viewer.drawerLayout2.closeDrawers();
        if (i == 2) {
            // Analytics runs on the calling thread. DeferredAction 2 runs on a new thread, so this
            // callback returns at once.
            this.viewer.sendAnalytics(1);
            new Thread(new DeferredAction(2, this)).start();
            return;
        } else if (i == 3) {
            this.viewer.logAction(9);
            // Find the group that contains the current media to pick the matching settings screen
            Iterator<MediaGroupInfo> it = this.viewer.appComponent.mediaList.mediaGroups.iterator();
            String str = "";
            // The outer loop stops at the first group whose items contain the current media code.
            // With groups A holding m1 and "third" holding m2, a current code of m2 yields
            // "third". With no match, str stays empty after every group is scanned.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MediaGroupInfo next = it.next();
                Iterator<ContentItem> it2 = next.items.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    if (it2.next().mediaCode.equals(this.viewer.contentInfo.mediaCode)) {
                        str = next.groupName;
                        break;
                    }
                }
                if (!str.equals("")) {
                    break;
                }
            }
            // Only the group named "third" opens ConfigAct2. Any other group, or no match, opens
            // ConfigAct. Both start with request code 0.
            Intent intent = str.equals("third") ? new Intent(this.viewer.getApplicationContext(), ConfigAct2.class) : new Intent(this.viewer.getApplicationContext(), ConfigAct.class);
            this.viewer.startActivityForResult(intent, 0);
            return;
        } else if (i == 7) {
            this.viewer.openBacknumber();
            return;
        } else if (i != 29) {
            if (i == 41) {
                this.viewer.logAction(11);
                this.viewer.startActivity(new Intent(this.viewer.getApplicationContext(), UploadScrapAct.class));
                // Called right after startActivity, so these enter and exit animations apply to
                // this transition.
                this.viewer.overridePendingTransition(R.anim.anim_enter_right, R.anim.anim_scale_clicked);
                return;
            } else if (i != 42) {
                switch (i) {
                    case 22:
                        this.viewer.openScrapList();
                        return;
                    case 23:
                        ImageViewerAct.openArticleText(this.viewer, true);
                        return;
                    case 24:
                        this.viewer.openNewsSearch();
                        return;
                    case 25:
                        this.viewer.openMyNews();
                        return;
                    case 26:
                        this.viewer.sendAnalytics(6);
                        // Result -1 is RESULT_OK. The shared scrap intent list is replaced with a
                        // new empty list before the viewer finishes.
                        this.viewer.setResult(-1);
                        ScrapHolder.intents = new ArrayList();
                        this.viewer.finish();
                        return;
                    case 27:
                        // Visibility 8 is GONE and 0 is VISIBLE. A hidden toolbar is shown again,
                        // a visible one is left alone, and the three refresh calls run in either
                        // case.
                        if (this.viewer.toolBar != null && this.viewer.toolBar.getVisibility() == 8) {
                            this.viewer.toolBar.setVisibility(0);
                        }
                        this.viewer.refreshToolBar();
                        this.viewer.showThumbnailStrip();
                        this.viewer.updateThumbnailIcons();
                        return;
                    default:
                        switch (i) {
                            case 31:
                                this.viewer.downloadCurrentFile();
                                return;
                            case 32:
                                this.viewer.logout();
                                return;
                            case 33:
                                this.viewer.logAction(5);
                                this.viewer.startActivity(new Intent(this.viewer.getApplicationContext(), ThisAppAct.class));
                                return;
                            case 34:
                                this.viewer.openWebSearch();
                                return;
                            // Ids with no case, such as 30 or 35, do nothing beyond closing the
                            // drawers.
                            default:
                                return;
                        }
                }
            } else {
                this.viewer.logAction(12);
                this.viewer.startActivity(new Intent(this.viewer.getApplicationContext(), DownloadScrapAct.class));
                this.viewer.overridePendingTransition(R.anim.anim_enter_right, R.anim.anim_scale_clicked);
                return;
            }
        } else {
            this.viewer.openHelp();
            return;
        }
    }

    @Override
    public void onRefresh() {
        // Every mode only posts a UI update.
        switch (this.mode) {
            case 0:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 1:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 2:
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 3:
                int i4 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 4:
                int i5 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
        }
    }

    @Override
    public void refresh() {
        // Shows a generic data-fetch error with no button listener. If this object is the
        // PageCallback of ViewerTask kind 1, a failed load, a null response or a status other than
        // "1" ends here.
        int i = ImageViewerAct.DEFAULT_MODE;
        this.viewer.showErrorDialog("エラー", "データ取得に失敗しました。", null);
    }

    @Override
    public void onAuthRetry() {
        // Mode 1 only refreshes. Mode 4 opens news search and every other mode opens web search,
        // both after the same reset of paging state.
        switch (this.mode) {
            case 1:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 4:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                // Before leaving for search, the viewer switches to single-page mode, the loader
                // is set to include everything with no pending count, and a deferred action is
                // queued on the UI handler. Mode 4 queues action 5, other modes action 6.
                this.viewer.isSinglePage = true;
                this.viewer.contentLoader.includeAll = true;
                this.viewer.contentLoader.pendingCount = 0;
                this.viewer.uiHandler.post(new DeferredAction(5, this));
                this.viewer.logAction(10);
                Intent intent = new Intent(this.viewer, NewsSearchAct.class);
                // News search receives the current media code, its display date as publish_date,
                // and its version. Request code 2 is used for the result.
                intent.putExtra("media_code", this.viewer.contentInfo.mediaCode);
                intent.putExtra("publish_date", this.viewer.contentInfo.displayDate);
                intent.putExtra("version", this.viewer.contentInfo.version);
                this.viewer.startActivityForResult(intent, 2);
                return;
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                this.viewer.isSinglePage = true;
                this.viewer.contentLoader.includeAll = true;
                this.viewer.contentLoader.pendingCount = 0;
                this.viewer.uiHandler.post(new DeferredAction(6, this));
                this.viewer.logAction(10);
                Intent intent2 = new Intent(this.viewer, WebSearchAct.class);
                // Web search takes its URL and user agent from the app settings rather than from
                // the current content.
                intent2.putExtra("url", this.viewer.appComponent.settings.searchDbUrl);
                intent2.putExtra("user_agent", this.viewer.appComponent.settings.userAgentPlus);
                this.viewer.startActivityForResult(intent2, 2);
                return;
        }
    }

    @Override
    public void onFinish() {
        // Every mode posts a UI update and reports the fixed code "-1004" through showAuthError
        // with false.
        switch (this.mode) {
            case 0:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "-1004", false);
                return;
            case 1:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "-1004", false);
                return;
            case 2:
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "-1004", false);
                return;
            case 3:
                int i4 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "-1004", false);
                return;
            case 4:
                int i5 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "-1004", false);
                return;
        }
    }

    @Override
    public void logout() {
        ImageViewerAct imageViewerAct = this.viewer;
        // Purchases are cleared synchronously first. The cache wipe (LogoutTask 0) then runs on a
        // new thread while the viewer teardown (LogoutTask 1) waits on the UI handler, and nothing
        // orders those two against each other.
        ScrapHelper.clearPurchases(imageViewerAct.getApplicationContext());
        new Thread(new LogoutTask(this, 0)).start();
        imageViewerAct.uiHandler.post(new LogoutTask(this, 1));
    }

    @Override
    public void onLoaded(AgreementTextResponse agreementTextResponse) {
        // Handling is posted to the UI handler as DispatchRunnable code 4 instead of running on
        // the caller's thread.
        this.viewer.uiHandler.post(new DispatchRunnable(this, agreementTextResponse, 4));
    }

    @Override
    public void showError(String str) {
        // Every mode posts a UI update and passes the given string to showAuthError with false.
        switch (this.mode) {
            case 0:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, str, false);
                return;
            case 1:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, str, false);
                return;
            case 2:
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, str, false);
                return;
            case 3:
                int i4 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, str, false);
                return;
            case 4:
                int i5 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, str, false);
                return;
        }
    }

    @Override
    public void showLoading() {
        // Every mode only posts a UI update.
        switch (this.mode) {
            case 0:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 1:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 2:
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 3:
                int i4 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 4:
                int i5 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
        }
    }

    @Override
    public void showEmpty() {
        // Only mode 1 leaves for the back-number screen. Mode 4 and all other modes just refresh.
        switch (this.mode) {
            case 1:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                this.viewer.isSinglePage = true;
                this.viewer.contentLoader.includeAll = true;
                this.viewer.contentLoader.pendingCount = 0;
                this.viewer.uiHandler.post(new DeferredAction(4, this));
                this.viewer.sendAnalytics(5);
                // The back-number screen is started with startActivity, not for a result, and this
                // viewer then saves its reading state and finishes, so control does not come back
                // here.
                Intent intent = new Intent(this.viewer.getApplicationContext(), BacknumberAct.class);
                intent.putExtra("media_code", this.viewer.contentInfo.mediaCode);
                this.viewer.startActivity(intent);
                this.viewer.saveReadingState();
                this.viewer.skipReturnIntent = true;
                this.viewer.finish();
                return;
            case 4:
            default:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
        }
    }

    @Override
    public void refresh2() {
        Handler handler = this.viewer.uiHandler;
        // Without a UI handler the logout error dialog is never shown. LogoutTask with action 2
        // falls to its error branch.
        if (handler != null) {
            handler.post(new LogoutTask(this, 2));
        }
    }

    @Override
    public void onBack() {
        // Mode 1 only refreshes. Every other mode also reports code "0" through showAuthError with
        // false.
        switch (this.mode) {
            case 0:
                int i = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "0", false);
                return;
            case 1:
                int i2 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                return;
            case 2:
            default:
                int i3 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "0", false);
                return;
            case 3:
                int i4 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "0", false);
                return;
            case 4:
                int i5 = ImageViewerAct.DEFAULT_MODE;
                this.viewer.postUiUpdate();
                ImageViewerAct.showAuthError(this.viewer, "0", false);
                return;
        }
    }
}
