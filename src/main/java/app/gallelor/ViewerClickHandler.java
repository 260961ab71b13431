/*
 * Turns taps on the image viewer's buttons into calls on one ImageViewerAct, with the branch fixed
 * by the action code given at construction. Actions 0 to 8 page, toggle panels, open the drawer,
 * help, article text or the menu, or start a settings screen. Action 9 and every other value act
 * on the chapter held in pendingHit, each after sending a code log. Action 9 shows a
 * PageViewerDialog over the loaded issue, and the default branch opens a web page.
 */
package app.gallelor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contents.ChapterInfo;
import app.contents.ContentItem;
import app.contents.MediaGroupInfo;
import app.download.PageViewerDialog;
import app.factory.MultiWrapper;
import app.legacy.LoggingUtils;
import app.reader.ReaderUtils;
import app.settings.Catalog;
import selronix.jp.papers.ConfigAct;
import selronix.jp.papers.ConfigAct2;
import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Click listener for the viewer's buttons; {@link #action} selects the handling.
 */
public final class ViewerClickHandler implements View.OnClickListener {

    /** Type of click-handling logic to delegate to. */
    public final int action;

    /** Reference to the viewer activity. */
    public final ImageViewerAct viewer;

    /**
     * Creates a new viewer click handler.
     *
     * @param viewer the viewer activity
     * @param action the type of click handling
     */
    public ViewerClickHandler(ImageViewerAct viewer, int action) {
        this.viewer = viewer;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // suppressRefresh is set before either slide call, so it is already true while the
                // slide runs; nothing here clears it.
                viewer.suppressRefresh = true;
                viewer.slideBackward();
                return;
            case 1:
                viewer.suppressRefresh = true;
                viewer.slideForward();
                return;
            case 2:
                // sliderVisible picks the path. While it is true, the tap only shows the controls.
                // Once it is cleared (ViewerUpdateTask action 10 does this), the tap refreshes the
                // toolbar, then shows the thumbnail strip and updates its icons.
                if (viewer.sliderVisible) {
                    viewer.showControls();
                    return;
                }
                viewer.refreshToolBar();
                viewer.showThumbnailStrip();
                viewer.updateThumbnailIcons();
                return;
            case 3:
                viewer.finish();
                return;
            case 4:
                viewer.drawerLayout2.openDrawer(GravityCompat.END);
                return;
            case 5:
                ImageViewerAct.openArticleText(viewer, false);
                return;
            case 6:
                int mode = ImageViewerAct.DEFAULT_MODE;
                viewer.openHelp();
                return;
            case 7:
                // Find the group of the current media; the "third" group has its own settings screen.
                String str = "";
                // Groups and items are scanned in list order and the first match wins. The inner
                // break leaves only the item loop, and the empty check after it stops the group
                // loop.
                for (int i = 0; i < viewer.appComponent.mediaList.mediaGroups.size(); i++) {
                    for (int i2 = 0; i2 < ((MediaGroupInfo) viewer.appComponent.mediaList.mediaGroups.get(i)).items.size(); i2++) {
                        if (((ContentItem) ((MediaGroupInfo) viewer.appComponent.mediaList.mediaGroups.get(i)).items.get(i2)).mediaCode.equals(viewer.contentInfo.mediaCode)) {
                            str = ((MediaGroupInfo) viewer.appComponent.mediaList.mediaGroups.get(i)).groupName;
                            break;
                        }
                    }
                    if (!str.equals("")) {
                        break;
                    }
                }
                // An unmatched media code leaves str empty and so opens ConfigAct, as does any
                // group name other than "third"; the request code is 0 either way.
                viewer.startActivityForResult(str.equals("third") ? new Intent(viewer.getApplicationContext(), (Class<?>) ConfigAct2.class) : new Intent(viewer.getApplicationContext(), (Class<?>) ConfigAct.class), 0);
                return;
            case 8:
                viewer.handleMenuClick();
                return;
            case 9:
                // The owner must be a ChapterInfo, and pendingHit must not be null. The log
                // call passes 2 here and 1 in the default case.
                LoggingUtils.sendCodeLog(viewer.getApplicationContext(), ((ChapterInfo) viewer.pendingHit.owner).kid, 1, 2);
                // The issue is loaded on the calling thread before the dialog is built. The dialog
                // selects the chapter's kid, uses counter 1, and reports through a MultiWrapper
                // with code 6 around this handler.
                Catalog catalog = ReaderUtils.loadIssueWithPages(viewer.getApplicationContext(), viewer.contentInfo.mediaCode, viewer.contentInfo.displayDate);
                PageViewerDialog pageViewerDialog = new PageViewerDialog();
                pageViewerDialog.setCancelable(true);
                pageViewerDialog.setCatalog(catalog);
                pageViewerDialog.selectEntry(((ChapterInfo) viewer.pendingHit.owner).kid);
                pageViewerDialog.counter = 1;
                pageViewerDialog.listener = new MultiWrapper(6, this);
                FragmentManager fragmentActivity = viewer.getSupportFragmentManager();
                FragmentTransaction beginTransaction = fragmentActivity.beginTransaction();
                beginTransaction.add(pageViewerDialog, null);
                beginTransaction.commitAllowingStateLoss();
                return;
            default:
                LoggingUtils.sendCodeLog(viewer.getApplicationContext(), ((ChapterInfo) viewer.pendingHit.owner).kid, 1, 1);
                // scrapWebPageUrl is used as a format string with kid as its only argument, and
                // the result is opened with ACTION_VIEW; if no app handles it, startActivity
                // throws ActivityNotFoundException.
                viewer.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.format(viewer.appComponent.settings.scrapWebPageUrl, ((ChapterInfo) viewer.pendingHit.owner).kid))));
                return;
        }
    }
}
