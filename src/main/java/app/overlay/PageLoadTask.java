/*
 * Runs one of several viewer jobs against a BookViewerActivity, picked by the integer taskType
 * fixed at construction, so one Runnable class can be posted to handlers or executors for tap
 * hit-testing, download-service hookup, book loading, log upload, zoomed block loading, progress
 * hiding, page eviction, an error dialog and toolbar/menu setup. Every job reads and mutates the
 * activity's public fields directly, and the jobs share state only through them (currentPage,
 * contentInfo, pageCache, pageLoaded, pageImages, newsFeed and others). The book load job (type 2)
 * has to run first: it prepares the page arrays, start page, matrix and newsFeed, then posts a
 * type 10 task to the UI handler, which builds the views that depend on that state. Eviction
 * synchronizes on the pageLoaded array while it clears page entries.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.renrerel.viewer.content_data.DownloadService;
import jp.renrerel.viewer.menu.MenuView;
import jp.renrerel.viewer.viewer.ToolBarBase;

import selronix.jp.papers.PageListView;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.CustomMenuView;
import selronix.jp.papers.viewer.ImageViewerAct;

import app.gallelor.ConsumeTouchListener;
import app.gallelor.ItemClickHandler;
import app.gallelor.MultiTypeListAdapter;
import app.gallelor.MultiViewAdapter;
import app.gallelor.NoOpKeyListener;
import app.gallelor.ThumbnailItem;
import app.gallelor.ViewerActionDialog;
import app.gallelor.ViewerClickHandler;
import app.gallelor.ViewerTouchListener;
import app.gallelor.ViewerUpdateTask;

import app.api.ApiRequest;
import app.api.ContentAsset;

import app.contents.Category;
import app.contents.ChapterInfo;
import app.contents.ContentInfo;
import app.contents.ContentItem;
import app.contents.ContentRegion;
import app.contents.ImageSource;
import app.contents.MediaGroupInfo;
import app.contents.MediaListResponse;
import app.contents.NewsFeed;

import app.database.AppDatabaseHelper;
import app.database.ContentCache;

import app.legacy.LoggingUtils;
import app.reader.ReaderUtils;
import app.util.CommonUtils;

import app.common.FileUtils;
import app.widget.ListChangeObserver;

/**
 * One instance performs exactly one job; create a new instance with a different taskType for each
 * job you need to post.
 */
public final class PageLoadTask implements Runnable {
    /**
     * Job selector read only by run(); values 4, 8 and any value not listed all end in
     * flushRenderer, so adding a new job means adding a case before the default.
     */
    public final int taskType;
    /**
     * Activity whose fields every job reads and writes; tap handling and UI setup also cast it to
     * ImageViewerAct, so an activity that is not that subclass makes those jobs throw
     * ClassCastException.
     */
    public final BookViewerActivity viewer;

    public PageLoadTask(BookViewerActivity viewer, int taskType) {
        this.taskType = taskType;
        this.viewer = viewer;
    }

    @Override
    public final void run() {
        // Plain dispatch on taskType; each case delegates to one private method and nothing else
        // runs, so a task's whole effect is that method's effect.
        switch (taskType) {
            case 0:
                runTapQueue();
                break;
            case 1:
                runServiceConnect();
                break;
            case 2:
                runBookLoad();
                break;
            case 3:
                runLogUpload();
                break;
            case 4:
                flushRenderer();
                break;
            case 5:
                runZoomedPageLoader();
                break;
            case 6:
                hideProgress();
                break;
            case 7:
                evictDistantPages();
                break;
            case 8:
                flushRenderer();
                break;
            case 9:
                showLoadError();
                break;
            case 10:
                setupViewerUi();
                break;
            default:
                flushRenderer();
                break;
        }
    }

    /**
     * Resolves a tap into a hit-area action: first it settles any open overlay or pending
     * selection, then hit-tests the visible page or pages, and only when no hit area consumes the
     * tap does it refresh the viewer and restart the tap handler thread.
     */
    private final void runTapQueue() {
        BookViewerActivity activity = viewer;
        // With an overlay open the tap only applies the pending hit and refreshes; a repaint via
        // dragBy(0, 0) is requested only when applyPendingHit reports a change.
        if (activity.isOverlayOpen) {
            if (activity.applyPendingHit(true)) {
                activity.pageView.dragBy(0.0F, 0.0F);
            }
            ImageViewerAct imageViewer = (ImageViewerAct) activity;
            Handler handler = imageViewer.uiHandler;
            if (handler != null) {
                handler.post(imageViewer.updateRunnable);
            }
            return;
        }

        // A pending hit counts only if the same chapter is hit again: when the current selection's
        // owner kid differs from the pending one, or nothing is selected, both are cleared and the
        // view repainted instead of running hit areas.
        if (activity.pendingHit != null) {
            activity.updateVisiblePages();
            ViewerActionDialog selectedHit = activity.selectedHit;
            if (selectedHit == null) {
                activity.pendingHit = null;
                activity.clearSelection();
                activity.pageView.dragBy(0.0F, 0.0F);
                return;
            }

            ViewerActionDialog pendingHit = activity.pendingHit;
            if (pendingHit == null || !((ChapterInfo) pendingHit.owner).kid.equals(((ChapterInfo) selectedHit.owner).kid)) {
                activity.selectedHit = null;
                activity.pendingHit = null;
                activity.clearSelection();
                activity.pageView.dragBy(0.0F, 0.0F);
                return;
            }

            // Matching kids mean the second tap confirms the selection, so the selection is
            // dropped and the tap falls through to normal hit-testing below.
            activity.selectedHit = null;
        }

        boolean consumed;
        // suppressTap is raised before any handleHitAreas call and raised again between the first
        // and second calls in the spread branches, so both checks run with it set even if the
        // first call lowers it.
        activity.suppressTap = true;

        // Portrait shows one page, so only the current page is tested, always with argument 2.
        if (activity.viewHeight > activity.viewWidth) {
            consumed = activity.handleHitAreas(activity.currentPage, 2);
        } else if (activity.currentPage != 0 && (!activity.contentInfo.hasLinks || activity.currentPage != 1)) {
            int adjacent = activity.adjacentPageIndex(activity.currentPage);

            // Binding "1" tests the current page with argument 1 and then the adjacent one with 2;
            // the other binding swaps the arguments. The adjacent page is tried only when it is
            // above 0 and the first test did not consume the tap.
            if (activity.contentInfo.binding.equals("1")) {
                consumed = activity.handleHitAreas(activity.currentPage, 1);
                activity.suppressTap = true;
                if (adjacent > 0 && !consumed) {
                    consumed = activity.handleHitAreas(adjacent, 2);
                }
            } else {
                consumed = activity.handleHitAreas(activity.currentPage, 2);
                activity.suppressTap = true;
                if (adjacent > 0 && !consumed) {
                    consumed = activity.handleHitAreas(adjacent, 1);
                }
            }
        } else if (activity.contentInfo.binding.equals("1")) {
            // Single landscape page (cover or link page): only the argument changes with binding,
            // 2 for binding "1" and 1 otherwise.
            consumed = activity.handleHitAreas(activity.currentPage, 2);
        } else {
            consumed = activity.handleHitAreas(activity.currentPage, 1);
        }

        // An unconsumed tap refreshes the viewer through its uiHandler when one exists and
        // restarts the tap handler thread so the next tap can be taken.
        if (!consumed) {
            ImageViewerAct imageViewer = (ImageViewerAct) activity;
            Handler handler = imageViewer.uiHandler;
            if (handler != null) {
                handler.post(imageViewer.updateRunnable);
            }
            activity.tapHandler.startThread();
        }
    }

    /**
     * Hooks the activity's callback into the bound download service and asks it to sort its items;
     * any exception from the service is swallowed, and nothing happens while downloadService is
     * still null.
     */
    private final void runServiceConnect() {
        BookViewerActivity activity = viewer;
        if (activity.downloadService != null) {
            try {
                activity.downloadService.setCallback(activity.viewerCallback);
                activity.downloadService.sortItems();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Prepares a book for display: loads the ad rotation, drops a cover page whose ad cannot be
     * shown, loads and stores the article feed, picks and clamps the start page, allocates the
     * per-page arrays, sets the initial matrix offset, starts the download service, queues an
     * interstitial ad, and finally posts the UI setup task.
     */
    private final void runBookLoad() {
        BookViewerActivity activity = viewer;
        Matrix matrix = activity.imageMatrix;
        // Requests garbage collection before the large per-page allocations below.
        System.gc();
        int ageGroup = ReaderUtils.getAge(activity.getApplicationContext());
        int gender = ReaderUtils.getSex(activity.getApplicationContext());
        int region = ReaderUtils.getAddress(activity.getApplicationContext());
        int occupation = ReaderUtils.getJob(activity.getApplicationContext());

        // The ad rotation request is shaped by the reader's stored age group, sex, address and
        // job; the first call passes false and only a null result triggers the second call with
        // true.
        activity.adRotation = ContentCache.loadRequest(activity.getApplicationContext(), activity.appComponent.packageName, activity.contentInfo, false, activity.appComponent, ageGroup, gender, region, occupation);
        // An issue opened without its ad map stored yet (a back number) fetches it here.
        if (activity.adRotation == null) activity.adRotation = ContentCache.loadRequest(activity.getApplicationContext(), activity.appComponent.packageName, activity.contentInfo, true, activity.appComponent, ageGroup, gender, region, occupation);
        // Drop the cover page when its ad is not available
        if (activity.contentInfo != null && activity.contentInfo.hasLinks && activity.contentInfo.pages.size() > 0 && activity.contentInfo.pages.get(0).type.equals("1")) {
            // A cover page with at least one region keeps its place only if that region's ad can
            // actually be resolved to a file on disk; a cover with no regions is dropped outright
            // in the else branch below.
            if (activity.contentInfo.pages.get(0).regions != null && activity.contentInfo.pages.get(0).regions.size() != 0) {
                String initialRegionId = ((ContentRegion) activity.contentInfo.pages.get(0).regions.get(0)).regionId;
                int id = 0;
                // Linear search for the first wall group whose region id list contains the cover's
                // region; id ends at -1 when there is no rotation or no group matches.
                while (true) {
                    if (activity.adRotation == null || id >= activity.adRotation.wallIds.size()) {
                        id = -1;
                        break;
                    }
                    ArrayList regionIds = (ArrayList) activity.adRotation.wallIds.get(id);
                    if (regionIds != null && regionIds.contains(initialRegionId)) {
                        break;
                    }
                    id++;
                }

                ArrayList assetIds;
                String adGroupId;
                ContentAsset adAsset;
                // Each clause is one way the ad can be missing: no group, an empty asset list, no
                // asset id at the group's current rotation position (wallCounts gives the index
                // into assetIds), no asset for that id, or an asset whose local file does not
                // exist. Any of them removes the cover.
                if (id == -1 || (assetIds = (ArrayList) activity.adRotation.linkedAreaIds.get(id)) == null || assetIds.size() == 0
                        || (adGroupId = (String) assetIds.get((Integer) activity.adRotation.wallCounts.get(id))) == null
                        || (adAsset = (ContentAsset) activity.adRotation.areas.get(adGroupId)) == null || !new File(adAsset.localPath).exists()) {
                    // Removing page 0 and clearing hasLinks together keeps the later spread logic,
                    // which treats page 0 specially only when hasLinks is true, consistent with
                    // the shortened page list.
                    if (activity.contentInfo.hasLinks) {
                        if (activity.contentInfo.pages != null && activity.contentInfo.pages.size() > 0) {
                            activity.contentInfo.pages.remove(0);
                        }

                        activity.contentInfo.hasLinks = false;
                    }
                }
            } else {
                if (activity.contentInfo.hasLinks) {
                    if (activity.contentInfo.pages != null && activity.contentInfo.pages.size() > 0) {
                        activity.contentInfo.pages.remove(0);
                    }

                    activity.contentInfo.hasLinks = false;
                }

            }
        }

        // The content loader is built only after the cover decision, so it sees the final page
        // list and hasLinks value.
        activity.contentLoader = new ContentCache(activity.getApplicationContext(), activity.contentInfo, activity.isSinglePage, activity, activity.appComponent);
        Context appContext = activity.getApplicationContext();
        ContentInfo info = activity.contentInfo;
        NewsFeed loadedFeed = null;
        // The article feed is loaded only for a book with pages and a non-empty extraKey;
        // otherwise newsFeed stays null and the feed-dependent menu items are not added during UI
        // setup.
        if (info != null && info.pages != null && info.pages.size() != 0 && info.extraKey != null && !info.extraKey.equals("")) {
            String cacheName = ContentCache.getJdtPath(appContext, info, activity.appComponent);
            // The request reads from a local cache file at cacheName; the key argument comes from
            // the app component's cipherKey through CommonUtils.shiftCharsBack.
            ApiRequest request = new ApiRequest(appContext, info.extraKey, cacheName, CommonUtils.shiftCharsBack(activity.appComponent.cipherKey), activity.appComponent.platformPath, 7);
            boolean loadSucceeded = true;

            // A cache file that throws while loading is deleted, so it is not read again on the
            // next open; a Throwable (such as running out of memory) also triggers a garbage
            // collection.
            try {
                loadedFeed = (NewsFeed) request.loadCached();
            } catch (Exception cacheException) {
                if (FileUtils.exists(cacheName)) {
                    new File(cacheName).delete();
                }
                loadSucceeded = false;
            } catch (Throwable loadError) {
                if (FileUtils.exists(cacheName)) {
                    new File(cacheName).delete();
                }
                System.gc();
                loadSucceeded = false;
            }

            if (!loadSucceeded) {
                loadedFeed = null;
            } else {
                // A load that returns null without throwing also deletes the cache file.
                if (loadedFeed == null && FileUtils.exists(cacheName)) {
                    new File(cacheName).delete();
                }

                // A feed is stored in the database only when it names its service; a feed without
                // one is discarded at the else branch below.
                if (loadedFeed != null && loadedFeed.service != null) {
                    String publishDate = loadedFeed.date;
                    String version = loadedFeed.version;
                    AppDatabaseHelper helper = new AppDatabaseHelper(appContext, 1);
                    // Rows are keyed by media code, publish date and version; every value passes
                    // through escapeSql because the query is built by string concatenation.
                    String query = "SELECT data_id FROM tbl_kiji_info WHERE media_code = '" + escapeSql(loadedFeed.service) + "' AND publish_date = '" + escapeSql(publishDate) + "' AND version = '" + escapeSql(version) + "';";
                    String[][] existingRows = helper.querySelect(query);
                    // Rows are written only when none exist for this media, date and version, so
                    // reopening the same issue does not insert duplicates.
                    if (existingRows.length == 0) {
                        String insertMediaCode = loadedFeed.service;
                        String insertMediaName = info.mediaName;
                        String insertDate = loadedFeed.date;
                        String insertVersion = loadedFeed.version;
                        String insertContentId = loadedFeed.contentId;
                        String insertContents = info.contents;
                        boolean insertHasLinks = info.hasLinks;
                        AppDatabaseHelper insertHelper = new AppDatabaseHelper(appContext, 1);
                        // Rows for the same media code and date are removed before inserting, so a
                        // newer version of an issue replaces the older version's rows instead of
                        // sitting beside them.
                        insertHelper.deleteKijiInfo(insertMediaCode, insertDate);

                        // Each feed category corresponds to one page; its title is the page id
                        // that is matched against contentInfo.pages.
                        for (int i = 0; i < loadedFeed.pages.size(); ++i) {
                            String pageId = ((Category) loadedFeed.pages.get(i)).title;
                            String pageTitle;
                            int pageIndex = 0;
                            String kind;

                            // Finds the first page whose pageId equals the category title and
                            // takes its title and kindId; pageIndex becomes -1 when no page
                            // matches.
                            while (true) {
                                if (pageIndex >= info.pages.size()) {
                                    pageTitle = "";
                                    kind = "";
                                    pageIndex = -1;
                                    break;
                                }
                                if (info.pages.get(pageIndex).pageId.equals(pageId)) {
                                    pageTitle = info.pages.get(pageIndex).title;
                                    kind = info.pages.get(pageIndex).kindId;
                                    break;
                                }
                                pageIndex++;
                            }

                            // Categories with no matching page are skipped entirely, so none of
                            // their chapters get rows.
                            if (pageIndex != -1) {
                                for (int k = 0; k < ((Category) loadedFeed.pages.get(i)).entries.size(); ++k) {
                                    ChapterInfo chapter = (ChapterInfo) ((Category) loadedFeed.pages.get(i)).entries.get(k);
                                    String chapterId = chapter.kid;
                                    String chapterDate = chapter.headline;
                                    String chapterVersion = chapter.body;
                                    String chapterKey = chapter.imageJson;
                                    boolean chapterPaid = chapter.paid;
                                    String chapterUrl = chapter.articleUrl;
                                    ArrayList chapterTexts = chapter.tags;
                                    String articleText;
                                    // Tags are joined with commas into one text column: tags ["a",
                                    // "b", "c"] give "a,b,c"; a null or empty tag list gives "".
                                    if (chapterTexts != null && !chapterTexts.isEmpty()) {
                                        articleText = "";

                                        for (int textIndex = 0; textIndex < chapter.tags.size(); ++textIndex) {
                                            if (textIndex != 0) {
                                                articleText = FileUtils.concat(articleText, ",");
                                            }

                                            articleText = articleText + (String) chapter.tags.get(textIndex);
                                        }
                                    } else {
                                        articleText = "";
                                    }

                                    // Each row insert is guarded separately, so one failing
                                    // chapter is logged and the rest are still written.
                                    try {
                                        insertHelper.insertKijiInfo(insertMediaCode, insertMediaName, insertDate, insertVersion, insertContentId, insertContents, insertHasLinks, pageId, pageTitle, kind, pageIndex, chapterId, chapterDate, chapterVersion, chapterKey, chapterPaid, chapterUrl, articleText);
                                    } catch (Exception insertException) {
                                        insertException.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    loadedFeed = null;
                }
            }
        }

        activity.newsFeed = loadedFeed;
        // A feed whose date or version differs from the displayed issue is dropped from newsFeed,
        // even though its rows were written above.
        if (loadedFeed != null && (!loadedFeed.date.equals(activity.contentInfo.displayDate) || !activity.newsFeed.version.equals(activity.contentInfo.version))) {
            activity.newsFeed = null;
        }

        activity.scrollMode = 4;
        // A static startIndex of -1 means no page was requested, so the last viewed page index is
        // read from the contents table; any other value is used as the start page directly.
        int startIndex = BookViewerActivity.startIndex;
        if (startIndex == -1) {
            Context context = activity.appContext;
            ContentInfo current = activity.contentInfo;
            AppDatabaseHelper helper = new AppDatabaseHelper(context, 0);
            String mediaCode = current.mediaCode;
            Integer.valueOf(current.version);
            String[][] rows = helper.querySelect("SELECT no_last_view_page_index FROM tbl_contents_info WHERE cd_media = '"
                    + escapeSql(mediaCode) + "' AND dt_ymd_publish = '" + escapeSql(current.displayDate) + "'");
            String[] row;
            int lastIndex;
            // A missing row or empty result starts at page 0.
            if (rows.length != 0 && (row = rows[0]).length != 0) {
                lastIndex = Integer.valueOf(row[0]);
            } else {
                lastIndex = 0;
            }

            activity.currentPage = lastIndex;
        } else {
            activity.currentPage = startIndex;
        }

        // Clamps the start page into range: a stored index of 15 in a 12-page book becomes 11, and
        // a negative index becomes 0.
        if (activity.currentPage > activity.contentInfo.pages.size() - 1) {
            activity.currentPage = activity.contentInfo.pages.size() - 1;
        }

        if (activity.currentPage < 0) {
            activity.currentPage = 0;
        }

        // A free book with an even page count opened in landscape at page 0 starts from the last
        // page instead.
        if (activity.contentInfo.isFree && activity.contentInfo.pages.size() % 2 == 0 && activity.viewHeight < activity.viewWidth && activity.currentPage == 0) {
            activity.currentPage = activity.contentInfo.pages.size() - 1;
        }
        // A paid page is not allowed as the start page when the app component is enabled, the
        // media is not free and the viewer is not single-page; the viewer falls back to the last
        // page under the same free, even-count landscape rule as above, otherwise to page 0.
        if (activity.appComponent.enabled && !activity.isFreeMedia && activity.contentInfo.pages.get(activity.currentPage).paid && !activity.isSinglePage) {
            if (activity.contentInfo.isFree && activity.contentInfo.pages.size() % 2 == 0 && activity.viewHeight < activity.viewWidth) {
                activity.currentPage = activity.contentInfo.pages.size() - 1;
            } else {
                activity.currentPage = 0;
            }
        }

        // The start page's scale comes from pageScales, which is indexed by the final, clamped
        // page.
        activity.currentScale = activity.pageScales[activity.currentPage];
        activity.saveReadingState();
        // A fresh hit cache is prepared for the current page and, when there is one, its adjacent
        // page.
        activity.hitCache = new HashMap<>();
        activity.prepareHitCache(activity.currentPage);
        int adjacent = activity.adjacentPageIndex(activity.currentPage);
        if (adjacent > 0) {
            activity.prepareHitCache(adjacent);
        }

        ImageCache.loadSizes(activity.adRotation);
        if (activity.viewHeight > activity.viewWidth) {
            activity.prepareHitCache(activity.currentPage);
        } else {
            activity.prepareHitCache(activity.currentPage);
            activity.prepareHitCache(activity.adjacentPageIndex(activity.currentPage));
        }

        // Page size is taken from the start page's image parts; landscape doubles the width
        // because two pages are shown side by side.
        activity.pageWidth = activity.contentInfo.pages.get(activity.currentPage).imageSet.parts.width;
        activity.pageHeight = activity.contentInfo.pages.get(activity.currentPage).imageSet.parts.height;
        if (activity.viewWidth > activity.viewHeight) {
            activity.pageWidth *= 2;
        }

        // Per-page storage: 16 zoomed blocks per page (the 4 by 4 grid runZoomedPageLoader fills),
        // a decoded flag, the page image bytes and a loaded flag; all flags start false.
        activity.pageCache = new byte[activity.contentInfo.pages.size()][16][];
        activity.pageDecoded = new boolean[activity.contentInfo.pages.size()];
        activity.pageImages = new byte[activity.contentInfo.pages.size()][];
        activity.pageLoaded = new boolean[activity.contentInfo.pages.size()];

        for (int i = 0; i < activity.contentInfo.pages.size(); ++i) {
            activity.pageLoaded[i] = false;
            activity.pageDecoded[i] = false;
        }
        // The matrix scales from the top-left corner; a scale above zoomThreshold marks the viewer
        // as zoom-animating, which makes block loading repaint on each block it reads.
        matrix.setScale(activity.currentScale, activity.currentScale, 0.0F, 0.0F);
        if (activity.currentScale > BookViewerActivity.zoomThreshold) {
            activity.isZoomAnimating = true;
        }

        // Starting the service before binding keeps it running independently of the binding; flag
        // 1 is BIND_AUTO_CREATE, and the activity itself receives the connection callbacks.
        activity.serviceIntent = new Intent(activity.appContext, DownloadService.class);
        activity.startService(activity.serviceIntent);
        activity.bindService(activity.serviceIntent, activity, 1);
        activity.hardKeyboardState = activity.getResources().getConfiguration().hardKeyboardHidden;
        // pendingAction becomes the index of the last spread's first page, which depends on page
        // parity and on whether a link page shifts pairs: with links, 10 pages give 8 and 9 pages
        // give 8; without links, 10 pages give 9 and 9 pages give 7; a one-page book clamps -1 to
        // 0.
        if (activity.contentInfo.hasLinks) {
            if (activity.contentInfo.pages.size() % 2 == 0) {
                activity.pendingAction = activity.contentInfo.pages.size() - 2;
                if (activity.pendingAction < 0) {
                    activity.pendingAction = 0;
                }
            } else {
                activity.pendingAction = activity.contentInfo.pages.size() - 1;
            }
        } else if (activity.contentInfo.pages.size() % 2 == 0) {
            activity.pendingAction = activity.contentInfo.pages.size() - 1;
        } else {
            activity.pendingAction = activity.contentInfo.pages.size() - 2;
            if (activity.pendingAction < 0) {
                activity.pendingAction = 0;
            }
        }

        activity.backPending = false;
        ReaderUtils.enableDrawMode(activity.getApplicationContext());
        // The matrix values are read back so only the horizontal translation (values[2]) and
        // vertical translation (values[5]) change while the scale set above stays.
        float[] values = new float[9];
        matrix.getValues(values);

        // Horizontal start offset of the page(s) for the current binding side and layout
        float minX;
        float minY;
        float width;
        float scaled;
        // Each branch computes two candidate offsets, minX and minY; binding "1" applies minX and
        // the other binding applies minY. When the page is wider than the view, binding "1" aligns
        // the page's right edge to the view while the other binding keeps offset 0; a narrower
        // page is centred.
        int currentPage = activity.currentPage;
        if (activity.contentInfo.binding.equals("1")) {
            // Cover in a spread with a link page: the cover fills only half of the doubled width.
            // Example: view 1920, pageWidth 2400, scale 1 gives scaled 1200, so the cover is
            // centred at (1920 - 1200) / 2 = 360.
            if (currentPage == 0 && activity.viewWidth > activity.viewHeight && activity.contentInfo.hasLinks) {
                width = activity.viewWidth;
                scaled = activity.pageWidth * activity.currentScale / 2.0F;
                if (width <= scaled) {
                    minX = -scaled + width;
                    minY = 0.0F;
                } else {
                    minY = (width - scaled) / 2.0F;
                    minX = minY;
                }
            } else if (currentPage == 0 && activity.viewWidth > activity.viewHeight && !activity.contentInfo.isFree || currentPage == 1 && activity.viewWidth > activity.viewHeight && activity.contentInfo.isFree) {
                width = activity.viewWidth;
                scaled = activity.pageWidth * activity.currentScale;
                if (width > scaled) {
                    minY = (width - scaled) / 2.0F;
                    minX = minY;
                } else {
                    if (width <= scaled && width > activity.pageWidth / 2 * activity.currentScale) {
                        minX = 0.0F;
                    } else {
                        minX = -(activity.pageWidth / 2 * activity.currentScale) + width;
                    }
                    minY = 0.0F;
                }
            } else if (currentPage == activity.contentInfo.pages.size() - 1 && activity.viewWidth > activity.viewHeight && !activity.contentInfo.isFree) {
                width = activity.viewWidth;
                scaled = activity.pageWidth * activity.currentScale;
                if (!(width > scaled)) {
                    if (!(width <= scaled) || !(width > activity.pageWidth / 2 * activity.currentScale)) {
                        minY = -(activity.pageWidth / 2 * activity.currentScale);
                        minX = width - scaled;
                    } else {
                        minY = -scaled + width;
                        minX = minY;
                    }
                } else {
                    minY = (width - scaled) / 2.0F;
                    minX = minY;
                }
            } else {
                width = activity.viewWidth;
                scaled = activity.pageWidth * activity.currentScale;
                if (!(width <= scaled)) {
                    minY = (width - scaled) / 2.0F;
                    minX = minY;
                } else {
                    minX = -scaled + width;
                    minY = 0.0F;
                }
            }
        } else if (currentPage == 0 && activity.viewWidth > activity.viewHeight && activity.contentInfo.hasLinks) {
            width = activity.viewWidth;
            scaled = activity.pageWidth * activity.currentScale;
            float halfScaled = scaled / 2.0F;
            if (width <= halfScaled) {
                minY = -halfScaled;
                minX = width - scaled;
            } else {
                minY = (width - scaled * 3.0F / 2.0F) / 2.0F;
                minX = minY;
            }
        } else if ((currentPage != 0 || activity.viewWidth <= activity.viewHeight || activity.contentInfo.isFree) && (currentPage != 1 || activity.viewWidth <= activity.viewHeight || !activity.contentInfo.isFree)) {
            if (currentPage == activity.contentInfo.pages.size() - 1 && activity.viewWidth > activity.viewHeight && !activity.contentInfo.isFree) {
                width = activity.viewWidth;
                scaled = activity.pageWidth * activity.currentScale;
                if (!(width > scaled)) {
                    if (width <= scaled && width > activity.pageWidth / 2 * activity.currentScale) {
                        minX = 0.0F;
                    } else {
                        minX = -(activity.pageWidth / 2 * activity.currentScale) + width;
                    }
                    minY = 0.0F;
                } else {
                    minY = (width - scaled) / 2.0F;
                    minX = minY;
                }
            } else {
                width = activity.viewWidth;
                scaled = activity.pageWidth * activity.currentScale;
                if (width <= scaled) {
                    minX = -scaled + width;
                    minY = 0.0F;
                } else {
                    minY = (width - scaled) / 2.0F;
                    minX = minY;
                }
            }
        } else {
            width = activity.viewWidth;
            scaled = activity.pageWidth * activity.currentScale;
            if (!(width > scaled)) {
                if (width <= scaled && width > activity.pageWidth / 2 * activity.currentScale) {
                    minY = -scaled + width;
                    minX = minY;
                } else {
                    minY = -(activity.pageWidth / 2 * activity.currentScale);
                    minX = width - scaled;
                }
            } else {
                minY = (width - scaled) / 2.0F;
                minX = minY;
            }
        }

        // Only one candidate is used per binding; the other value computed in the same branch is
        // discarded.
        if (activity.contentInfo.binding.equals("1")) {
            values[2] = minX;
        } else {
            values[2] = minY;
        }

        activity.saveReadingState();
        // The page starts at the top, whatever the horizontal offset.
        values[5] = 0.0F;
        matrix.setValues(values);
        // Rendering and the resume task start only after the matrix, arrays and start page are in
        // place, because both read those fields.
        activity.renderExecutor.execute(activity.touchTask);
        activity.resumeExecutor.execute(activity.resumeTask);

        // An interstitial ad is picked from the wall group holding the first section's first
        // region; the group search matches the cover ad search above.
        if (activity.contentInfo.sections.size() > 0) {
            ArrayList regions = activity.contentInfo.sections.get(0).regions;
            if (regions != null && regions.size() != 0) {
                ContentRegion targetRegion = (ContentRegion) regions.get(0);
                Context context = activity.appContext;
                String regionId = targetRegion.regionId;
                int groupIndex = 0;
                while (true) {
                    if (activity.adRotation == null || groupIndex >= activity.adRotation.wallIds.size()) {
                        groupIndex = -1;
                        break;
                    }
                    ArrayList regionIds = (ArrayList) activity.adRotation.wallIds.get(groupIndex);
                    if (regionIds != null && regionIds.contains(regionId)) {
                        break;
                    }
                    groupIndex++;
                }

                ContentAsset adAsset;
                if (groupIndex == -1) {
                    adAsset = null;
                } else {
                    ArrayList assetIds = (ArrayList) activity.adRotation.linkedAreaIds.get(groupIndex);
                    if (assetIds != null && assetIds.size() != 0) {
                        // Pick the least recently shown ad whose interval has passed
                        SharedPreferences shownPrefs = context.getSharedPreferences("interstitial", 0);
                        // Among assets whose minimum interval has passed, the one shown longest
                        // ago wins, and an asset never shown has stored time 0 so it wins first.
                        // On equal times the earlier asset in the list is kept, because the equal
                        // case continues without replacing it.
                        int assetCount = assetIds.size();
                        String selectedId = null;
                        long oldestShown = -1L;
                        for (int i = 0; i < assetCount; i++) {
                            String assetId = (String) assetIds.get(i);
                            long interval = Long.parseLong(((ContentAsset) activity.adRotation.areas.get(assetId)).interval) * 60000L;
                            // interval is a minute count from the asset: "30" gives 1,800,000 ms,
                            // so an asset last shown at time T is eligible again only after T +
                            // 1,800,000.
                            if (System.currentTimeMillis() > shownPrefs.getLong(assetId, 0L) + interval) {
                                if (oldestShown == -1L) {
                                    oldestShown = shownPrefs.getLong(assetId, 0L);
                                } else {
                                    if (oldestShown <= shownPrefs.getLong(assetId, 0L)) {
                                        continue;
                                    }
                                    oldestShown = shownPrefs.getLong(assetId, 0L);
                                }
                                selectedId = assetId;
                            }
                        }
                        // The chosen asset's show time is written at once, which starts its
                        // interval even if the bitmap later fails to decode.
                        if (selectedId != null) {
                            adAsset = (ContentAsset) activity.adRotation.areas.get(selectedId);
                            shownPrefs.edit().putLong(selectedId, System.currentTimeMillis()).commit();
                            // The asset's editDate is stored in milliseconds under the ad_expire
                            // preferences; an editDate that does not parse as yyyyMMddHHmmss
                            // stores 0 instead.
                            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                            SharedPreferences expirePrefs = context.getSharedPreferences("ad_expire", 0);
                            try {
                                Date date = format.parse(adAsset.editDate);
                                expirePrefs.edit().putLong(selectedId, date.getTime()).commit();
                            } catch (ParseException parseException) {
                                parseException.printStackTrace();
                                expirePrefs.edit().putLong(selectedId, 0L).commit();
                            }
                        } else {
                            adAsset = null;
                        }
                    } else {
                        adAsset = null;
                    }
                }

                // The interstitial's views join the attached window: built on the UI thread.
                final ContentAsset chosenAd = adAsset;
                // The ad is chosen on the loader's thread and its views are built on the UI
                // thread; chosenAd is final so the Runnable can capture it.
                activity.uiHandler.post(new Runnable() { @Override public void run() { ContentAsset adAsset = chosenAd;
                ItemListView listView = new ItemListView(activity.getApplicationContext(), activity.viewWidth, activity.contentFrame, activity.uiHandler, activity);
                listView.info = adAsset;
                boolean adDisplayed = false;
                if (adAsset != null) {
                    if (adAsset.assetType.equals("1")) {
                        Bitmap adBitmap;

                        try {
                            // Decodes in two passes: a bounds-only pass reads the size without
                            // allocating pixels, then the real decode uses the chosen sample size.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(adAsset.localPath, options);
                            // An image at least half as wide as listView.pageId is decoded at half
                            // size with scale 0.5; a narrower one is decoded at full size with
                            // scale 1.
                            if (options.outWidth >= listView.pageId / 2) {
                                options.inSampleSize = 2;
                                adAsset.scale = 0.5F;
                            } else {
                                options.inSampleSize = 1;
                                adAsset.scale = 1.0F;
                            }

                            options.inJustDecodeBounds = false;
                            adBitmap = BitmapFactory.decodeFile(adAsset.localPath, options);
                            if (adBitmap != null) {
                                adAsset.width = adBitmap.getWidth();
                                adAsset.height = adBitmap.getHeight();
                            }
                        } catch (Exception adException) {
                            new File(adAsset.localPath).delete();
                            adBitmap = null;
                        } catch (Throwable adThrowable) {
                            adBitmap = null;
                        }

                        // Only a decoded, unrecycled bitmap is shown; its size becomes the list
                        // view's selectedIndex and pageIndex, and an OverlayView is added over the
                        // ad frame with its animation running on a new thread.
                        if (adBitmap != null && !adBitmap.isRecycled()) {
                            ImageView adImage = (ImageView) listView.controls.findViewById(R.id.ad_image);
                            adImage.setImageBitmap(adBitmap);
                            listView.selectedIndex = adBitmap.getWidth();
                            listView.pageIndex = adBitmap.getHeight();
                            ((FrameLayout) listView.controls.findViewById(R.id.ad_frame)).addView(listView.overlay = new OverlayView(listView, listView.context));
                            adImage.setOnTouchListener(listView);
                            OverlayView overlay = listView.overlay;
                            new Thread(new AnimationTask(overlay, 0)).start();
                            adDisplayed = true;
                        }
                    }

                    if (adDisplayed) {
                        // viewSize is the display time in seconds: "5" posts the dismiss runnable
                        // after 5000 ms; a missing or non-numeric value leaves the 10 second
                        // default.
                        long delay = 10000L;

                        try {
                            delay = Long.parseLong(adAsset.viewSize) * 1000L;
                        } catch (Exception ignored) {
                        }

                        listView.handler.postDelayed(listView.tapHandler, delay);
                    }
                }

                // When no ad could be displayed the ad host view is removed from the content
                // frame, so an empty placeholder is not left over the page.
                if (adDisplayed) {
                    activity.adShown = true;
                } else {
                    activity.contentFrame.removeView(activity.contentFrame.findViewById(R.id.ad_host));
                }
                } });
            }
        }

        // Chains to the UI setup task, which relies on everything this method has prepared.
        if (activity.uiHandler != null) {
            activity.uiHandler.post(new PageLoadTask(activity, 10));
        }

    }

    /**
     * Uploads stored logs with the app context and component; the work is left entirely to
     * LoggingUtils.
     */
    private final void runLogUpload() {
        LoggingUtils.uploadLogs(viewer.appContext, viewer.appComponent);
    }

    /**
     * Reads the 16 zoomed blocks of the current page and its adjacent page from disk into
     * pageCache, stopping as soon as the page changes or a drag or edge lock starts, and marks a
     * page decoded only when all its blocks are present.
     */
    private final void runZoomedPageLoader() {
        BookViewerActivity activity = viewer;
        boolean loaded;
        if (activity.contentLoader != null) {
            int primaryIndex = activity.currentPage;
            int secondaryIndex = activity.adjacentPageIndex(primaryIndex);
            int otherIndex = activity.adjacentPageIndex(primaryIndex);

            // Pass 0 handles the current page and pass 1 the adjacent page; an index of -1 (no
            // adjacent page) is skipped.
            for (int pageIndex = 0; pageIndex < 2; ++pageIndex) {
                int pageNumber;
                if (pageIndex == 0) {
                    pageNumber = primaryIndex;
                } else {
                    pageNumber = otherIndex;
                }
                // Blocks are read only after the content loader reports all parts of that page are
                // complete.
                if (pageNumber != -1 && activity.contentLoader.partsComplete[pageNumber]) {
                    loaded = true;

                    for (int row = 0; row < 4; ++row) {
                        for (int column = 0; column < 4; ++column) {
                            int current = activity.currentPage;
                            // These checks run before every block, so a page turn, edge lock or
                            // drag aborts the whole load within one block read.
                            if (primaryIndex != current && secondaryIndex != current) {
                                return;
                            }

                            boolean touchLocked = activity.isLeftEdgeLocked;
                            if (touchLocked) {
                                return;
                            }

                            boolean dragging = activity.isDragging;
                            if (dragging) {
                                return;
                            }

                            // Row-major index into the 4 by 4 grid: row 2, column 3 is block 11.
                            int blockIndex = row * 4 + column;

                            byte[] existingBlock;
                            try {
                                // An index that does not fit pageCache (for example after
                                // pageCache was rebuilt for another book) ends the load instead of
                                // throwing.
                                existingBlock = activity.pageCache[pageNumber][blockIndex];
                            } catch (Exception indexException) {
                                return;
                            }

                            if (existingBlock == null) {
                                if (primaryIndex == current && !touchLocked && !dragging) {
                                    // Block files live under contentDir + "idt/" and are named by
                                    // the matching image entry in the page's parts list; they are
                                    // read only for the primary page.
                                    String zoomedFile = activity.contentDir + "idt/" + ((ImageSource) ((ArrayList) activity.contentInfo.pages.get(pageNumber).imageSet.parts.images).get(blockIndex)).fileName;
                                    if (FileUtils.exists(zoomedFile)) {
                                        try {
                                            activity.pageCache[pageNumber][blockIndex] = LoggingUtils.readDeobfuscatedFile(zoomedFile);
                                            if (activity.pageCache[pageNumber][blockIndex] != null) {
                                                if (activity.isZoomAnimating) {
                                                    activity.pageView.dragBy(0.0F, 0.0F);
                                                }
                                                // A block that was read successfully keeps loaded
                                                // true; a zoom-animating view is repainted after
                                                // each block so the sharp tiles appear as they
                                                // arrive.
                                                continue;
                                            }
                                        } catch (Exception readException) {
                                        } catch (Throwable readError) {
                                            System.gc();
                                        }
                                    }
                                }

                                // Any block still missing (unread file, read failure, or the
                                // adjacent page's blocks, which this method never reads) marks the
                                // page as not fully decoded.
                                loaded = false;
                            }
                        }
                    }

                    // pageDecoded is true only when every one of the 16 blocks was present; a
                    // repaint follows unless zooming or edge-locked, and only while the viewer is
                    // still on this pair of pages.
                    activity.pageDecoded[pageNumber] = loaded;
                    if (!activity.isZooming && !activity.isLeftEdgeLocked) {
                        int current = activity.currentPage;
                        if (primaryIndex == current || secondaryIndex == current) {
                            activity.pageView.dragBy(0.0F, 0.0F);
                        }
                    }

                    // In portrait only one page is visible, so the adjacent page is not processed.
                    if (activity.viewHeight > activity.viewWidth) {
                        return;
                    }
                }
            }

        }
    }

    /**
     * Hides the progress dialog if the activity has created one.
     */
    private final void hideProgress() {
        BookViewerActivity activity = viewer;
        if (activity.progressDialog != null) {
            activity.progressDialog.hide();
        }
    }

    /**
     * Keeps the current page and up to two pages on each side, wrapping past either end of the
     * book, drops the images of all other pages, then makes sure each kept page is loaded.
     */
    private final void evictDistantPages() {
        BookViewerActivity activity = viewer;
        int center = activity.currentPage;
        int[] keepPages = new int[6];
        int last = activity.contentInfo.pages.size() - 1;
        keepPages[0] = center;
        keepPages[1] = center + 1;
        keepPages[2] = center - 1;
        // Example with 10 pages (last 9) and current page 0: the kept pages are 0, 1, 9, 2, 8 and
        // 3, since the page before 0 wraps to 9 and a page after 9 wraps to 0.
        if (keepPages[1] > last) {
            keepPages[1] = 0;
        }

        if (keepPages[2] < 0) {
            keepPages[2] = last;
        }

        keepPages[3] = keepPages[1] + 1;
        keepPages[4] = keepPages[2] - 1;
        if (keepPages[3] > last) {
            keepPages[3] = 0;
        }

        if (keepPages[4] < 0) {
            keepPages[4] = last;
        }

        keepPages[5] = keepPages[3] + 1;
        if (keepPages[5] > last) {
            keepPages[5] = 0;
        }

        // Release every page outside the current one and its neighbours
        boolean[] readyLock = activity.pageLoaded;
        if (readyLock != null && activity.pageImages != null) {
            synchronized (readyLock) {
                for (int i = 0; i <= last; ++i) {
                    if (i != keepPages[0] && i != keepPages[1] && i != keepPages[2] && i != keepPages[3] && i != keepPages[4] && i != keepPages[5]) {
                        activity.pageLoaded[i] = false;
                        activity.pageImages[i] = null;
                    }
                }
            }
        }

        // Kept pages load in order: current, next, previous, then the outer ring; loading stops if
        // the current page changes meanwhile, because the kept set is then stale.
        for (int i = 0; i <= 5; ++i) {
            if (center != activity.currentPage) {
                break;
            }

            // When a page cannot be loaded its flag and image are cleared under the same lock and
            // the remaining kept pages are not attempted.
            if (!BookViewerActivity.ensurePageLoaded(activity, keepPages[i])) {
                boolean[] pageLock = activity.pageLoaded;
                if (pageLock != null) {
                    synchronized (pageLock) {
                        boolean[] ready = activity.pageLoaded;
                        if (ready != null) {
                            ready[keepPages[i]] = false;
                        }

                        byte[][] images = activity.pageImages;
                        if (images != null) {
                            images[keepPages[i]] = null;
                        }
                    }
                    return;
                }
            }
        }

    }

    /**
     * Asks the media controller to hide without any notice; task types 4, 8 and unknown types all
     * end here.
     */
    private final void flushRenderer() {
        viewer.mediaController.hideQuietly();
    }

    /**
     * Posts an error dialog with a fixed title and message, sets isPageLocked and asks for a UI
     * update.
     */
    private final void showLoadError() {
        BookViewerActivity activity = viewer;
        activity.postDialog("スクラップエラー", 16, "スクラップに失敗しました。通信環境の良い場所で再度お試しください。");
        activity.isPageLocked = true;
        activity.postUiUpdate();
    }

    /**
     * Builds the viewer's page toolbar, thumbnail list, buttons and side menu from the state
     * prepared by the book load task, adds the page and tap views to the content frame, and then
     * either jumps to a requested article or shows the start page.
     */
    private final void setupViewerUi() {
        BookViewerActivity activity = viewer;
        ImageViewerAct imageViewer = (ImageViewerAct) activity;
        int targetPage = 0;
        if (imageViewer.contentInfo != null) {
            imageViewer.lastOrientation = imageViewer.getResources().getConfiguration().orientation;

            // Thumbnail width is 70 percent of a third of the display's short side; the division
            // by 3 is integer division. A 1080-pixel short side gives 360, so gridItemWidth is 252
            // and pageTotal is 252 / 2 * 3 = 378.
            double shortSide = Math.min(imageViewer.getWindowManager().getDefaultDisplay().getWidth(), imageViewer.getWindowManager().getDefaultDisplay().getHeight()) / 3;
            imageViewer.gridItemWidth = (int) (shortSide * 0.7D);
            imageViewer.pageTotal = imageViewer.gridItemWidth / 2 * 3;
            imageViewer.loadPreferences();
            int pageCount = imageViewer.contentInfo.pages.size();
            imageViewer.pageItems = new ThumbnailItem[pageCount];

            // One thumbnail item per page, built from the first thumbnail image file name and the
            // page title.
            for (int i = 0; i < pageCount; ++i) {
                String fileName = ((ImageSource) ((ArrayList) imageViewer.contentInfo.pages.get(i).imageSet.thumb.images).get(0)).fileName;
                String title = imageViewer.contentInfo.pages.get(i).title;
                String pageType = imageViewer.contentInfo.pages.get(i).type;
                imageViewer.pageItems[i] = new ThumbnailItem(fileName, title);
            }

            imageViewer.updateThumbnailIcons();
            imageViewer.pageSuffix = "";
            imageViewer.toolBar = (ToolBarBase) imageViewer.getLayoutInflater().inflate(R.layout.activity_viewer_pagecontrols, (ViewGroup) null);
            imageViewer.pageListView = (PageListView) imageViewer.toolBar.findViewById(R.id.pagelistview);
            imageViewer.pageListView.sethandler(imageViewer.uiHandler2);
            imageViewer.pageListView.setOnPagelistSelectedListener(imageViewer);
            // With binding "1" the thumbnail strip and seek bar run in the opposite direction to
            // the other binding.
            imageViewer.pageListView.setBindingSide(imageViewer.contentInfo.binding.equals("1"));
            imageViewer.pageSeekBar = (SeekBar) imageViewer.toolBar.findViewById(R.id.pageSeekBar);
            imageViewer.pageSeekBar.setOnSeekBarChangeListener(imageViewer);
            imageViewer.pageTitleText = (TextView) imageViewer.toolBar.findViewById(R.id.pageTitleText);
            imageViewer.pageTitleText.setGravity(1);
            Animation fadeIn = AnimationUtils.loadAnimation(imageViewer.getApplicationContext(), R.anim.dialog_fade_in);
            imageViewer.toolBar.setFadeinAnimation(fadeIn);
            Animation fadeOut = AnimationUtils.loadAnimation(imageViewer.getApplicationContext(), R.anim.dialog_fade_out);
            imageViewer.toolBar.setFadeoutAnimation(fadeOut);
            ToolBarBase toolBar = imageViewer.toolBar;
            toolBar.hideTimer = imageViewer.timer;
            imageViewer.pageSeekBar.setMax(imageViewer.contentInfo.pages.size() - 1);
            // The seek bar is reversed for binding "1": with 12 pages (max 11) and current page 3
            // the progress is 8.
            imageViewer.pageSeekBar.setProgress(imageViewer.contentInfo.binding.equals("1") ? imageViewer.pageSeekBar.getMax() - imageViewer.currentPage : imageViewer.currentPage);
            imageViewer.updatePageLabels(imageViewer.currentPage);
            imageViewer.pageTitleText.setText(imageViewer.pageTitle);
            imageViewer.footerText = (TextView) imageViewer.toolBar.findViewById(R.id.footerText);
            imageViewer.footerText.setText(imageViewer.contentInfo.contents);
            // The media entry is looked up in the main list first and then in the "SUB" sub list;
            // a back-number medium makes the footer text touchable.
            ContentItem mediaItem = imageViewer.appComponent.mediaList.findItem(imageViewer.contentInfo.mediaCode);
            if (mediaItem == null) {
                mediaItem = ((MediaListResponse) imageViewer.appComponent.subMediaLists.get("SUB")).findItem(imageViewer.contentInfo.mediaCode);
            }

            if (mediaItem.backNumber) {
                imageViewer.footerText.setOnTouchListener(new ViewerTouchListener(0, imageViewer));
            }

            // Download progress as a whole percent, at least 1 while anything is pending: 40 items
            // with 10 pending gives 75, and 40 items with 40 pending gives 1 rather than 0. With
            // no items it reads 100.
            imageViewer.lastPageIndex = imageViewer.contentLoader.countItems();
            int downloaded = imageViewer.lastPageIndex - imageViewer.contentLoader.collectPendingItems().length;
            int totalItems = imageViewer.lastPageIndex;
            int percent;
            if (totalItems != 0) {
                percent = Math.max(downloaded * 100 / totalItems, 1);
            } else {
                percent = 100;
            }

            imageViewer.headerText = (TextView) imageViewer.toolBar.findViewById(R.id.headerText);
            imageViewer.headerText.setText(String.valueOf(percent) + "%");
            imageViewer.progressBar = (ProgressBar) imageViewer.toolBar.findViewById(R.id.progressBar);
            imageViewer.progressBar.setMax(100);
            imageViewer.progressBar.setProgress(percent);
            // At 100 percent the header text and progress bar are set to GONE.
            if (percent == 100) {
                imageViewer.headerText.setVisibility(8);
                imageViewer.progressBar.setVisibility(8);
            }

            imageViewer.controlLayout = (LinearLayout) imageViewer.toolBar.findViewById(R.id.controlLayout);
            // Touches on the control and index panels are handed to ConsumeTouchListener instead
            // of reaching the page behind them.
            imageViewer.controlLayout.setOnTouchListener(new ConsumeTouchListener(0));
            imageViewer.indexLayout = (LinearLayout) imageViewer.toolBar.findViewById(R.id.indexLayout);
            imageViewer.indexLayout.setOnTouchListener(new ConsumeTouchListener(1));
            imageViewer.setupIndexPanel();
            imageViewer.pageAdapter = new MultiTypeListAdapter(imageViewer, imageViewer.getApplicationContext(), R.layout.items14, imageViewer.pageItems);
            int orientation = imageViewer.getResources().getConfiguration().orientation;
            imageViewer.pageListView.setInitOrientasion(orientation);
            PageListView pageListView = imageViewer.pageListView;
            pageListView.adapter = imageViewer.pageAdapter;
            pageListView.reversePadding = imageViewer.contentInfo.hasLinks;
            // The observer is registered before populate(), so the thumbnail strip rebuilds
            // whenever the adapter's data changes afterwards.
            ListChangeObserver observer = new ListChangeObserver(3, pageListView);
            pageListView.adapter.registerDataSetObserver(observer);
            pageListView.populate();
            HorizontalScrollView scrollView = (HorizontalScrollView) imageViewer.toolBar.findViewById(R.id.pageHorizontalScroll);
            imageViewer.pageListView.setParentHorizontalScrollView(scrollView);
            // The strip is 80 pixels taller than pageTotal, 458 in the 1080-pixel example above.
            imageViewer.pageListView.setHeight(imageViewer.pageTotal + 80);
            FrameLayout button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.closeBtn);
            // Each toolbar button shares one ViewerClickHandler class; the integer code chooses
            // the action inside it, so codes must stay unique per button.
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 6));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.pageNextBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 7));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.pageBackBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 8));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.pageNextLongBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 9));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.pageBackLongBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 10));
            ImageButton soundButton = (ImageButton) imageViewer.toolBar.findViewById(R.id.soundBtn);
            soundButton.setOnClickListener(new ViewerClickHandler(imageViewer, 0));
            ImageButton menuButton = (ImageButton) imageViewer.toolBar.findViewById(R.id.menuBtn);
            menuButton.setOnClickListener(new ViewerClickHandler(imageViewer, 1));
            imageViewer.pageIndexText = (TextView) imageViewer.toolBar.findViewById(R.id.pageIndexText);
            imageViewer.pageIndexText.setText(imageViewer.pageNumberLabel);
            imageViewer.pageIndexText.setOnClickListener(new ViewerClickHandler(imageViewer, 2));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.indexCloseBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 3));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.indexRefreshBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 4));
            button = (FrameLayout) imageViewer.toolBar.findViewById(R.id.indexOpenBtn);
            button.setOnClickListener(new ViewerClickHandler(imageViewer, 5));
        }

        // The tap handler view is created and added after the page view, which puts it above the
        // page view in the frame's drawing order.
        activity.postUiUpdate();
        activity.tapHandler = new OverlayView(activity.appContext, activity);
        activity.contentFrame.addView(activity.pageView);
        activity.contentFrame.addView(activity.tapHandler);
        imageViewer.drawerLayout2 = (DrawerLayout) imageViewer.findViewById(R.id.drawerLayout2);
        // Mode 1 is LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be swiped open and is closed
        // now.
        imageViewer.drawerLayout2.setDrawerLockMode(1);
        imageViewer.drawerLayout2.closeDrawers();
        imageViewer.drawerLayout2.setOnKeyListener(new NoOpKeyListener(imageViewer, 0));
        // The layout's placeholder menu view is swapped for a CustomMenuView in the same parent,
        // which keeps its position in the layout.
        MenuView emptyMenu = (MenuView) imageViewer.findViewById(R.id.customMenuView1);
        ViewGroup customRoot = (ViewGroup) emptyMenu.getParent();
        customRoot.removeView(emptyMenu);
        imageViewer.customMenuView = new CustomMenuView(imageViewer);
        customRoot.addView(imageViewer.customMenuView);
        // The menu is 320 dp wide, rounded to pixels, and full height; gravity 5 is Gravity.RIGHT.
        // At density 2.0 the width is 640 pixels.
        DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams((int) (0.5D + (double) (320.0F * imageViewer.getResources().getDisplayMetrics().density)), -1);
        drawerParams.gravity = 5;
        imageViewer.customMenuView.setLayoutParams(drawerParams);
        imageViewer.customMenuView.setChoiceMode(1);
        imageViewer.customMenuView.setDrawSelectorOnTop(true);
        imageViewer.customMenuView.setDivider(Color.parseColor("#FFFFFF"));
        imageViewer.customMenuView.setDividerHeight(0);
        imageViewer.customMenuView.setBackgroundColor(Color.parseColor("#111111"));
        imageViewer.customMenuView.addHeader(Color.parseColor("#FFFFFF"), imageViewer.getString(R.string.about_app_header));
        CustomMenuView menuView = imageViewer.customMenuView;
        Context menuCtx = menuView.getContext();
        ArrayList menuItems = menuView.menuItems;
        MultiViewAdapter menuAdapter = menuView.adapter = new MultiViewAdapter(menuView, menuCtx, menuItems);

        menuView.setAdapter(menuAdapter);
        menuView.setOnItemClickListener(new ItemClickHandler(0, menuView));
        imageViewer.customMenuView.setDivider(Color.parseColor("#FFFFFF"));
        imageViewer.customMenuView.setBackgroundColor(imageViewer.getResources().getColor(R.color.menu_bg));
        imageViewer.customMenuView.addItem(26, imageViewer.getString(R.string.menu_mode_title));
        imageViewer.customMenuView.addItem(2, imageViewer.getString(R.string.menu_close_after_reading));
        imageViewer.customMenuView.addItem(27, imageViewer.getString(R.string.menu_enter_reader_title));
        boolean contentAvailable = false;
        // Article tools (scrap, web search, memo) are offered only when the feed has at least one
        // category with entries; the loop stops at the first such category.
        if (imageViewer.newsFeed != null) {
            contentAvailable = false;

            for (int i = 0; i < imageViewer.newsFeed.pages.size(); ++i) {
                if (((Category) imageViewer.newsFeed.pages.get(i)).entries.size() > 0) {
                    contentAvailable = true;
                }

                if (contentAvailable) {
                    break;
                }
            }
        }

        if (contentAvailable) {
            imageViewer.customMenuView.addItem(23, imageViewer.getString(R.string.menu_scrap_title));
            imageViewer.customMenuView.addItem(24, imageViewer.getString(R.string.menu_web_search_title));
            imageViewer.customMenuView.addItem(25, imageViewer.getString(R.string.menu_memo_title));
        } else if (imageViewer.contentInfo.mediaCode.equals("MME")) {
            imageViewer.customMenuView.addItem(34, imageViewer.getString(R.string.menu_extra_title));
        }

        // The index open button is made INVISIBLE when there are no articles, which keeps its
        // space in the toolbar.
        if (!contentAvailable) {
            FrameLayout indexOpenButton = (FrameLayout) imageViewer.toolBar.findViewById(R.id.indexOpenBtn);
            indexOpenButton.setVisibility(4);
        }

        ContentItem descMedia = imageViewer.appComponent.mediaList.findItem(imageViewer.contentInfo.mediaCode);
        if (descMedia == null) {
            descMedia = ((MediaListResponse) imageViewer.appComponent.subMediaLists.get("SUB")).findItem(imageViewer.contentInfo.mediaCode);
        }

        // Back-number media also offer downloading all items, using the same main-then-"SUB"
        // lookup as the footer above.
        if (descMedia.backNumber) {
            imageViewer.customMenuView.addItem(7, imageViewer.getString(R.string.menu_download_all_items));
        }

        String mediaGroup = "";

        // Finds the group name of the first media group holding this media code; it stays "" when
        // no group does, and search is offered unless the group is "third".
        for (int groupIndex = 0; groupIndex < imageViewer.appComponent.mediaList.mediaGroups.size(); ++groupIndex) {
            for (int itemIndex = 0; itemIndex < ((MediaGroupInfo) imageViewer.appComponent.mediaList.mediaGroups.get(groupIndex)).items.size(); ++itemIndex) {
                if (((ContentItem) ((MediaGroupInfo) imageViewer.appComponent.mediaList.mediaGroups.get(groupIndex)).items.get(itemIndex)).mediaCode.equals(imageViewer.contentInfo.mediaCode)) {
                    mediaGroup = ((MediaGroupInfo) imageViewer.appComponent.mediaList.mediaGroups.get(groupIndex)).groupName;
                    break;
                }
            }

            if (!mediaGroup.equals("")) {
                break;
            }
        }

        if (!mediaGroup.equals("third")) {
            imageViewer.customMenuView.addItem(22, imageViewer.getString(R.string.menu_search_title));
        }

        imageViewer.customMenuView.addItem(3, imageViewer.getString(R.string.menu_hold_subscription_link));
        imageViewer.customMenuView.addItem(29, imageViewer.getString(R.string.menu_close_and_back));
        imageViewer.customMenuView.addItem(31, imageViewer.getString(R.string.menu_other_apps_title));
        imageViewer.customMenuView.addItem(33, imageViewer.getString(R.string.menu_share_app));
        // Scrap save and restore items appear only when the matching upload or download URL is set
        // and non-empty in the settings.
        if (imageViewer.appComponent != null && imageViewer.appComponent.settings != null && imageViewer.appComponent.settings.uploadScrapUrl != null && !imageViewer.appComponent.settings.uploadScrapUrl.equals("")) {
            imageViewer.customMenuView.addItem(41, "スクラップデータ一時保存");
        }

        if (imageViewer.appComponent != null && imageViewer.appComponent.settings != null && imageViewer.appComponent.settings.downloadScrapUrl != null && !imageViewer.appComponent.settings.downloadScrapUrl.equals("")) {
            imageViewer.customMenuView.addItem(42, "スクラップデータ復元");
        }

        imageViewer.customMenuView.addItem(32, imageViewer.getString(R.string.menu_info_title));
        imageViewer.customMenuView.setListener(imageViewer.defaultCallback);
        // Posts a ViewerUpdateTask (type 4) to the UI handler when one exists.
        if (imageViewer.uiHandler != null) {
            imageViewer.uiHandler.post(new ViewerUpdateTask(imageViewer, 4));
        }

        // The tap handler thread starts only once the menus and views are in place.
        activity.tapHandler.startThread();
        // A requested article id takes precedence over showing the start page; an empty id is
        // cleared and the method returns without calling changePage.
        if (activity.kijiId != null) {
            if (activity.kijiId.equals("")) {
                activity.kijiId = null;
                return;
            }

            String pendingItem = activity.kijiId;
            if (activity.newsFeed != null) {
                // Finds the category holding the article with this kid, then the page whose pageId
                // equals that category's title; when either search fails the jump goes to page 0.
                search:
                for (int categoryIndex = 0; categoryIndex < activity.newsFeed.pages.size(); ++categoryIndex) {
                    for (int entryIndex = 0; entryIndex < ((Category) activity.newsFeed.pages.get(categoryIndex)).entries.size(); ++entryIndex) {
                        if (((ChapterInfo) ((Category) activity.newsFeed.pages.get(categoryIndex)).entries.get(entryIndex)).kid.equals(pendingItem)) {
                            String pageId = ((Category) activity.newsFeed.pages.get(categoryIndex)).title;
                            for (int pageIndex = 0; pageIndex < activity.contentInfo.pages.size(); ++pageIndex) {
                                if (activity.contentInfo.pages.get(pageIndex).pageId.equals(pageId)) {
                                    targetPage = pageIndex;
                                    break;
                                }
                            }
                            break search;
                        }
                    }
                }
            }

            // The article id is cleared after use so a later UI setup does not jump to it again.
            activity.selectBookItem(targetPage, activity.kijiId);
            activity.kijiId = null;
            return;
        }

        // Without an article request the current page is shown directly, with touch blocked only
        // for the changePage call.
        activity.isLeftEdgeLocked = false;
        activity.isSnapping = false;
        activity.isZoomedIn = true;
        activity.isTouchBlocked = true;
        activity.pageView.changePage(activity.currentPage, activity.currentPage, 0);
        activity.isTouchBlocked = false;
    }

    // Doubles single quotes so a value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // Doubling quotes keeps a value inside its SQL string literal: O'Neil becomes O''Neil.
        // Null is returned unchanged, and string concatenation then puts the text null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
