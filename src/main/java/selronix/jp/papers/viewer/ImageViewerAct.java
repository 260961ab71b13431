/*
 * Shows a paged newspaper issue on top of the inherited page-image viewer and adds its controls: a
 * seek bar, a sliding thumbnail strip, a page-grid dialog, an options menu and links to article
 * text, search, clipping and back-number screens. Seek-bar and menu events update
 * currentPage-based labels and call into the inherited pageView. Slower work is handed to new
 * threads or to ScrapHelper background runs, and results come back as ViewerCallback or
 * ViewerUpdateTask objects posted to uiHandler; the int given to each selects its action. Screens
 * to return to are kept as intents in the static ScrapHolder.intents list: relaunchViewer pushes
 * one, and finish pops and starts the newest one unless skipReturnIntent is set.
 */
package selronix.jp.papers.viewer;

import selronix.jp.papers.R;
import app.download.ActionCallback;
import app.clock.DispatchRunnable;
import app.clock.MultiTask;

import app.gallelor.DialogDismissListener;
import app.gallelor.ItemClickHandler;
import app.gallelor.ViewerCallback;
import app.gallelor.ViewerDialogListener;
import app.gallelor.ViewerFinishTask;
import app.gallelor.ViewerLaunchTask;
import app.gallelor.ViewerTask;
import app.gallelor.ViewerUpdateTask;
import app.gallelor.ThumbnailItem;
import app.gallelor.MultiTypeListAdapter;

import app.contents.MediaGroup;
import app.contents.MediaListResponse;
import app.contents.Category;
import app.contents.ContentInfo;
import app.contents.ContentItem;
import app.contents.ContentGroup;
import app.contents.ContentListResponse;
import app.contents.MediaGroupInfo;
import app.contents.MediaWithHeadlinesResponse;

import app.util.CommonUtils;
import app.util.HttpUtils;

import app.database.ContentCache;
import app.database.ContentFile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.overlay.BookViewerActivity;
import app.overlay.PageView;
import overlay.PopupOverlay;
import app.overlay.ExpandableAdapter;
import app.overlay.AnimRunnable;
import app.overlay.OverlayView;
import app.overlay.ImageCache;
import app.overlay.ImageDownloader;
import app.overlay.ChildClickListener;
import app.overlay.PageChangeTask;
import app.overlay.PageDialog;
import app.overlay.ViewportCalculator;

import app.reader.ReaderUtils;

import app.legacy.LoggingUtils;

import storage.AdDataDatabase;

import app.api.ApiRequest;

import app.download.OnPagelistSelectedListener;
import app.download.ScrapHelper;
import app.download.ScrapHolder;

import app.common.FileUtils;

import app.settings.AppComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;

import jp.renrerel.viewer.viewer.ToolBarBase;

import selronix.jp.papers.ConfigAct;
import selronix.jp.papers.ConfigAct2;
import selronix.jp.papers.PageListView;
import selronix.jp.papers.ThisAppAct;
import selronix.jp.papers.WebSearchAct;
import selronix.jp.papers.WebviewHelpAct;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.KijiTextAct;
import selronix.jp.papers.newslist.NewsListAct;
import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.search.MyNewsAct;
import selronix.jp.papers.search.NewsSearchAct;

/**
 * Listens to the page seek bar and to page-list selections. Fields used here without being
 * declared here, such as currentPage, contentInfo, uiHandler, pageView, newsFeed and the page
 * buffers, come from BookViewerActivity, and most state is held in public fields.
 */
public class ImageViewerAct extends BookViewerActivity
    implements SeekBar.OnSeekBarChangeListener, OnPagelistSelectedListener {

    public static final int DEFAULT_MODE = 0;

    /**
     * Adapter for the page-grid dialog (id 100), built over pageItems; onConfigurationChanged
     * calls notifyDataSetChanged on it after changing the column count.
     */
    public MultiTypeListAdapter pageAdapter;
    /**
     * One entry per page, indexed like contentInfo.pages; updateThumbnailIcons rewrites each
     * entry's iconResId from the page's download state.
     */
    public ThumbnailItem[] pageItems;
    /**
     * Configuration orientation last seen by the grid dialog or by onConfigurationChanged.
     * openArticleText treats 1 (Configuration.ORIENTATION_PORTRAIT) as single-page view and any
     * other value as two-page view.
     */
    public int lastOrientation;
    /**
     * Grid inside the page-grid dialog. It is only set once dialog 100 has been built, which is
     * why onConfigurationChanged touches it only while mainDialog is non-null.
     */
    public GridView pageGrid;
    /**
     * Cell width used for the landscape column count; each cell is counted with 10 extra pixels of
     * spacing.
     */
    public int gridItemWidth;
    public int pageTotal;
    public ToolBarBase toolBar;
    public Timer timer;
    public SeekBar pageSeekBar;
    public TextView pageTitleText;
    public TextView headerText;
    public TextView footerText;
    public ProgressBar progressBar;
    public LinearLayout controlLayout;
    public LinearLayout indexLayout;
    public TextView pageIndexText;
    public int lastPageIndex;
    /**
     * Rebuilt from scratch by updatePageLabels and copied into pageTitleText and pageIndexText
     * while the user drags the seek bar.
     */
    public String pageTitle;
    public String pageNumberLabel;
    /**
     * Text placed after page numbers by updatePageLabels; it is left out when a two-page spread
     * has only one real page.
     */
    public String pageSuffix;
    public PageListView pageListView;
    public CustomMenuView customMenuView;
    public DrawerLayout drawerLayout2;

    /**
     * Page-grid dialog from onCreateDialog id 100. A non-null value tells onConfigurationChanged
     * that pageGrid exists and must be re-laid out.
     */
    public AlertDialog mainDialog = null;
    /**
     * Last alert built by onCreateDialog for ids 110 to 130. onCreateDialog returns this field for
     * every id the switch does not return from directly, including unknown ids.
     */
    public AlertDialog confirmDialog = null;
    public boolean loadingFlag = false;
    public final String dialogMessage2;

    /**
     * Handler created in the constructor; clearSelection posts to it, onDestroy sets it to null,
     * and onPause uses it being non-null as the sign that the activity is not yet destroyed.
     */
    public Handler uiHandler2;

    public boolean suppressRefresh; // when set, the next clearSelection call is skipped

    /**
     * Kept as a single instance: scheduleRedraw posts this same object each time.
     */
    public final ViewerUpdateTask refreshRunnable;
    /**
     * Kept as a single instance so that onPause can remove it from uiHandler by reference with
     * removeCallbacks.
     */
    public final ViewerUpdateTask updateRunnable;
    public PopupOverlay overlayHelper;
    public final ViewerCallback defaultCallback;
    /**
     * When true, finish does not reopen a screen from ScrapHolder.intents; openBacknumber sets it
     * before finishing.
     */
    public boolean skipReturnIntent;
    public boolean reloadPending;
    public boolean resetPending;
    /**
     * True while the thumbnail strip is showing (showThumbnailStrip) and false after showControls.
     */
    public boolean sliderVisible;
    public PageDialog pendingTask;

    /**
     * Sets up the fields that must exist before the base class's onCreate runs. new Handler()
     * binds to the looper of the thread running the constructor, which for an activity is the main
     * thread.
     */
    public ImageViewerAct() {
        this.dialogMessage2 = "";
        this.uiHandler2 = new Handler();
        this.suppressRefresh = false;
        // The second argument of ViewerUpdateTask chooses which of its actions it performs; 0 is
        // the redraw posted by scheduleRedraw, 1 is the task that onPause removes.
        this.refreshRunnable = new ViewerUpdateTask(this, 0);
        this.updateRunnable = new ViewerUpdateTask(this, 1);
        this.overlayHelper = null;
        this.defaultCallback = new ViewerCallback(this, 0);
        this.skipReturnIntent = false;
        this.reloadPending = false;
        this.resetPending = false;
        this.sliderVisible = false;
    }

    /**
     * Static, taking the activity as an argument; because it only posts to uiHandler, a caller on
     * any thread can use it, and the message dialog and the ViewerFinishTask (mode 1, carrying
     * goToTop) run on the handler's thread.
     */
    public static void showAuthError(ImageViewerAct act, String reason, boolean goToTop) {
        // The message says the viewing-permission check failed and asks the user to retry where
        // the network is better; the reason goes in parentheses at the end, so reason "timeout"
        // ends the text with "(timeout)".
        String message = "閲覧権限の確認に失敗しました。通信環境の良い場所で再度お試しください。("
                + reason + ")";
        ViewerFinishTask retryTask = new ViewerFinishTask(act, goToTop, 1);
        Handler handler = act.uiHandler;
        // If uiHandler is null nothing is shown and the finish task is dropped without notice.
        if (handler != null) {
            handler.post(new MultiTask(act, message, retryTask, 1));
        }
    }

    /**
     * Same posting pattern as showAuthError but with ViewerFinishTask mode 0 wrapped in a
     * DispatchRunnable of mode 3, and no message text.
     */
    public static void postFinishTask(ImageViewerAct act, boolean goToTop) {
        ViewerFinishTask finishTask = new ViewerFinishTask(act, goToTop, 0);
        Handler handler = act.uiHandler;
        if (handler != null) {
            handler.post(new DispatchRunnable(act, finishTask, 3));
        }
    }

    /**
     * Opens the article-text screen for this issue with request code 1, so a returned page_index
     * and kiji_id reach the request-1 branch of onActivityResult and select that article. The page
     * index sent depends on goToTop, the orientation and whether the current page has articles.
     */
    public static void openArticleText(ImageViewerAct act, boolean goToTop) {
        // Only the go-to-top path is logged; sendAnalytics maps action 7 to code "34".
        if (goToTop) {
            act.sendAnalytics(7);
        }

        Intent intent = new Intent(act, KijiTextAct.class);
        intent.putExtra((String)"media_code", (String)act.contentInfo.mediaCode);
        intent.putExtra((String)"media_name", (String)act.contentInfo.mediaName);
        intent.putExtra((String)"content_name", (String)act.contentInfo.contentName);
        intent.putExtra((String)"content_date", (String)act.contentInfo.displayDate);
        intent.putExtra((String)"content_ver", (String)act.contentInfo.version);

        String copyright = act.contentInfo.copyright;
        if (copyright != null && !copyright.equals("")) {
            intent.putExtra((String)"copyright", (String)act.contentInfo.copyright);
        } else {
            intent.putExtra((String)"copyright", (String)"©Example Media　無断転載、複製を禁止します。");
        }

        // Stays 0 for the last page of a free issue, the only two-page case that assigns no other
        // value.
        int jumpPage = 0;
        // Order of the checks: go-to-top sends index 0, portrait sends currentPage, and in
        // two-page view currentPage is sent only when newsFeed has an article category for that
        // page's pageId.
        if (goToTop) {
            intent.putExtra("page_index", 0);
        } else if (act.lastOrientation == 1) {
            intent.putExtra("page_index", act.currentPage);
        } else {
            String pageId = act.contentInfo.pages.get(act.currentPage).pageId;
            if (ApiRequest.findItem(act.newsFeed, pageId) != null) {
                intent.putExtra("page_index", act.currentPage);
            } else {
                // in spread view, open the facing page of the current one
                int current = act.currentPage;
                // First page of a spread: a free issue sends its last page as the facing page (20
                // pages gives 19), any other issue sends -1.
                if (current == 0) {
                    ContentInfo info = act.contentInfo;
                    if (info.isFree) {
                        jumpPage = info.pages.size() - 1;
                    } else {
                        jumpPage = -1;
                    }
                } else if (current != 1 || !act.contentInfo.hasLinks) {
                    if (current != act.contentInfo.pages.size() - 1) {
                        // Parity picks the facing page. With hasLinks odd pages go back one and
                        // even pages forward one (5 gives 4, 6 gives 7); without hasLinks even
                        // pages go back and odd pages forward (4 gives 3, 5 gives 6).
                        if (act.contentInfo.hasLinks ? current % 2 != 0 : current % 2 == 0) {
                            jumpPage = current - 1;
                        } else {
                            jumpPage = current + 1;
                        }
                    } else if (!act.contentInfo.isFree) {
                        jumpPage = -1;
                    }
                } else {
                    jumpPage = -1;
                }

                intent.putExtra("page_index", jumpPage);
            }
        }
        // Marks the launch as coming from the viewer; read by the article screen.
        intent.putExtra("from_viewer", true);
        act.startActivityForResult(intent, 1);
    }

    @Override
    public final void clearSelection() {
        if (this.suppressRefresh) {
            this.suppressRefresh = false;
            return;
        }

        // A new ViewerUpdateTask of mode 9 is made on each call, and it goes to uiHandler2 rather
        // than to uiHandler.
        this.uiHandler2.post(new ViewerUpdateTask(this, 9));
    }

    @Override
    public final void updateOverlay() {
        OverlayView overlayView = this.tapHandler;
        if (overlayView != null) {
            Thread workerThread = new Thread(new AnimRunnable(overlayView, 2));
            workerThread.start();
        }

        this.scheduleRedraw();
    }

    /**
     * Adds the user's profile to a URL as a query fragment "&a=..&s=..&p=..&b=..&j=.." joined
     * through FileUtils.concat; age, sex, address and job come from ReaderUtils, and the birthday
     * comes from the "user_info" preferences.
     */
    public final String appendUserAttributes(String url) {
        String ageGroup = String.valueOf(ReaderUtils.getAge(getApplicationContext()));
        // Hyphens are removed from the stored birthday, so "1980-04-01" becomes "19800401"; with
        // no birthday stored the b parameter is empty.
        String birthday = getApplicationContext().getSharedPreferences("user_info", 0).getString("birthday", "")
                .replaceAll("-", "");
        String occupation = String.valueOf(ReaderUtils.getJob(getApplicationContext()));
        String prefecture = String.valueOf(ReaderUtils.getAddress(getApplicationContext()));
        return FileUtils.concat(url,
                "&a=" + ageGroup + "&s=" + String.valueOf(ReaderUtils.getSex(getApplicationContext())) + "&p=" + prefecture + "&b=" + birthday + "&j="
                + occupation);
    }

    /**
     * Unlike appendUserAttributes, only changes URLs that contain the REPLACE_ATTR token, and the
     * text put in its place has no leading "&". String.replace changes every occurrence; a URL
     * without the token is returned unchanged.
     */
    public final String replaceUserAttributes(String url) {
        if (url.contains("REPLACE_ATTR")) {
            String ageGroup = String.valueOf(ReaderUtils.getAge(getApplicationContext()));
            String birthday = getApplicationContext().getSharedPreferences("user_info", 0).getString("birthday", "")
                    .replaceAll("-", "");
            String occupation = String.valueOf(ReaderUtils.getJob(getApplicationContext()));
            String prefecture = String.valueOf(ReaderUtils.getAddress(getApplicationContext()));
            url = url.replace("REPLACE_ATTR",
                    "a=" + ageGroup + "&s=" + String.valueOf(ReaderUtils.getSex(getApplicationContext())) + "&p=" + prefecture + "&b=" + birthday + "&j="
                    + occupation);
        }
        return url;
    }

    /**
     * Returns the control bar to seek-bar mode: title and seek bar visible, page-number panel
     * gone, thumbnail strip slid out.
     */
    public final void showControls() {
        this.sliderVisible = false;
        this.controlLayout.setVisibility(View.VISIBLE);

        this.pageTitleText.setVisibility(View.VISIBLE);
        this.pageSeekBar.setVisibility(View.VISIBLE);

        this.indexLayout.setVisibility(View.GONE);

        this.hideThumbnailStrip();
    }

    /**
     * Switches the control bar to strip mode: selects the current page in the strip, slides the
     * strip in, and hides the title and seek bar that showControls brings back.
     */
    public final void showThumbnailStrip() {
        this.sliderVisible = true;
        this.pageListView.selectPage(this.currentPage, true);

        Animation slideInUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.strip_slide_in);
        // Looks the strip up through the activity; hideThumbnailStrip and loadSettings look up the
        // same id through toolBar.
        HorizontalScrollView pageList = (HorizontalScrollView) this.findViewById(2131296637);
        // Any running strip animation is cleared so the slide-in starts from a known state.
        pageList.clearAnimation();
        pageList.startAnimation(slideInUp);
        pageList.setVisibility(View.VISIBLE);

        this.controlLayout.setVisibility(View.VISIBLE);
        this.indexLayout.setVisibility(View.GONE);
        this.pageTitleText.setVisibility(View.GONE);
        this.pageSeekBar.setVisibility(View.GONE);
    }

    /**
     * Copies the default shared preferences into the inherited viewer flags. Runs on every
     * onResume and again when the settings screen returns (request code 0), so changes made there
     * take effect at once.
     */
    public final void loadPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Before draw_mode is ever stored, its default depends on the screen: a diagonal above 6.5
        // turns bitmap filtering on.
        boolean drawMode = prefs.getBoolean("draw_mode", CommonUtils.getScreenDiagonal(this) > 6.5f);
        if (drawMode) {
            this.bitmapPaint.setFilterBitmap(true);
        }
        // Stores true for draw_mode after reading it, so a later call reads the stored value
        // rather than the screen-size default.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("draw_mode", true);
        editor.commit();

        // The speed is kept as a string preference and parsed; a value that is not an integer
        // makes Integer.valueOf throw NumberFormatException.
        this.flingDivisor = Integer.valueOf(prefs.getString("zoom_scroll_speed", "200"));

        boolean keepZoom = prefs.getBoolean("keep_zoom", true);
        if (keepZoom) {
            this.keepScreenOn = true;
        } else {
            this.keepScreenOn = false;
        }

        // Only the exact string "0" sets showControls; any other stored value clears it.
        if (prefs.getString("tap_zoom_pivot", "0").equals("0")) {
            this.showControls = true;
        } else {
            this.showControls = false;
        }

        // hasPageOverlay set here decides, in menu case 21, whether the zoom-back animation also
        // pans toward the screen centre.
        if (prefs.getString("tap_zoom_scroll", "0").equals("0")) {
            this.hasPageOverlay = true;
        } else {
            this.hasPageOverlay = false;
        }

        // A stored value of "0" keeps the previous initialScale; any other value must parse as a
        // float.
        if (!prefs.getString("tap_zoom_scale", "0").equals("0")) {
            this.initialScale = Float.valueOf(prefs.getString("tap_zoom_scale", "0"));
        }

        // Every branch leaves pagerEnabled false, whatever curl_paging holds.
        boolean curlPaging = prefs.getBoolean("curl_paging", true);
        if (curlPaging) {
            prefs.edit().putBoolean("curl_paging", false);
            this.pagerEnabled = false;
        } else {
            this.pagerEnabled = false;
        }

        this.pagerEnabled = false;

        boolean pagingAnimation = prefs.getBoolean("paging_animation", true);
        if (pagingAnimation) {
            this.isTapEnabled = true;
        } else {
            this.isTapEnabled = false;
        }

        // isClickable set here chooses, in menu case 21, between stepping the zoom back in small
        // increments and jumping straight to the fitted scale.
        boolean zoomAnimation = prefs.getBoolean("tap_zoom_animation", true);
        if (zoomAnimation) {
            this.isClickable = true;
        } else {
            this.isClickable = false;
        }

    }

    /**
     * Posts the one shared refreshRunnable; calling this several times queues the same object
     * several times.
     */
    public final void scheduleRedraw() {
        this.uiHandler.post(this.refreshRunnable);
    }

    /**
     * The strip is animated out only if it is visible, and it is set INVISIBLE rather than GONE,
     * so it keeps its layout space; loadSettings tests this visibility.
     */
    public final void hideThumbnailStrip() {
        Animation slideOutDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.strip_slide_out);
        HorizontalScrollView pageList = (HorizontalScrollView) this.toolBar.findViewById(2131296637);
        pageList.clearAnimation();

        if (pageList.getVisibility() == View.VISIBLE) {
            pageList.startAnimation(slideOutDown);
            pageList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds pageNumberLabel and pageTitle for a page index. In portrait (height at least width)
     * it describes a single page; otherwise computePageIndexes gives the two pages of the spread,
     * with -1 marking an empty side.
     */
    public final void updatePageLabels(int index) {
        // Both fields are cleared first because every branch below appends to them.
        this.pageNumberLabel = "";
        this.pageTitle = "";

        if (this.viewHeight >= this.viewWidth) {
            // For index 4 of a 24-page issue this produces the number 5 and, on the next line, the
            // total 24 followed by pageSuffix.
            this.pageNumberLabel = FileUtils.concat(new StringBuilder().append(this.pageNumberLabel).append(String.valueOf(index + 1)), this.pageSuffix, "/");
            this.pageNumberLabel = this.pageNumberLabel + String.valueOf(this.contentInfo.pages.size()) + this.pageSuffix;
            this.pageTitle = this.pageTitle + this.contentInfo.pages.get(index).title;
            return;
        }

        int[] pages = this.computePageIndexes();

        // Left side empty: only the right page is shown, as "n/total" with no pageSuffix; pages
        // [-1, 0] of 24 give "1/24" and page 0's title.
        if (pages[0] == -1) {
            this.pageNumberLabel = this.pageNumberLabel + String.valueOf(pages[1] + 1) + "/";
            this.pageNumberLabel = this.pageNumberLabel + String.valueOf(this.contentInfo.pages.size());
            this.pageTitle = this.pageTitle + this.contentInfo.pages.get(pages[1]).title;
            return;
        }

        // Right side empty: the same single-page form built from the left index.
        if (pages[1] == -1) {
            this.pageNumberLabel = this.pageNumberLabel + String.valueOf(pages[0] + 1) + "/";
            this.pageNumberLabel = this.pageNumberLabel + String.valueOf(this.contentInfo.pages.size());
            this.pageTitle = this.pageTitle + this.contentInfo.pages.get(pages[0]).title;
            return;
        }

        // Both sides present: the numbers are joined by a comma, so pages [6, 7] give "7,8", and
        // the titles are joined the same way.
        this.pageNumberLabel = FileUtils.concat(new StringBuilder().append(this.pageNumberLabel).append(String.valueOf(pages[0] + 1)).append(",")
                .append(String.valueOf(pages[1] + 1)), this.pageSuffix, "/");
        this.pageNumberLabel = this.pageNumberLabel + String.valueOf(this.contentInfo.pages.size()) + this.pageSuffix;
        this.pageTitle = this.pageTitle + this.contentInfo.pages.get(pages[0]).title + "," + this.contentInfo.pages.get(pages[1]).title;
    }

    @Override
    public final void finish() {
        super.finish();
        if (!this.skipReturnIntent) {
            // reopen the most recently stacked screen
            Intent intent;
            if (ScrapHolder.intents.isEmpty()) {
                intent = null;
            } else {
                ArrayList intents = ScrapHolder.intents;
                // Takes the last entry, so screens come back in reverse order of stacking, and
                // removes it before starting it so it is reopened once.
                intent = (Intent) intents.get(intents.size() - 1);
                ScrapHolder.intents.remove(intent);
            }
            if (intent != null) {
                // Request code 0 means a viewer started here sends its result back to this
                // activity's request-0 branch.
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Downloads the document at settings.agreeTextUrl on a new thread into the "tmp/" folder of
     * app storage; ViewerCallback mode 6 gets the result.
     */
    public final void downloadCurrentFile() {
        String fileUrl = this.appComponent.settings.agreeTextUrl;
        // The file name is the text after the last "/", so "a/b/terms.pdf" gives "terms.pdf"; a
        // URL with no "/" gives lastIndexOf -1, the substring starts at 0, and the whole URL is
        // used.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());

        Context context = this.getApplicationContext();
        String destPath = CommonUtils.getStoragePath(this.getApplicationContext(), false) + "tmp/" + fileName;

        ViewerCallback doneCallback = new ViewerCallback(this, 6);
        Thread workerThread = new Thread(new ViewerTask(context, fileUrl, destPath, doneCallback));
        workerThread.start();
    }

    /**
     * Opens the back-number list for this issue's media. A media code missing from mediaList ends
     * the call with only the UI update; paid media is handed to ScrapHelper, whose callback
     * continues the flow.
     */
    public final void openBacknumber() {

        this.postProgress(this.getResources().getString(2131624050));
        ContentItem paidItem = this.appComponent.mediaList.findItem(this.contentInfo.mediaCode);
        if (paidItem == null) {
            this.postUiUpdate();
            return;
        }

        if (paidItem.paid) {
            // The background run gets ViewerCallback mode 1 and false for the flag that
            // openWebSearch and openNewsSearch pass as true.
            ScrapHelper.runInBackground(this.getApplicationContext(), this, this.uiHandler, paidItem.mediaCode, this.appComponent, false, new ViewerCallback(this, 1));
            return;
        }

        this.postUiUpdate();
        // sendAnalytics maps action 5 to code "11".
        this.sendAnalytics(5);
        Intent intent = new Intent(this.getApplicationContext(), BacknumberAct.class);
        intent.putExtra("media_code", this.contentInfo.mediaCode);
        this.startActivity(intent);
        // Stacks an intent that reopens this viewer at the current page once the back-number
        // screen is left.
        this.relaunchViewer();
        // Must be set before finish: otherwise finish would pop the intent just stacked and reopen
        // this viewer at once.
        this.skipReturnIntent = true;
        this.finish();
    }

    /**
     * Opens the help page; media in the group named "third" get help_type "4", all others "2".
     */
    public final void openHelp() {
        this.logAction(8);

        Intent intent = new Intent(this, WebviewHelpAct.class);
        String groupName = "";

        // The inner break ends the inner loop at the first match and the outer check stops at the
        // first group that gave a name; an unknown media code leaves groupName empty and gets
        // help_type "2".
        for (int i = 0; i < this.appComponent.mediaList.mediaGroups.size(); i++) {
            for (int j = 0; j < ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.size(); j++) {
                if (((ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.get(j)).mediaCode.equals(this.contentInfo.mediaCode)) {
                    groupName = ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).groupName;
                    break;
                }
            }
            if (!groupName.equals("")) break;
        }
        if (groupName.equals("third")) {
            intent.putExtra((String)"help_type", (String)"4");
        } else {
            intent.putExtra((String)"help_type", (String)"2");
        }
        this.startActivity(intent);
    }

    /**
     * An auth status of 3 shows an error dialog that the user is not logged in; any other status
     * posts the logout callback (ViewerCallback mode 2) through a DispatchRunnable of mode 2.
     */
    public final void logout() {
        int isLogin = LoggingUtils.getAuthStatus(this.getApplicationContext(), this.appComponent.mediaList.serverTime);
        if (isLogin == 3) {
            this.showErrorDialog("ログアウトエラー", "ログインしていませせん。", null);
            return;
        }

        ViewerCallback callback = new ViewerCallback(this, 2);
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new DispatchRunnable(this, callback, 2));
        }
    }

    /**
     * Opens the web article-database search, with the same paid-media gate as openBacknumber
     * (callback mode 5, flag true). The screen is started with request code 2, so a returned
     * article goes through that branch of onActivityResult.
     */
    public final void openWebSearch() {

        this.postProgress(this.getResources().getString(2131624050));
        ContentItem paidItem = this.appComponent.mediaList.findItem(this.contentInfo.mediaCode);
        if (paidItem == null) {
            this.postUiUpdate();
            return;
        }

        if (paidItem.paid) {
            ScrapHelper.runInBackground(this.getApplicationContext(), this,  this.uiHandler, paidItem.mediaCode, this.appComponent,  true, new ViewerCallback(this, 5));
            return;
        }

        this.postUiUpdate();

        this.logAction(10);

        Intent intent = new Intent(this, WebSearchAct.class);
        intent.putExtra((String)"url", (String)this.appComponent.settings.searchDbUrl);
        intent.putExtra((String)"user_agent", (String)this.appComponent.settings.userAgentPlus);
        this.startActivityForResult(intent, 2);
    }

    /**
     * Opens the saved-news screen for this issue without the paid-media gate; request code 2
     * routes any selected article back through onActivityResult.
     */
    public final void openMyNews() {

        Intent intent = new Intent(this, MyNewsAct.class);
        intent.putExtra((String)"media_code", (String)this.contentInfo.mediaCode);
        intent.putExtra((String)"publish_date", (String)this.contentInfo.displayDate);
        intent.putExtra((String)"version", (String)this.contentInfo.version);
        this.startActivityForResult(intent, 2);

    }

    @Override
    public final int getPageMode(String mediaCode) {
        ContentItem item = null;

        // The break leaves only the inner loop, so if the code appears in several groups the match
        // from the last one is kept.
        for (int i = 0; i < this.appComponent.mediaList.mediaGroups.size(); i++) {
            for (int j = 0; j < ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.size(); j++) {
                if (((ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.get(j)).mediaCode.equals(mediaCode)) {
                    item = (ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.get(j);
                    break;
                }
            }
        }

        if (item == null) {
            // The SUB list is searched only when mediaList has no match, and it must be present in
            // subMediaLists for that search to run.
            for (int i = 0; i < ((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.size(); i++) {
                for (int j = 0; j < ((MediaGroup)((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.get(i)).items.size(); j++) {
                    if (((ContentItem)((MediaGroup)((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.get(i)).items.get(j)).mediaCode.equals(mediaCode)) {
                        item = (ContentItem)((MediaGroup)((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.get(i)).items.get(j);
                        break;
                    }
                }
            }
        }

        if (item != null) {
            if (item.paid) {
                long now = this.appComponent.mediaList.serverTime;
                int isLogin = LoggingUtils.getAuthStatus(this.getApplicationContext(), now);
                if (isLogin != 1) {
                    return 2;
                }
                int status = ScrapHelper.getPurchaseStatus(this.getApplicationContext(), mediaCode);
                boolean expired = ScrapHelper.isPurchaseExpired(this.getApplicationContext(), now, mediaCode);
                if (status != 10 || expired) {
                    return 2;
                }
            }
            return 1;
        }
        return 2;
    }

    /**
     * Frees this issue's decoded pages before opening the clip list: each page's decoded and
     * loaded flags are cleared, and new empty buffers replace pageCache (sixteen slots per page)
     * and pageImages.
     */
    public final void openScrapList() {

        this.logAction(6);
        this.scheduleRedraw();

        for (int i = 0; i <= this.contentInfo.pages.size() - 1; i++) {
            this.pageDecoded[i] = false;
            this.pageLoaded[i] = false;
        }

        this.pageCache = new byte[this.contentInfo.pages.size()][16][];
        this.pageImages = new byte[this.contentInfo.pages.size()][];

        // Clearing the shared image cache and then calling System.gc asks for the memory to be
        // reclaimed; System.gc is only a request.
        ImageCache.clearCache();
        System.gc();

        Intent intent = new Intent(this.getApplicationContext(), ScrapListAct.class);
        // The clip screen gets the content location (host) and local path (target) of this issue.
        intent.putExtra("url", (String)this.contentInfo.host);
        intent.putExtra("filePath", (String)this.contentInfo.target);
        this.startActivity(intent);
    }

    /**
     * Opens article search for this issue, with the same paid-media gate as openBacknumber
     * (callback mode 4, flag true), and request code 2 for the selected article.
     */
    public final void openNewsSearch() {

        this.postProgress(this.getResources().getString(2131624050));
        ContentItem paidItem = this.appComponent.mediaList.findItem(this.contentInfo.mediaCode);
        if (paidItem == null) {
            this.postUiUpdate();
            return;
        }

        if (paidItem.paid) {
            ScrapHelper.runInBackground(this.getApplicationContext(), this, this.uiHandler, paidItem.mediaCode, this.appComponent,  true, new ViewerCallback(this, 4));
            return;
        }

        this.postUiUpdate();

        this.logAction(10);

        Intent intent = new Intent(this, NewsSearchAct.class);
        intent.putExtra((String)"media_code", (String)this.contentInfo.mediaCode);
        intent.putExtra((String)"publish_date", (String)this.contentInfo.displayDate);
        intent.putExtra((String)"version", (String)this.contentInfo.version);
        this.startActivityForResult(intent, 2);
    }

    @Override
    public final void loadSettings() {
        this.updatePageLabels(this.currentPage);

        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new ViewerUpdateTask(this, 2));
        }

        // With binding "1" the seek bar runs backwards: max 23 and page 3 give progress 20;
        // onProgressChanged and onStopTrackingTouch undo this.
        if (this.contentInfo.binding.equals("1")) {
            ProgressBar bar = this.pageSeekBar;
            bar.setProgress(bar.getMax() - this.currentPage);
        } else {
            this.pageSeekBar.setProgress(this.currentPage);
        }

        HorizontalScrollView pageList = (HorizontalScrollView) this.toolBar.findViewById(2131296637);
        // The second argument of selectPage is true while the strip is hidden and false while it
        // is visible.
        if (pageList.getVisibility() != View.VISIBLE) {
            this.pageListView.selectPage(this.currentPage, true);
            return;
        }
        this.pageListView.selectPage(this.currentPage, false);
    }

    /**
     * Stacks an intent that reopens this issue at the current page with the same launch flags and
     * status-bar height; a later finish of a viewer pops and starts it.
     */
    public final void relaunchViewer() {
        Intent intent = new Intent(
            this.getApplicationContext(),
            ImageViewerAct.class);

        intent.putExtra(
            "contentJsonUrl",
            (String)this.contentInfo.host);
        intent.putExtra(
            "contentJsonFilePath",
            (String)this.contentInfo.target);
        intent.putExtra(
            "isSingleMedia",
            this.isSingleMedia);
        intent.putExtra("isFreeMedia", this.isFreeMedia);
        intent.putExtra("index", this.currentPage);
        intent.putExtra("statusBarHeight", this.statusBarHeight);
        ScrapHolder.intents.add(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // The labelled block lets the launch path and the two early error paths skip the final
        // error dialog below while still reaching the RESULT_OK check.
        handled:
        {
            if (requestCode == 0) {
                this.loadPreferences();

            } else if (requestCode == 1) {

                if (returnIntent != null) {

                    // getInt gives 0 when page_index is missing; an empty or missing kiji_id
                    // selects nothing.
                    int returnPage = returnIntent.getExtras().getInt("page_index");
                    String kijiId = returnIntent.getExtras().getString("kiji_id");

                    if (kijiId != null && !kijiId.equals("")) {
                        this.selectBookItem(returnPage, kijiId);
                    }
                }
            } else if (requestCode == 2 && returnIntent != null) {

                // The returned intent must carry media_code and publish_date, because both are
                // compared with equals.
                String mediaCode = returnIntent.getExtras().getString("media_code");
                String publishDate = returnIntent.getExtras().getString("publish_date");
                int returnPage = returnIntent.getExtras().getInt("page_index");
                String kijiId = returnIntent.getExtras().getString("kiji_id");

                // Same media and same display date: the article is selected in the open issue with
                // no reload.
                if (mediaCode.equals(this.contentInfo.mediaCode) && publishDate.equals(this.contentInfo.displayDate)) {

                    if (kijiId != null && !kijiId.equals("")) {
                        this.selectBookItem(returnPage, kijiId);
                    }
                } else if (kijiId != null && !kijiId.equals("")) {
                    this.postProgress(this.getResources().getString(2131624050));

                    MediaWithHeadlinesResponse mediaData = this.appComponent.mediaList;
                    // Only mediaList groups are searched for the media code; a code that is not
                    // there ends at the error dialog after the loops.
                    for (int i = 0; i < mediaData.mediaGroups.size(); i++) {
                        for (int j = 0; j < ((MediaGroupInfo)mediaData.mediaGroups.get(i)).items.size(); j++) {
                            if (mediaCode.equals(((ContentItem)((MediaGroupInfo)mediaData.mediaGroups.get(i)).items.get(j)).mediaCode)) {
                                // The issue is opened only if a cached file with the same publish
                                // date exists. That file's content JSON URL is handed to the
                                // launch task, which opens it as contentJsonUrl.
                                ContentFile[] cachedFiles = ContentCache.findByMedia(this.getApplicationContext(), mediaCode);
                                ContentFile matchedFile = null;
                                for (int k = 0; k < cachedFiles.length; k++) {
                                    if (cachedFiles[k].publishDate.equals(publishDate)) {
                                        matchedFile = cachedFiles[k];
                                        break;
                                    }
                                }

                                if (matchedFile == null) {
                                    this.postUiUpdate();
                                    this.showErrorDialog("エラー", "表示するコンテンツがありません。", null);
                                    break handled;
                                }

                                String fileVersion = matchedFile.contentsJsonUrl;
                                ContentItem item = null;

                                for (int m = 0; m < this.appComponent.mediaList.mediaGroups.size(); m++) {
                                    for (int n = 0; n < ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(m)).items.size(); n++) {
                                        if (((ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(m)).items.get(n)).mediaCode.equals(mediaCode)) {
                                            item = (ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(m)).items.get(n);
                                            break;
                                        }
                                    }
                                }

                                if (item == null) {
                                    for (int m = 0; m < ((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.size(); m++) {
                                        for (int n = 0; n < ((MediaGroup)((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.get(m)).items.size(); n++) {
                                            if (((ContentItem)((MediaGroup)((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.get(m)).items.get(n)).mediaCode.equals(mediaCode)) {
                                                item = (ContentItem)((MediaGroup)((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).mediaGroups.get(m)).items.get(n);
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (item == null) {
                                    this.postUiUpdate();
                                    this.showErrorDialog("エラー", "表示するコンテンツがありません。", null);
                                    break handled;
                                }

                                // The launch runs on a new thread with the cached file's JSON URL,
                                // the page and the article id; the progress shown above is left
                                // for that task.
                                Thread thread = new Thread(new ViewerLaunchTask(this, item, mediaCode, publishDate, returnPage, kijiId, fileVersion));
                                thread.start();
                                break handled;
                            }
                        }
                    }

                    // Reached when no mediaList item has the returned media code.
                    this.postUiUpdate();
                    this.showErrorDialog("エラー", "表示するコンテンツがありません。", null);
                }
            }
        }

        // -1 is RESULT_OK: this viewer passes it on and finishes, so a chain of viewers started
        // for result close one after another, as with the home menu item.
        if (resultCode == -1) {
            setResult(-1);
            this.finish();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == this.lastOrientation) return;

        if (this.mainDialog != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Integer division runs before the multiply, so a 1000-pixel display gives 50 * 17
                // = 850 pixels of dialog width.
                int modalWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 20 * 17;
                // Columns are the dialog width over the cell width plus 10, capped at 5: 1088
                // pixels with 200-pixel cells gives 5, and 680 pixels gives 3.
                int cols = (int)Math.floor(modalWidth / (this.gridItemWidth + 10));
                cols = Math.min(cols, 5);
                this.pageGrid.setNumColumns(cols);
            }
            else {
                this.pageGrid.setNumColumns(3);
            }

            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth() / 20 * 17, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.pageGrid.setLayoutParams(layoutParams5);
            this.pageAdapter.notifyDataSetChanged();
        }

        // Recorded after the re-layout so the next change is compared with this orientation.
        this.lastOrientation = newConfig.orientation;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.timer = new Timer();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(int id) {

        Dialog superDialog = super.onCreateDialog(id);
        if (superDialog != null) {
            return superDialog;
        }

        this.setTheme(2131689638);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {

            // Page-grid dialog: icons are refreshed first so each thumbnail shows its download
            // state, and the menu drawer is closed before the dialog opens.
            case 100: {
                this.updateThumbnailIcons();
                this.refreshToolBar();

                LinearLayout outerLayout = (LinearLayout) LayoutInflater.from(this).inflate(2131492980, (ViewGroup)findViewById(2131296523));
                GridView grid = this.pageGrid = (GridView)outerLayout.findViewById(2131296430);
                // Dialog width is 17/20 of the display width, the same value
                // onConfigurationChanged uses.
                int modalWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 20 * 17;
                grid.setLayoutParams(new LinearLayout.LayoutParams(modalWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

                this.pageAdapter = new MultiTypeListAdapter(this, this, 2131492979, this.pageItems);
                this.pageGrid.setAdapter(this.pageAdapter);

                Configuration configuration = getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.pageGrid.setNumColumns(Math.min((int)Math.floor(this.getWindowManager().getDefaultDisplay().getWidth() / 20 * 17
                            / (this.gridItemWidth + 10)), 5));
                } else {
                    this.pageGrid.setNumColumns(3);
                }

                // Stored so that onConfigurationChanged can compare later rotations against the
                // orientation the grid was built for.
                this.lastOrientation = configuration.orientation;

                this.pageGrid.setOnItemClickListener(new ItemClickHandler(1, this));

                AlertDialog.Builder gridDialogBuilder = new AlertDialog.Builder(this);
                gridDialogBuilder.setView(outerLayout);

                TextView modalTitle = new TextView(this);
                modalTitle.setText(this.contentInfo.mediaName + " " + this.contentInfo.contentName);
                modalTitle.setPadding(10, 10, 10, 10);
                modalTitle.setGravity(Gravity.CENTER);
                modalTitle.setTextColor(Color.WHITE);
                // Title text size is 20 on screens whose diagonal exceeds 7 and 10 on others.
                if (CommonUtils.getScreenDiagonal(this.getApplicationContext()) > 7.0f) {
                    modalTitle.setTextSize(20.0f);
                } else {
                    modalTitle.setTextSize(10.0f);
                }

                gridDialogBuilder.setCustomTitle(modalTitle);
                // Kept in mainDialog so that rotations can re-lay out the grid.
                return this.mainDialog = gridDialogBuilder.create();
            }

            // Back-number list dialog: the media's content list is fetched with ImageDownloader
            // and each content is marked with its local cache state before the expandable list is
            // built.
            case 101: {
                getApplicationContext();
                String mediaCode = this.contentInfo.mediaCode;
                AppComponent appComponent = this.appComponent;
                ImageDownloader downloader = new ImageDownloader(mediaCode, appComponent);

                // The result is read right after this call and decides whether a dialog is made at
                // all.
                downloader.download(this.getApplicationContext());

                Context context = this.getApplicationContext();
                ContentListResponse result = downloader.result;

                // A null result gets an empty count table, and the check below then returns no
                // dialog.
                if (result == null) {
                    downloader.counts = new int[0][0];
                } else {
                    // Cached files are looked up by the media code of the first content in the
                    // first group, so a non-null result needs that content to exist.
                    ContentFile[] cachedFiles = ContentCache.findByMedia(context, ((ContentItem)((ContentGroup)result.contentGroups.get(0)).contents.get(0)).mediaCode);
                    int fileCount = cachedFiles.length;

                    int groupTotal = downloader.result.contentGroups.size();
                    downloader.counts = new int[groupTotal][];

                    // counts[i][j] is 2 when a cached file has the content's date and fileComp 1,
                    // 1 when a file has that date with any other fileComp, and 0 when none does; a
                    // later matching file overwrites an earlier mark.
                    for (int i = 0; i < groupTotal; i++) {
                        downloader.counts[i] = new int[((ContentGroup)downloader.result.contentGroups.get(i)).contents.size()];

                        for (int j = 0; j < ((ContentGroup)downloader.result.contentGroups.get(i)).contents.size(); j++) {
                            for (int k = 0; k < cachedFiles.length; k++) {
                                ContentFile cachedFile = cachedFiles[k];

                                if (((ContentItem)((ContentGroup)downloader.result.contentGroups.get(i)).contents.get(j)).contentDate.equals(cachedFile.publishDate)) {
                                    if (cachedFile.fileComp == 1) {
                                        downloader.counts[i][j] = 2;
                                    } else {
                                        downloader.counts[i][j] = 1;
                                    }
                                }
                            }
                        }
                    }
                }

                String selectedCode = this.contentInfo.mediaCode;
                this.getWindowManager();

                downloader.inflater = LayoutInflater.from(this);
                ContentListResponse loaded = downloader.result;
                // with no list to show there is no dialog
                if (loaded == null || loaded.contentGroups.isEmpty() || ((ContentGroup)downloader.result.contentGroups.get(0)).contents.isEmpty()) {
                    return null;
                }

                View header = downloader.inflater.inflate(2131492896, null);

                downloader.listView = (ExpandableListView)downloader.inflater.inflate(2131492909, null);
                downloader.listView.addHeaderView(header);
                downloader.listView.setGroupIndicator(this.getResources().getDrawable(2131230834));
                downloader.listView.setDivider(this.getResources().getDrawable(2131230839));
                downloader.listView.setChildDivider(this.getResources().getDrawable(2131230814));

                // One map per group with its TITLE, and per group a list of child maps holding
                // names, codes, date, JSON URI and the positions i and j as strings.
                ArrayList<HashMap<String, String>> groupRows = new ArrayList<>();
                ArrayList<ArrayList<HashMap<String, String>>> contentRows = new ArrayList<>();

                for (int i = 0; i < downloader.result.contentGroups.size(); i++) {
                    HashMap<String, String> group = new HashMap<String, String>();
                    group.put("TITLE", ((ContentGroup)downloader.result.contentGroups.get(i)).groupName);
                    groupRows.add(group);
                    ArrayList<HashMap<String, String>> childRows = new ArrayList<HashMap<String, String>>();

                    for (int j = 0; j < ((ContentGroup)downloader.result.contentGroups.get(i)).contents.size(); j++) {
                        HashMap<String, String> child = new HashMap<String, String>();
                        child.put("title", ((ContentItem)((ContentGroup)downloader.result.contentGroups.get(i)).contents.get(j)).contentName);
                        child.put("mediaCode", ((ContentItem)((ContentGroup)downloader.result.contentGroups.get(i)).contents.get(j)).mediaCode);
                        child.put("contentsID", ((ContentItem)((ContentGroup)downloader.result.contentGroups.get(i)).contents.get(j)).contentId);
                        child.put("publishDate", ((ContentItem)((ContentGroup)downloader.result.contentGroups.get(i)).contents.get(j)).contentDate);
                        ContentItem entry = (ContentItem)((ContentGroup)downloader.result.contentGroups.get(i)).contents.get(j);
                        // The request's tablet flag picks contentJsonUrl; otherwise
                        // sdContentJsonUrl is used.
                        child.put("contentsInfoUri", downloader.request.tablet ? entry.contentJsonUrl : entry.sdContentJsonUrl);
                        child.put("groupCount", String.valueOf(i));
                        child.put("contentsCount", String.valueOf(j));
                        childRows.add(child);
                    }

                    contentRows.add(childRows);
                }

                String[] groupNames = {"TITLE"};
                int[] groupIds = {android.R.id.text1};
                String[] contentNames = {"", "title", "mediaCode", "contentsID", "publishDate", "groupCount", "contentsCount"};
                int[] contentIds = {android.R.id.text1, android.R.id.text2};

                ExpandableAdapter expandableAdapter = new ExpandableAdapter(downloader, this, groupRows, groupNames, groupIds, contentRows, contentNames, contentIds);

                downloader.listView.setAdapter(expandableAdapter);
                downloader.listView.setOnChildClickListener(new ChildClickListener());

                // This dialog is not stored in a field, unlike mainDialog and confirmDialog.
                return new AlertDialog.Builder(this).setView(downloader.listView).create();
            }

            // Confirmation alert with the shared dialogTitle and dialogMessage, both buttons
            // handled by DialogDismissListener (1 and 2), and not cancelable, so a button must be
            // pressed.
            case 110: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertBuilder.setTitle(this.dialogTitle);
                alertBuilder.setMessage(this.dialogMessage);
                alertBuilder.setPositiveButton(this.getResources().getString(2131624020), new DialogDismissListener(1, this));
                alertBuilder.setNegativeButton(this.getResources().getString(2131624002), new DialogDismissListener(2, this));
                this.confirmDialog = alertBuilder.create();
                this.confirmDialog.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                break;
            }

            // Same alert with only the negative button (DialogDismissListener 0).
            case 111: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertBuilder.setTitle(this.dialogTitle);
                alertBuilder.setMessage(this.dialogMessage);
                alertBuilder.setNegativeButton(this.getResources().getString(2131624002), new DialogDismissListener(0, this));
                this.confirmDialog = alertBuilder.create();
                this.confirmDialog.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                break;
            }

            // Two-button dialog with dialogMessage2 and an empty title; ViewerDialogListener modes
            // 7 and 8 handle the buttons.
            case 113: {
                builder.setTitle("");
                builder.setMessage(this.dialogMessage2);
                builder.setCancelable(false);
                builder.setPositiveButton(this.getResources().getString(2131624179), new ViewerDialogListener(this, 7));
                builder.setNegativeButton(this.getResources().getString(2131624049), new ViewerDialogListener(this, 8));
                this.confirmDialog = builder.create();
                this.confirmDialog.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                break;
            }

            // Two-button dialog whose message comes from a string resource; ViewerDialogListener
            // modes 3 and 4.
            case 114: {
                AlertDialog.Builder dlgBuilder5 = new AlertDialog.Builder(this);
                dlgBuilder5.setMessage(this.getResources().getString(2131623997));
                dlgBuilder5.setPositiveButton(this.getResources().getString(2131624026), new ViewerDialogListener(this, 3));
                dlgBuilder5.setNegativeButton(this.getResources().getString(2131624049), new ViewerDialogListener(this, 4));
                this.confirmDialog = dlgBuilder5.create();
                this.confirmDialog.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                break;
            }

            // Asks whether to show the newest paper data; ViewerDialogListener mode 5 handles
            // "show" and mode 6 "cancel".
            case 115: {
                AlertDialog.Builder dlgBuilderMediaDl = new AlertDialog.Builder(this);
                dlgBuilderMediaDl.setMessage("最新紙面データを表示しますか？");
                dlgBuilderMediaDl.setPositiveButton("表示する", new ViewerDialogListener(this, 5));
                dlgBuilderMediaDl.setNegativeButton("キャンセル", new ViewerDialogListener(this, 6));
                this.confirmDialog = dlgBuilderMediaDl.create();
                this.confirmDialog.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                break;
            }

            // Single-button alert like 111, but handled by DialogDismissListener 3.
            case 116: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertBuilder.setTitle(this.dialogTitle);
                alertBuilder.setMessage(this.dialogMessage);
                alertBuilder.setNegativeButton(this.getResources().getString(2131624002), new DialogDismissListener(3, this));
                this.confirmDialog = alertBuilder.create();
                this.confirmDialog.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                break;
            }

            // Single positive button handled by ViewerDialogListener mode 0.
            case 120: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertBuilder.setTitle(this.dialogTitle);
                alertBuilder.setMessage(this.dialogMessage);
                alertBuilder.setPositiveButton(this.getResources().getString(2131624002), new ViewerDialogListener(this, 0));
                alertBuilder.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                this.confirmDialog = alertBuilder.create();
                break;
            }

            // Error alert whose retry button (listener mode 1) is added only while the network is
            // connected; the other button (mode 2) is always there.
            case 130: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertBuilder.setTitle(this.dialogTitle);
                alertBuilder.setMessage(this.dialogMessage);
                if (HttpUtils.isNetworkConnected(this.getApplicationContext())) {
                    alertBuilder.setPositiveButton(this.getResources().getString(2131624020), new ViewerDialogListener(this, 1));
                }
                alertBuilder.setNegativeButton(this.getResources().getString(2131624018), new ViewerDialogListener(this, 2));
                alertBuilder.setCancelable(false);
                this.setTheme(android.R.style.Theme_Dialog);
                this.confirmDialog = alertBuilder.create();
                break;
            }

            default:
                break;
        }

        // Alert cases and the default case all return this field.
        return this.confirmDialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 26, 0, "ホーム").setIcon(2131230858);
        menu.add(0, 2, 0, "紙面一覧").setIcon(2131230866);
        menu.add(0, 27, 0, "ページナビ").setIcon(2131230861);

        // The loop stops at the first newsFeed category with at least one entry; a null newsFeed
        // counts as no articles.
        boolean hasNewsContent = false;
        if (this.newsFeed != null) {
            for (int i = 0; i < this.newsFeed.pages.size(); i++) {
                if (((Category)this.newsFeed.pages.get(i)).entries.size() > 0) {
                    hasNewsContent = true;
                }
                if (hasNewsContent) break;
            }
        }

        // With articles the list, search and favourites items are added; without them only media
        // code "MME" gets the article-database search item (34).
        if (hasNewsContent) {
            menu.add(0, 23, 0, "記事一覧").setIcon(2131230859);
            menu.add(0, 24, 0, "検索").setIcon(android.R.drawable.ic_menu_search);
            menu.add(0, 25, 0, "お気に入り").setIcon(android.R.drawable.ic_menu_agenda);
        } else if (this.contentInfo.mediaCode.equals("MME")) {
            menu.add(0, 34, 0, "記事DB検索").setIcon(android.R.drawable.ic_menu_search);
        }

        // Without articles the toolbar's index frame is hidden with INVISIBLE, matching
        // setupIndexPanel.
        if (!hasNewsContent) {
            ((FrameLayout)this.toolBar.findViewById(2131296836)).setVisibility(View.INVISIBLE);
        }

        ContentItem item = this.appComponent.mediaList.findItem(this.contentInfo.mediaCode);

        // Looks in mediaList first and falls back to the SUB list; the media code must be in one
        // of them for backNumber to be read.
        if ((item == null ? ((MediaListResponse)this.appComponent.subMediaLists.get("SUB")).findItem(this.contentInfo.mediaCode) : item).backNumber) {
            menu.add(0, 7, 0, 2131624220).setIcon(android.R.drawable.ic_menu_week);
        }

        String groupName = "";

        for (int i = 0; i < this.appComponent.mediaList.mediaGroups.size(); i++) {
            for (int j = 0; j < ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.size(); j++) {
                if (((ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.get(j)).mediaCode.equals(this.contentInfo.mediaCode)) {
                    groupName = ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).groupName;
                    break;
                }
            }
            if (!groupName.equals("")) break;
        }
        // The clip item (22) is left out for media in the group named "third", found with the same
        // search as openHelp.
        if (!groupName.equals("third")) {
            menu.add(0, 22, 0, 2131624232).setIcon(android.R.drawable.ic_menu_gallery);
        }

        menu.add(0, 3, 0, 2131624222).setIcon(2131230865);
        menu.add(0, 31, 0, "利用規約").setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 33, 0, "このアプリについて").setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 32, 0, "ログアウト").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ToolBarBase base = this.toolBar;
        if (base != null) {
            base.hideTimer = null;
        }
        this.uiHandler2 = null;
        this.timer.cancel();
        this.timer = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        boolean[] loadFlags = this.slotBusy;
        Toast toast;

        switch (item.getItemId()) {

            // Page list: logs action 1 (code "10") and runs ViewerUpdateTask mode 5 on a new
            // thread.
            case 2: {
                this.sendAnalytics(1);
                Thread thread = new Thread(new ViewerUpdateTask(this, 5));
                thread.start();
                return true;
            }

            // Settings: media in the "third" group get ConfigAct2, others ConfigAct; request code
            // 0 makes onActivityResult reload the preferences on return.
            case 3: {
                this.logAction(9);
                String groupName = "";
                for (int i = 0; i < this.appComponent.mediaList.mediaGroups.size(); i++) {
                    for (int j = 0; j < ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.size(); j++) {
                        if (((ContentItem)((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).items.get(j)).mediaCode.equals(this.contentInfo.mediaCode)) {
                            groupName = ((MediaGroupInfo)this.appComponent.mediaList.mediaGroups.get(i)).groupName;
                            break;
                        }
                    }
                    if (!groupName.equals("")) break;
                }
                this.startActivityForResult(groupName.equals("third") ? new Intent(this.getApplicationContext(), ConfigAct2.class)
                        : new Intent(this.getApplicationContext(), ConfigAct.class), 0);
                return true;
            }

            // Crop mode: the shown page, and in two-page view the adjacent one if any, must have
            // hasKey and a finished download; each failure shows a centred short toast and stops.
            case 4: {
                if (this.viewWidth < this.viewHeight) {
                    if (!this.contentInfo.pages.get(this.currentPage).hasKey) {
                        toast = Toast.makeText(this.getApplicationContext(), "表示中の紙面では切り抜きが行えません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }

                    if (loadFlags[0]) {
                        toast = Toast.makeText(this.getApplicationContext(), "紙面のダウンロードが完了していません。しばらく時間をおいてから再度お試しください。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }
                } else {
                    if (!this.contentInfo.pages.get(this.currentPage).hasKey) {
                        toast = Toast.makeText(this.getApplicationContext(), "表示中の紙面では切り抜きが行えません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }

                    int index = this.adjacentPageIndex(this.currentPage);
                    if (index != -1 && !this.contentInfo.pages.get(index).hasKey) {
                        toast = Toast.makeText(this.getApplicationContext(), "表示中の紙面では切り抜きが行えません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }

                    if (loadFlags[0] || loadFlags[1]) {
                        toast = Toast.makeText(this.getApplicationContext(), "紙面のダウンロードが完了していません。しばらく時間をおいてから再度お試しください。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }
                }

                // touchMode 12 puts the page view into crop mode with the frame set up below.
                this.touchMode = 12;

                // start the crop frame at the central half of the visible area
                ViewportCalculator calc = this.viewport;
                BookViewerActivity calcViewer = calc.view;
                int quarterWidth = calcViewer.viewWidth / 4;
                int quarterHeight = calcViewer.viewHeight / 4;
                float[] values = new float[9];
                // Matrix values 0 and 4 are the scales and 2 and 5 the translations, so screen
                // positions become image positions as (screen - translation) / scale.
                calcViewer.imageMatrix.getValues(values);
                float offsetX = -values[2];
                float scaleX = values[0];
                // Example: viewWidth 800, translation -100, scale 2: quarterWidth is 200, the left
                // inset is (200 + 100) / 2 = 150 and the right inset (100 + 600) / 2 = 350 in
                // image units.
                calc.insetLeft = (quarterWidth + offsetX) / scaleX;
                float offsetY = -values[5];
                float scaleY = values[4];
                calc.insetTop = (quarterHeight + offsetY) / scaleY;
                calc.insetRight = (offsetX + quarterWidth * 3) / scaleX;
                calc.insetBottom = (offsetY + quarterHeight * 3) / scaleY;

                this.pageView.dragBy(0.0f, 0.0f);

                BookViewerActivity pageViewer = this.pageView.viewer;
                // Unblocks touch input and stops any fling by setting both velocities to zero.
                pageViewer.isTouchBlocked = false;
                pageViewer.velocityX = 0.0f;
                pageViewer.velocityY = 0.0f;
                return true;
            }

            // Resets touch and fling state like case 4, refreshes the overlay, then runs
            // PageChangeTask mode 1 on the viewer's render executor.
            case 5: {
                BookViewerActivity pageViewer = this.pageView.viewer;
                pageViewer.isTouchBlocked = false;
                pageViewer.velocityX = 0.0f;
                pageViewer.velocityY = 0.0f;

                this.updateOverlay();

                PageView view = this.pageView;
                view.viewer.renderExecutor.execute(new PageChangeTask(view, 1));
                return true;
            }

            case 7:
                this.openBacknumber();
                return true;

            // Without a network connection a message is posted and nothing else happens; otherwise
            // a progress message is shown and ViewerUpdateTask mode 8 runs on a new thread.
            case 8: {
                if (!HttpUtils.isNetworkConnected(this.getApplicationContext())) {
                    this.postMessage(0, this, this.getResources().getString(2131624055));
                    return true;
                }

                this.postProgress(this.getResources().getString(2131623996));
                Thread thread = new Thread(new ViewerUpdateTask(this, 8));
                thread.start();
                return true;
            }

            // Home: logs action 6 (code "31"), sets RESULT_OK, and empties ScrapHolder.intents so
            // finish reopens nothing; a viewer that started this one for a result finishes as well
            // through onActivityResult.
            case 9:
            case 26:
                this.sendAnalytics(6);
                setResult(-1);
                ScrapHolder.intents = new ArrayList<>();
                this.finish();
                return true;

            // Article clipping: needs newsFeed, a page with article entries and hasKey (in
            // two-page view either page may qualify), and finished downloads. It then animates the
            // page back to its fitted scale and enters touchMode 8.
            case 21: {
                this.scheduleRedraw();

                if (this.newsFeed == null) {
                    toast = Toast.makeText(this.getApplicationContext(), "表示中のページは切り抜きができません。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    return true;
                }

                if (this.viewWidth < this.viewHeight) {
                    String pageId = this.contentInfo.pages.get(this.currentPage).pageId;
                    Category category = ApiRequest.findItem(this.newsFeed, pageId);
                    if (category == null || category.entries.size() == 0 || !this.contentInfo.pages.get(this.currentPage).hasKey) {
                        toast = Toast.makeText(this.getApplicationContext(), "表示中のページは切り抜きができません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }

                    if (loadFlags[0]) {
                        toast = Toast.makeText(this.getApplicationContext(), "ページのダウンロードが完了していないため切り抜きができません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }
                } else {
                    String pageId = this.contentInfo.pages.get(this.currentPage).pageId;
                    Category category = ApiRequest.findItem(this.newsFeed, pageId);
                    boolean currentClippable = category != null && category.entries.size() != 0 && this.contentInfo.pages.get(this.currentPage).hasKey;

                    int adjacent = this.adjacentPageIndex(this.currentPage);
                    boolean adjacentClippable;
                    if (adjacent != -1) {
                        String adjacentPageId = this.contentInfo.pages.get(adjacent).pageId;
                        Category adjacentCategory = ApiRequest.findItem(this.newsFeed, adjacentPageId);
                        adjacentClippable = adjacentCategory != null && adjacentCategory.entries.size() != 0 && this.contentInfo.pages.get(adjacent).hasKey;
                    } else {
                        adjacentClippable = false;
                    }

                    if (!currentClippable && !adjacentClippable) {
                        toast = Toast.makeText(this.getApplicationContext(), "表示中のページは切り抜きができません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }

                    if (loadFlags[0] || loadFlags[1]) {
                        toast = Toast.makeText(this.getApplicationContext(), "ページのダウンロードが完了していないため切り抜きができません。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return true;
                    }
                }

                // Switches the page view to software layer rendering and drops any selected hit
                // before the animation.
                this.pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                this.selectedHit = null;

                // animate the page back to its fitted scale
                PageView view = this.pageView;
                BookViewerActivity viewer = view.viewer;
                viewer.resetImageFilter();
                viewer.isZooming = true;
                float startScale = viewer.currentScale;
                float fitScale = viewer.pageScales[viewer.currentPage];
                if (startScale == fitScale) {
                    viewer.isZooming = false;
                } else {
                    int centerX = viewer.viewWidth / 2;
                    viewer.pivotX = centerX;
                    int centerY = viewer.viewHeight / 2;
                    viewer.pivotY = centerY;
                    int direction = -1;
                    float step;
                    // Zooming in moves in fixed 0.04 steps; zooming out covers the distance in 12
                    // equal steps, so 2.2 down to 1.0 uses a step of 0.1.
                    if (startScale <= fitScale) {
                        step = 0.04f;
                        direction = 1;
                    } else {
                        step = (startScale - fitScale) / 12.0f;
                    }
                    float delta = step * direction;
                    // Number of steps used to spread the pan: 2.2 to 1.0 gives -1.2 / -0.1 = 12,
                    // and 0.8 to 1.0 gives 0.2 / 0.04 = 5.
                    float stepCount = (fitScale - startScale) / delta;
                    float moveX;
                    float moveY;
                    // With hasPageOverlay each step pans a share of the distance from the touch
                    // point to the screen centre; otherwise there is no pan.
                    if (viewer.hasPageOverlay) {
                        moveX = (centerX - viewer.touchX) / stepCount;
                        moveY = (centerY - viewer.touchY) / stepCount;
                    } else {
                        moveX = 0.0f;
                        moveY = 0.0f;
                    }
                    if (viewer.isClickable) {
                        // Steps until one more delta would pass fitScale: from 0.8 the scale goes
                        // 0.84, 0.88 and so on, and the loop ends before going beyond 1.0; each
                        // pan share is divided by scrollMode.
                        do {
                            viewer.currentScale += delta;
                            float scrollMode = viewer.scrollMode;
                            view.dragBy(moveX / scrollMode, moveY / scrollMode);
                        } while (startScale <= fitScale ? !(fitScale < viewer.currentScale + delta) : !(fitScale > viewer.currentScale + delta));
                    } else {
                        // Without animation the scale jumps to fitScale and the pan is applied
                        // once, halved.
                        viewer.currentScale = fitScale;
                        view.dragBy(moveX / 2.0f, moveY / 2.0f);
                    }
                    // The scale is set exactly to fitScale after stepping, since the float steps
                    // can stop short of it.
                    viewer.currentScale = fitScale;
                    view.dragBy(0.0f, 0.0f);
                    // When the page was zoomed in past zoomThreshold, its size is reset from the
                    // image set's parts, with width doubled in landscape for two pages.
                    if (viewer.isZoomedIn && viewer.currentScale > BookViewerActivity.zoomThreshold) {
                        if (viewer.viewHeight < viewer.viewWidth) {
                            viewer.pageWidth = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width * 2;
                            viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
                        } else {
                            viewer.pageWidth = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width;
                            viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
                        }
                        viewer.isZoomAnimating = true;
                        view.dragBy(0.0f, 0.0f);
                    }
                    viewer.isZoomedIn = false;
                    viewer.isZooming = false;
                    viewer.bitmapPaint.setFilterBitmap(false);
                    view.dragBy(0.0f, 0.0f);
                }
                // touchMode 8 makes onPrepareOptionsMenu return false, so the menu stays closed in
                // this mode.
                this.touchMode = 8;
                this.pageView.dragBy(0.0f, 0.0f);
                return true;
            }

            case 22:
                this.openScrapList();
                return true;

            // Article list: logs action 7 (code "34") and uses request code 1, so a chosen article
            // comes back to the request-1 branch.
            case 23: {
                this.sendAnalytics(7);

                Intent intent = new Intent(this, NewsListAct.class);
                intent.putExtra("media_code", this.contentInfo.mediaCode);
                intent.putExtra("publish_date", this.contentInfo.displayDate);
                intent.putExtra("version", this.contentInfo.version);

                this.startActivityForResult(intent, 1);
                return true;
            }

            case 24:
                this.openNewsSearch();
                return true;

            case 25:
                this.openMyNews();
                return true;

            // Page navigation: makes a GONE toolbar visible again (onPause hides it), closes the
            // drawer, slides the strip in and refreshes the icons.
            case 27: {
                View bar = this.toolBar;
                if (bar != null && bar.getVisibility() == View.GONE) {
                    this.toolBar.setVisibility(View.VISIBLE);
                }
                this.refreshToolBar();
                this.showThumbnailStrip();
                this.updateThumbnailIcons();
                return true;
            }

            case 28: {
                Uri uri = Uri.parse("");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }

            case 29:
                this.openHelp();
                return true;

            // Only logs action 3; no screen is opened.
            case 30:
                this.logAction(3);
                return true;

            // Terms of use: logs action 1 and downloads the document named in settings.
            case 31:
                this.logAction(1);
                this.downloadCurrentFile();
                return true;

            case 32:
                this.logout();
                return true;

            case 33:
                this.logAction(5);
                this.startActivity(new Intent(this.getApplicationContext(), ThisAppAct.class));
                return true;

            case 34:
                this.openWebSearch();
                return true;

            default:
                return true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (this.uiHandler2 != null) {
            this.uiHandler.removeCallbacks(this.updateRunnable);
        }

        ToolBarBase base = this.toolBar;
        if (base != null) {
            base.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        if (this.touchMode == 8 || this.isBusy) {
            return false;
        }

        if (this.pendingHit != null) {
            this.pendingHit = null;

            this.showControls();
            this.pageView.dragBy(0.0f, 0.0f);
        }

        this.updateOverlay();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (this.contentInfo.binding.equals("1")) {
                this.updatePageLabels(this.contentInfo.pages.size() - 1 - progress);
            } else {
                this.updatePageLabels(progress);
            }

            this.pageTitleText.setText(this.pageTitle);
            this.pageIndexText.setText(this.pageNumberLabel);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.loadPreferences();

        Resources resources = this.getApplicationContext().getResources();

        // getIdentifier returns 0 when the resource does not exist, and the mode then counts as 0.
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");

        int mode = resourceId > 0 ? resources.getInteger(resourceId) : 0;

        // On Android a value of 2 is gesture navigation; in that mode the left screen edge is
        // locked.
        if (mode >= 2) {
            this.isLeftEdgeLocked = true;
        } else {
            this.isLeftEdgeLocked = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.stop();

            // If release throws IllegalStateException the exception is ignored and the player
            // field keeps its value.
            try {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            } catch (IllegalStateException e) {
            }

            if (this.mediaController != null) {
                Handler handler = this.uiHandler;
                if (handler != null) {
                    // ViewerUpdateTask mode 11 is posted only when a media controller exists and
                    // uiHandler is set.
                    handler.post(new ViewerUpdateTask(this, 11));
                }
            }

            this.currentMediaFile = null;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.contentInfo.binding.equals("1")) {
            if (this.currentPage != this.pageSeekBar.getMax() - this.pageSeekBar.getProgress()) {
                this.pageView.changePage(this.currentPage, this.pageSeekBar.getMax() - this.pageSeekBar.getProgress(), 2);
                return;
            }
        } else if (this.currentPage != this.pageSeekBar.getProgress()) {
            this.pageView.changePage(this.currentPage, this.pageSeekBar.getProgress(), 1);
        }
    }

    /**
     * Sets each page's grid icon from the content loader: one icon when both the page data and all
     * its parts are ready, another otherwise. pageItems must have an entry for every page.
     */
    public final void updateThumbnailIcons() {
        int pageTotal = this.contentInfo.pages.size();

        for (int i = 0; i < pageTotal; i++) {
            ContentCache loader = this.contentLoader;
            if (loader.dataReady[i] && loader.partsComplete[i]) {
                this.pageItems[i].iconResId = 2131230829;
            } else {
                this.pageItems[i].iconResId = 2131230828;
            }
        }

    }

    /**
     * Sends a category log with the given action number through LoggingUtils.
     */
    public final void logAction(int action) {
        LoggingUtils.sendCategoryLog(getApplicationContext(), action);
    }

    /**
     * Writes one content-action row to the analytics database with media, date, version, action
     * code, Tokyo-time date and time, one-based page, and orientation "1" for portrait or "2"
     * otherwise.
     */
    public final void sendAnalytics(int action) {
        // Portrait needs height strictly greater than width, so a square view is logged as
        // landscape, while updatePageLabels treats it as portrait.
        int portrait = this.viewHeight > this.viewWidth ? 1 : 0;
        Context context = getApplicationContext();
        int page = this.currentPage;
        ContentInfo info = this.contentInfo;
        String mediaCode = info.mediaCode;
        String displayDate = info.displayDate;
        String version = info.version;
        boolean hasLinks = info.hasLinks;
        String date = CommonUtils.formatDate(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo"));
        String time = CommonUtils.formatDateTime(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo"));
        String orientationCode = portrait != 0 ? "1" : "2";
        // maps the action to the code expected by the analytics server
        String actionCode;
        // Action 5 lands on case 4 and gives "11"; actions outside 1 to 11 get an empty code.
        switch (action - 1) {
            case 0:
                actionCode = "10";
                break;
            case 1:
                actionCode = "78";
                break;
            case 2:
                actionCode = "18";
                break;
            case 3:
                actionCode = "46";
                break;
            case 4:
                actionCode = "11";
                break;
            case 5:
                actionCode = "31";
                break;
            case 6:
                actionCode = "34";
                break;
            case 7:
                actionCode = "75";
                break;
            case 8:
                actionCode = "76";
                break;
            case 9:
                actionCode = "77";
                break;
            case 10:
                actionCode = "79";
                break;
            default:
                actionCode = "";
                break;
        }
        AdDataDatabase.getInstance(context)
                .insertContentAction(mediaCode, displayDate, version, date, LoggingUtils.isVersionChanged(context, mediaCode, displayDate), actionCode, time, LoggingUtils.toOneBasedIndex(page, hasLinks), "", orientationCode, "", "", "",
                "", 0, 0, 0.0F, 0.0F, 0, 0, "");
    }

    /**
     * Posts ViewerTask mode 0 with the title, message and callback; callers such as logout pass a
     * null callback, and nothing is shown when uiHandler is null.
     */
    public final void showErrorDialog(String title, String message, ActionCallback callback) {
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new ViewerTask(this, title, message, callback, 0));
        }
    }

    /**
     * Closes the menu drawer before the page list or the thumbnail strip is shown. It is posted
     * to uiHandler, so a worker thread (ViewerUpdateTask 5) may call it.
     */
    public final void refreshToolBar() {
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(() -> this.drawerLayout2.closeDrawers());
        }
    }

    /**
     * The article-index button stays only while the issue has article entries, as in
     * onCreateOptionsMenu.
     */
    public final void setupIndexPanel() {
        boolean hasNewsContent = false;
        if (this.newsFeed != null) {
            // Stops at the first category with entries, as onCreateOptionsMenu does.
            for (int i = 0; i < this.newsFeed.pages.size() && !hasNewsContent; i++) {
                hasNewsContent = ((Category) this.newsFeed.pages.get(i)).entries.size() > 0;
            }
        }
        // INVISIBLE keeps the button's space in the toolbar when it is hidden.
        this.toolBar.findViewById(2131296836).setVisibility(hasNewsContent ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The toolbar's menu button opens the options menu built in onCreateOptionsMenu.
     */
    public final void handleMenuClick() {
        this.openOptionsMenu();
    }

    /**
     * Drops the decoded pages and buffers of this issue before another issue is opened, as
     * openScrapList does.
     */
    public final void resetViewer() {
        // Same reset as the start of openScrapList, without the log, redraw and screen launch.
        for (int i = 0; i <= this.contentInfo.pages.size() - 1; i++) {
            this.pageDecoded[i] = false;
            this.pageLoaded[i] = false;
        }
        this.pageCache = new byte[this.contentInfo.pages.size()][16][];
        this.pageImages = new byte[this.contentInfo.pages.size()][];
        ImageCache.clearCache();
        System.gc();
    }


    /**
     * Nothing is needed when a drag starts: labels update in onProgressChanged and the page
     * changes in onStopTrackingTouch.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

}
