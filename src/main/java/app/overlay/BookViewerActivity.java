/*
 * Runs a paged reader screen. onCreate loads a ContentInfo through ContentCache, sizes a bitmap
 * cache from the screen, computes per-page fit scales and starts a loader thread. After that,
 * onTouch drives a touchMode state machine for dragging, pinch zoom, page flips, double-tap zoom
 * onto an article and editing a selection rectangle. To draw, the code sets renderMode and submits
 * pageView to the single-thread renderExecutor; the helper tasks and listeners receive this
 * activity and work on its public fields, so those fields are the state shared between threads and
 * classes. Taps on link rectangles and rotated ad regions go through handleHitAreas to
 * handleHitAction, and most user actions are written to AdDataDatabase with Tokyo-zone timestamps.
 * Several paths cast this to ImageViewerAct, so the concrete subclass is expected to be that
 * activity.
 */
package app.overlay;

import selronix.jp.papers.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.api.AreaMapResponse;
import app.api.ApiRequest;
import app.api.ContentAsset;
import app.settings.AppComponent;
import app.download.BaseActivity;
import app.factory.MultiWrapper;
import app.upload.MessengerIpcClient;
import app.contents.Category;
import app.contents.CategoryList;
import app.contents.ChapterInfo;
import app.contents.ContentInfo;
import app.contents.ContentRegion;
import app.contents.ImageSource;
import app.contents.NewsFeed;
import app.contents.PageSlot;
import app.database.ContentCache;
import app.database.DownloadBinder;
import app.database.DownloadController;
import app.database.DownloadServiceProxy;
import app.common.FileUtils;
import app.legacy.LoggingUtils;
import app.gallelor.DialogDismissListener;
import app.gallelor.ViewerActionDialog;
import app.gallelor.ViewerUpdateTask;
import app.reader.ReaderUtils;
import storage.AdDataDatabase;
import app.clock.DispatchRunnable;
import app.util.CommonUtils;
import app.util.HttpUtils;

import jp.renrerel.viewer.viewer.MoviePlayerAct;

import selronix.jp.papers.WebSiteAct;
import selronix.jp.papers.WebViewAct;
import selronix.jp.papers.viewer.ImageViewerAct;

public abstract class BookViewerActivity extends BaseActivity implements ContentListener, ServiceConnection,
        GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Scale above which a release after zooming counts as zoomed in and starts the zoom animation,
     * checked together with isZoomedIn in onTouch and handleHitAction. It is set to 0.5 in the
     * static block and set again in onCreate.
     */
    public static float zoomThreshold;
    /**
     * Value of the "index" extra, static so it outlives one instance; -1 means none, and finish
     * puts it back to -1.
     */
    public static int startIndex;
    /**
     * Index into contentInfo.pages of the page being shown. In a landscape spread,
     * computePageIndexes turns it into the pair of pages drawn side by side.
     */
    public int currentPage;
    public FrameLayout contentFrame;
    /**
     * Width in image pixels of what is laid out. onTouch sets it to twice the part width when the
     * view is wider than tall, so two pages form one image, and to one part width otherwise;
     * pageHeight is the part height in both cases.
     */
    public int pageWidth;
    public int pageHeight;
    /**
     * Candidate article found by the latest hit test (selectHotspotAt), not yet acted on.
     * applyPendingHit, onLongPress and confirmSaveBook move it into pendingHit, and
     * onPrepareDialog reads it for dialog 40.
     */
    public ViewerActionDialog selectedHit;
    public PageView pageView;
    /**
     * Per-page, per-part byte buffers. finish replaces every inner entry with one shared one-byte
     * array instead of null, so code that indexes these arrays still finds a non-null value after
     * teardown.
     */
    public byte[][][] pageCache;
    public String contentDir;
    /**
     * Per-page decode flags; finish resets every one of them to false.
     */
    public boolean[] pageDecoded;
    public ContentInfo contentInfo;
    /**
     * Raw bytes of each page's first primary image, filled by ensurePageLoaded. The parallel
     * pageLoaded array marks which entries hold data and is also the monitor ensurePageLoaded
     * locks on.
     */
    public byte[][] pageImages;
    public boolean[] pageLoaded;
    public DownloadController downloadService;
    public Paint bitmapPaint;
    public ContentCache contentLoader;
    public Paint highlightPaint;
    public Intent serviceIntent;
    public BitmapFactory.Options decodeOptions;
    public int hardKeyboardState;
    public int pendingAction;
    /**
     * Selects the work PageView does when it runs on renderExecutor. This class sets 2 after a
     * plain drag ends, 3 when snapping after a slide or swipe, 4 to finish a page flip and 5 to
     * zoom onto a chosen article, always just before submitting pageView.
     */
    public byte renderMode;
    /**
     * Two-step back exit: the first back press shows a toast and sets this, a second back press
     * finishes. Any other key or any accepted touch clears it.
     */
    public boolean backPending;
    public float statusBarHeight;
    public boolean isSinglePage;
    public ProgressDialog progressDialog;
    public boolean isBusy;
    public Bitmap currentBitmap;
    public boolean isZooming;
    public OverlayView tapHandler;
    public boolean isSnapping;
    public MediaPlayer mediaPlayer;
    public boolean isHorizontalSwipe;
    public Context appContext;
    public boolean isTouchDown;
    public AreaMapResponse adRotation;
    public boolean isLeftEdgeLocked;
    public NewsFeed newsFeed;
    public boolean isDragging;
    public boolean isFlipping;
    public boolean forward;
    public boolean nightMode;
    /**
     * State of the onTouch machine. 0 is a fresh touch that may become a tap, 1 a pinch, 2 a free
     * drag, 3 released and settling, 4 a page-flip drag, 6 editing the selection, 7 blocks touch
     * handling, 8 a mode where touches only hit-test articles, 11 a pinch begun while editing, and
     * 12 editing paused after release. Back and onStop return modes 6, 7 and 12 to 0.
     */
    public int touchMode;
    /**
     * Bitmap cache sized in onCreate from the larger view side: 32 above 1700 px, 24 above 1200
     * px, otherwise 16.
     */
    public BitmapLruCache bitmapCache;
    public int touchX;
    public DrawerLayout drawerLayout;
    public int touchY;
    /**
     * Previous move position, the base for each drag delta; it is updated after every accepted
     * move event.
     */
    public float lastX;
    public float lastY;
    /**
     * Where the current gesture went down. It is used for the 10 px drag threshold, the flip
     * direction and the swipe distance test on release.
     */
    public float downX;
    public float downY;
    public long downTime;
    public long lastTapTime;
    /**
     * Flip-drag position: finger x offset plus dragBase (0 or viewWidth), and finger y offset plus
     * clampY.
     */
    public int dragOffsetX;
    public long touchStartTime;
    public int dragOffsetY;
    public float pinchDistance;
    public int dragBase;
    public boolean isSnapback;
    /**
     * Vertical anchor of a flip drag, taken from the down position but snapped to 0 in the top
     * tenth of the view and to viewHeight in the bottom tenth.
     */
    public int clampY;
    public float pinchStartScale;
    /**
     * Midpoint of the two fingers when a pinch starts; on release it becomes the page coordinate
     * written to the zoom log.
     */
    public PointF pinchCenter;
    /**
     * Fling velocity from onFling, already divided by flingDivisor. onTouch compares it with ±10
     * to decide whether a horizontal swipe turns the page.
     */
    public float velocityX;
    /**
     * Converts finger deltas into image units for the selection rectangle (toImageX/toImageY) and
     * reports that rectangle on screen. onStart builds a new one each time.
     */
    public ViewportCalculator viewport;
    /**
     * Screen width and the height left after statusBarHeight is subtracted, both set in onCreate;
     * viewHeight > viewWidth is treated as portrait throughout.
     */
    public int viewWidth;
    public float velocityY;
    public int viewHeight;
    /**
     * Fit scale per page, the smaller of viewWidth/partWidth and viewHeight/partHeight. Pinch zoom
     * never goes below it or above twelve times it.
     */
    public float[] pageScales;
    public boolean keepScreenOn;
    public boolean showControls;
    public boolean hasPageOverlay;
    /**
     * Scale that fitSelectedRegion zooms an article to; onCreate sets it to 1.0.
     */
    public float initialScale;
    public boolean isClickable;
    public boolean isTapEnabled;
    public boolean pagerEnabled;
    public GestureDetector gestureDetector;
    /**
     * Arm flag for handleHitAreas, which tests links only while it is true. Every handled action
     * in handleHitAction clears it, so a caller that needs a second hit test must set it again.
     */
    public boolean suppressTap = false;
    /**
     * Divides raw fling velocity (pixels per second). For example, 3000 / 200 gives 15, or 22.5
     * when scrollMode is 2.
     */
    public int flingDivisor = 200;
    /**
     * Handler bound to the thread that builds the activity, used by the post helpers. onDestroy
     * sets it to null, after which postProgress, postMessage and postUiUpdate do nothing.
     */
    public Handler uiHandler = new Handler();
    /**
     * Title and message that onCreateDialog copies into a new dialog.
     */
    public String dialogTitle = "";
    public String dialogMessage = "";
    /**
     * Part of the selection being dragged in mode 6: 3 top-left, 4 top-right, 5 bottom-right, 6
     * bottom-left, 2 the whole rectangle, 1 the page underneath.
     */
    public int dragHandle = 2;
    /**
     * Current zoom; the pinch code keeps it between the page's fit scale and twelve times that.
     */
    public float currentScale = 1.0F;
    /**
     * Fling tuning switch; when it is 2, onFling multiplies velocities by 1.5.
     */
    public int scrollMode = 4;
    public float pivotX = 0.0F;
    public float pivotY = 0.0F;
    public float lastSpan = 1.0F;
    public boolean isZoomAnimating = false;
    /**
     * Flag that a zoom past zoomThreshold should be animated on release. handleHitAction and the
     * release path reset it after they start the animation.
     */
    public boolean isZoomedIn = false;
    public int tapCount = 0;
    public final Matrix imageMatrix = new Matrix();
    /**
     * Single-thread executors, so work submitted to each runs in order and never overlaps:
     * rendering on renderExecutor, touchTask after each release, resumeTask on resume.
     */
    public final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService touchExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService resumeExecutor = Executors.newSingleThreadExecutor();
    public final boolean[] slotBusy = new boolean[2];
    public boolean isReadyToLoad = true;
    public boolean dirtyFlag = false;
    /**
     * Ad chosen for each region, keyed "<pageIndex>_<regionId>", for example "3_A1".
     * prepareHitCache fills it; drawHotspots and handleHitAreas read it.
     */
    public HashMap<String, ContentAsset> hitCache = new HashMap<>();
    public boolean isSingleMedia = false;
    public boolean isFreeMedia = false;
    public String kijiId = null;
    public boolean isClosing = false;
    public boolean isFirstStart = true;
    public boolean isTouchBlocked = false;
    public final ViewerCallback viewerCallback = new ViewerCallback(this);
    /**
     * Whether the lock screen was up at onResume. onWindowFocusChanged then restarts resumeTime,
     * so time behind the lock screen is not counted as reading time.
     */
    public boolean wasKeyguardLocked = false;
    /**
     * Target matrix that fitSelectedRegion computes for zooming onto an article. selectBookItem
     * copies it into imageMatrix right away; the double-tap path leaves it for PageView.
     */
    public final float[] matrixValues = new float[9];
    public boolean isOverlayOpen = false;
    public boolean adShown = false;
    public boolean isAnimating = false;
    public boolean isDrawing = false;
    public boolean skipNextUpdate = false;
    public int pendingDirection;
    /**
     * Name of the audio file being played, compared in playAudio so that tapping the same link
     * again stops playback.
     */
    public String currentMediaFile = null;
    public PlayerController mediaController = null;
    public String dialogUrl = "";
    /**
     * Article reference parsed from a type 12 link, kept while dialog 21 asks for confirmation.
     */
    public MessengerIpcClient pendingBook = null;
    /**
     * Single-tap work, posted with a 300 ms delay so that a second tap can remove it and be
     * handled as a double tap.
     */
    public final PageLoadTask delayedTapTask = new PageLoadTask(this, 0);
    public long resumeTime = 0L;
    public final SparseIntArray pageStates = new SparseIntArray();
    public int pageLoadCount = 0;
    /**
     * Task queued on touchExecutor after every release that ends in mode 3 or 12.
     */
    public final PageLoadTask touchTask = new PageLoadTask(this, 5);
    /**
     * Decode requests in flight, keyed page*100+part with value 1; startPageLoad uses it to skip
     * duplicates.
     */
    public final SparseIntArray loadingPages = new SparseIntArray();
    public final PageLoadTask resumeTask = new PageLoadTask(this, 7);
    /**
     * Gate for confirmSaveBook. true means a save may start; it is set false while one runs, and
     * the cancel listener of dialog 41 sets it back to true.
     */
    public boolean isPageLocked = true;
    /**
     * Article the viewer is zoomed to or focused on. Dropping it is always paired with
     * clearSelection in this class.
     */
    public ViewerActionDialog pendingHit = null;
    /**
     * When set, touches within edgeWidth of the left edge are ignored and the back key finishes at
     * once.
     */
    public boolean edgeOnlyMode = false;
    /**
     * Width in pixels of the ignored left strip in edgeOnlyMode, fixed at 5 by the constructor.
     */
    public final int edgeWidth;

    static {
        new Handler();
        zoomThreshold = 0.5F;
        startIndex = -1;
    }

    public BookViewerActivity() {
        edgeWidth = 5;
    }

    /**
     * Starts decoding one part of one page on a new thread, unless the same part is already
     * pending. The key packs both numbers, so page 3, part 2 gives 302; parts must stay below 100
     * or two keys could collide.
     */
    public static void startPageLoad(BookViewerActivity activity, String path, int page, int part) {
        int key = page * 100 + part;
        SparseIntArray loading = activity.loadingPages;
        // A value of 1 means a BitmapDecodeTask for this key was already started, so a repeated
        // request returns without starting another thread.
        if (loading.get(key) == 1) {
            return;
        }
        loading.put(key, 1);
        new Thread(new BitmapDecodeTask(activity, page, part, path, key)).start();
    }

    /**
     * Logs action "37" for the article in pendingHit, which must be non-null and owned by a
     * ChapterInfo. The page index comes from themeResId. Orientation is "1" when the view is
     * taller than wide and "2" otherwise, and both timestamps are the device clock plus
     * CommonUtils.getTimeDiff, formatted in the Tokyo zone.
     */
    public static void logPageView(BookViewerActivity activity) {
        int portrait = activity.viewHeight > activity.viewWidth ? 1 : 0;
        Context context = activity.getApplicationContext();
        int page = activity.pendingHit.themeResId;
        ContentInfo info = activity.contentInfo;
        String mediaCode = info.mediaCode;
        String publishDate = info.displayDate;
        String version = info.version;
        boolean hasZeromen = info.hasLinks;
        String kizimenId = info.pages.get(page).kindId;
        long timeDiff = CommonUtils.getTimeDiff(activity.getApplicationContext());
        String articleId = ((ChapterInfo) activity.pendingHit.owner).kid;
        String date = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
        String dateTime = CommonUtils.formatDateTime(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
        String orientation = portrait != 0 ? "1" : "2";
        AdDataDatabase.getInstance(context)
                .insertContentAction(mediaCode, publishDate, version, date,
                LoggingUtils.isVersionChanged(context, mediaCode, publishDate), "37", dateTime,
                LoggingUtils.toOneBasedIndex(page, hasZeromen), kizimenId, orientation, "", "", "", articleId,
                0, 0, 0.0F, 0.0F, 0, 0, "");
    }

    /**
     * Makes sure the page's image bytes are in memory, reading them from the content directory
     * when the loader has marked the asset ready. It returns true whenever the loading block is
     * skipped (page already loaded, or asset not flagged ready), and false when the arrays are
     * missing, the file is absent or the read yields nothing.
     */
    public static boolean ensurePageLoaded(BookViewerActivity activity, int page) {
        boolean[] loaded = activity.pageLoaded;
        if (loaded == null) {
            return false;
        }
        // Locking on pageLoaded keeps two loader threads from reading the same file at once and
        // keeps pageImages and pageLoaded in step.
        synchronized (loaded) {
            if (!activity.pageLoaded[page] && activity.contentLoader.assetReady[page]) {
                String dir = activity.contentDir;
                // File path is contentDir + "idt/" + the file name of the first image in the
                // page's primary image set.
                String path = dir + "idt/" + ((ImageSource) ((ArrayList) activity.contentInfo.pages.get(page).imageSet.primary.images).get(0)).fileName;
                if (!new File(path).exists()) {
                    return false;
                }
                byte[][] images = activity.pageImages;
                // The slot is cleared before reading, so a failed read leaves null and the check
                // below returns false without setting pageLoaded.
                images[page] = null;
                try {
                    images[page] = LoggingUtils.readDeobfuscatedFile(path);
                } catch (Throwable e) {
                    e.printStackTrace();
                    activity.pageImages[page] = null;
                }
                if (activity.pageImages[page] == null) {
                    return false;
                }
                activity.pageLoaded[page] = true;
            }
            return true;
        }
    }

    /**
     * Straight-line distance between two points. For example, from (0,0) to (6,8) it is 10,
     * exactly the threshold onTouch uses before a move becomes a drag.
     */
    public static float distanceBetween(float fromX, float fromY, int toX, int toY) {
        return (float)Math.sqrt((float)(Math.pow((double)(toX - fromX), 2.0D) + Math.pow((double)(toY - fromY), 2.0D)));
    }

    /**
     * Distance between the first two pointers; the event must carry at least two. For pointers at
     * (100,200) and (400,600), dx 300 and dy 400 give 500.
     */
    public static float pinchSpan(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float)Math.sqrt((double)(dy * dy + dx * dx));
    }

    /**
     * Midpoint of the first two pointers; for the same pair it is (250,400). It becomes the pivot
     * and the logged pinch centre.
     */
    public static PointF pinchMidpoint(MotionEvent event) {
        PointF point = new PointF();
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
        return point;
    }

    /**
     * Re-runs the hit test at the last touch point, then decides whether the hit article becomes
     * pendingHit. It returns true when a new article was promoted. Without force, hitting the
     * article already in pendingHit (same kid) works as a toggle: the selection is cleared and
     * false is returned, which makes a double tap zoom back out.
     */
    public final boolean applyPendingHit(boolean force) {
        this.updateVisiblePages();
        if (this.selectedHit != null) {
            if (!force) {
                ViewerActionDialog current = this.pendingHit;
                if (current != null && ((ChapterInfo) current.owner).kid.equals(((ChapterInfo) this.selectedHit.owner).kid)) {
                    this.selectedHit = null;
                    this.clearSelection();
                    return false;
                }
            }
            ViewerActionDialog hit = this.pendingHit = this.selectedHit;
            this.selectedHit = null;
            if (hit != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts on one link if the point lies in its rectangle widened by 10 px on each side; for a
     * rect from 100 to 200 across, x from 90 to 210 counts. It returns true for every handled
     * type, even when nothing could be launched, and false when the point misses or the type has
     * no case, so the caller stops searching only on a real hit.
     */
    public final boolean handleHitAction(Rect rect, float x, float y, int type, PageSlot link, int pageIndex, String adId, String adWakuId, String creativeId) {
        if (x >= (float)(rect.left - 10) && x <= (float)(rect.right + 10) && y >= (float)(rect.top - 10) && y <= (float)(rect.bottom + 10)) {
            int targetPage = -1;
            String baseDir = "";
            switch (type) {
                // Type 1 jumps inside the content: tags[0] is matched against each page's pageId,
                // and if found the zoom is reset to that page's fit scale and the page is changed.
                // No match leaves the view as it is, but the tap is still consumed.
                case 1: {
                    String[] params = link.tags;
                    if (params != null) {
                        String pageId = params[0];
                        for (int i = 0; i < this.contentInfo.pages.size(); ++i) {
                            if (this.contentInfo.pages.get(i).pageId.equals(pageId)) {
                                targetPage = i;
                                break;
                            }
                        }
                        if (targetPage >= 0) {
                            float[] values = new float[9];
                            this.imageMatrix.getValues(values);
                            float[] scales = this.pageScales;
                            values[0] = this.currentScale = scales[targetPage];
                            values[4] = scales[targetPage];
                            if (this.viewWidth < this.viewHeight) {
                                this.pageWidth = this.contentInfo.pages.get(targetPage).imageSet.parts.width * 2;
                            } else {
                                this.pageWidth = this.contentInfo.pages.get(targetPage).imageSet.parts.width;
                            }
                            this.pageHeight = this.contentInfo.pages.get(targetPage).imageSet.parts.height;
                            this.isZoomAnimating = false;
                            // If the new fit scale is above zoomThreshold, the jump is followed by
                            // an animated redraw (isZoomAnimating plus dragBy(0,0)); isZoomedIn is
                            // reset afterwards.
                            if (this.currentScale > zoomThreshold) {
                                this.isZoomedIn = true;
                            }
                            this.pendingHit = null;
                            this.clearSelection();
                            if (this.contentInfo.binding.equals("1")) {
                                this.pageView.changePage(this.currentPage, targetPage, 0);
                            } else {
                                this.pageView.changePage(this.currentPage, targetPage, 0);
                            }
                            if (this.isZoomedIn) {
                                this.isZoomAnimating = true;
                                this.pageView.dragBy(0.0F, 0.0F);
                                this.isZoomedIn = false;
                            }
                        }
                    }
                    this.suppressTap = false;
                    return true;
                }
                // Type 2 opens the link target in WebSiteAct with a slide animation. The cast
                // requires the running activity to be an ImageViewerAct.
                case 2: {
                    ImageViewerAct act = (ImageViewerAct) this;
                    String[] params = link.tags;
                    if (params != null && params.length != 0) {
                        String target = params[0];
                        // An ad link (visible) goes through appendUserAttributes and a page link through
                        // replaceUserAttributes, both on ImageViewerAct.
                        String url = link.visible ? act.appendUserAttributes(target) : act.replaceUserAttributes(target);
                        Intent intent = new Intent(act.getApplicationContext(), WebSiteAct.class);
                        intent.putExtra("url", url);
                        act.startActivity(intent);
                        act.overridePendingTransition(R.anim.viewer_slide_in, R.anim.viewer_slide_out);
                    }
                    this.suppressTap = false;
                    return true;
                }
                // Type 3 chooses the handler by the resolved URL's prefix: http goes to openUrl,
                // tel to dialNumber, mail and market to an ACTION_VIEW intent, geo,
                // google.streetview and cbp to a map intent, and any other prefix to openUrl. Each
                // intent is checked with canHandleIntent first, and a failure shows dialog 10, 12
                // or 14.
                case 3: {
                    ImageViewerAct act = (ImageViewerAct) this;
                    String[] params = link.tags;
                    if (params != null && params.length != 0) {
                        String target = params[0];
                        String url;
                        if (link.visible) {
                            url = act.appendUserAttributes(target);
                        } else {
                            url = act.replaceUserAttributes(target);
                        }
                        // The resolved URL is written back into the link's own params array. Any
                        // later reader of link.tags[0] sees the resolved value, not the original
                        // one.
                        String[] resolved = link.tags;
                        resolved[0] = url;
                        // An empty or null resolved URL launches nothing, but the tap is still
                        // reported as handled.
                        if (resolved.length != 0 && url != null && !url.equals("")) {
                            if (url.startsWith("http")) {
                                act.openUrl(url);
                            } else if (url.startsWith("tel")) {
                                act.dialNumber(url);
                            } else if (url.startsWith("mail")) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                if (CommonUtils.canHandleIntent(act.appContext, intent)) {
                                    act.startActivity(intent);
                                } else {
                                    act.postDialog(act.getString(2131624204), 10, act.getString(2131624203));
                                }
                            } else if (url.startsWith("market")) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                if (CommonUtils.canHandleIntent(act.appContext, intent)) {
                                    act.startActivity(intent);
                                } else {
                                    act.postDialog(act.getString(2131624210), 12, act.getString(2131624209));
                                }
                            } else if (!url.startsWith("geo") && !url.startsWith("google.streetview")
                                    && !url.startsWith("cbp")) {
                                act.openUrl(url);
                            } else {
                                // Map URLs use '#' as a separator in the link data, so it becomes
                                // ','; for example "geo:35.6#139.7" becomes "geo:35.6,139.7".
                                String mapUrl = url.replace("#", ",");
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mapUrl));
                                if (CommonUtils.canHandleIntent(act.appContext, intent)) {
                                    act.startActivity(intent);
                                } else {
                                    act.postDialog(act.getString(2131624206), 14, act.getString(2131624205));
                                }
                            }
                        }
                    }
                    this.suppressTap = false;
                    return true;
                }
                // Type 5 opens the dialer with "tel:" followed by tags[0], or with a bare "tel:"
                // when the link has no parameters.
                case 5: {
                    String[] params = link.tags;
                    this.dialNumber(params != null && params.length > 0 ? "tel:" + link.tags[0] : "tel:");
                    this.suppressTap = false;
                    return true;
                }
                // Type 6 writes a mail. The address is tags[0] with "subject", "<" and ">"
                // removed; the subject is tags[1] or "", and the body is tags[2] or baseDir, which
                // is still "" here because only type 11 assigns it.
                case 6:
                    // Type 6 must also carry the string "6" in link.url, or nothing is launched.
                    if (link.url.equals(String.valueOf(6))) {
                        String[] params = link.tags;
                        if (params != null && params.length != 0) {
                            String address = params[0];
                            if (address != null) {
                                String mailAddress = address.replace("subject", "").replace("<", "").replace(">", "");
                                String[] mailParams = link.tags;
                                String subject;
                                if (mailParams.length >= 2) {
                                    subject = mailParams[1];
                                } else {
                                    subject = null;
                                }
                                if (subject == null) {
                                    subject = "";
                                }
                                String body;
                                if (mailParams.length >= 3) {
                                    body = mailParams[2];
                                } else {
                                    body = null;
                                }
                                String text = body != null ? body : baseDir;
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SENDTO");
                                intent.setData(Uri.parse("mailto:" + mailAddress));
                                intent.putExtra("android.intent.extra.SUBJECT", subject);
                                // The body stores line breaks as the two characters backslash and
                                // n; the regex turns each pair into a real newline.
                                intent.putExtra("android.intent.extra.TEXT", text.replaceAll("\\\\n", "\n"));
                                if (CommonUtils.canHandleIntent(this.appContext, intent)) {
                                    this.startActivity(intent);
                                } else {
                                    this.postDialog(this.getString(2131624204), 10, this.getString(2131624203));
                                }
                            }
                        }
                    }
                    this.suppressTap = false;
                    return true;
                // Type 7 only consumes the tap; no action is taken for it.
                case 7:
                    this.suppressTap = false;
                    return true;
                // Types 8 and 9 both go to playAudio, which starts the file or stops it if it is
                // already playing.
                case 8:
                    this.playAudio(link);
                    this.suppressTap = false;
                    return true;
                case 9:
                    this.playAudio(link);
                    this.suppressTap = false;
                    return true;
                // Type 10 plays a video in MoviePlayerAct. The file name is the last path segment
                // of tags[0]. The file path is tags[1] when that is present and neither "" nor
                // "null"; otherwise the file is looked up in the content's idt folder.
                case 10: {
                    String moviePath = link.tags[0];
                    String fileName = moviePath.split("/")[moviePath.split("/").length - 1];
                    String[] params = link.tags;
                    String second;
                    String filePath;
                    if (params.length > 1 && (second = params[1]) != null && !second.equals("") && !link.tags[1].equals("null")) {
                        filePath = link.tags[1];
                    } else {
                        String storagePath = CommonUtils.getStoragePath(this.getApplicationContext(), this.appComponent.debug);
                        String rootDir = this.appComponent.adminContentsPath;
                        String mediaCode = this.contentInfo.mediaCode;
                        String contentId = this.contentInfo.contentId;
                        filePath = FileUtils.concat(storagePath + "/" + rootDir + "/" + mediaCode + "/" + contentId + "/idt//", fileName);
                    }
                    int dot = fileName.lastIndexOf(".");
                    // A file is treated as encoded when its extension is exactly "abe". For
                    // example, "clip.abe" gives 1 and "clip.mp4" or "clip" gives 0.
                    int encrypted = dot != -1 && fileName.substring(dot + 1).equals("abe") ? 1 : 0;
                    String storagePath = CommonUtils.getStoragePath(this.getApplicationContext(), this.appComponent.debug);
                    String rootDir = this.appComponent.adminContentsPath;
                    String mediaCode = this.contentInfo.mediaCode;
                    String contentId = this.contentInfo.contentId;
                    String tmpPath = FileUtils.concat(storagePath + "/" + rootDir + mediaCode + "/" + contentId + "/tmp/", fileName);
                    // Encoded files are copied to the content's tmp folder through LoggingUtils
                    // and the copy is played; if the copy fails, or the file is not encoded, the
                    // original path is used.
                    String playPath = encrypted != 0 && LoggingUtils.copyObfuscatedFile(filePath, tmpPath) ? tmpPath : filePath;
                    new Intent();
                    Intent intent = new Intent(this.appContext, MoviePlayerAct.class);
                    // The player receives the content and ad identifiers along with the path, so
                    // it can attribute the playback to this page, ad and link.
                    intent.putExtra("filepath", playPath);
                    intent.putExtra("isAD", true);
                    intent.putExtra("index", pageIndex);
                    intent.putExtra("companyCode", this.contentInfo.categoryCode);
                    intent.putExtra("mediaCode", this.contentInfo.mediaCode);
                    intent.putExtra("publishDate", this.contentInfo.displayDate);
                    intent.putExtra("version", this.contentInfo.version);
                    intent.putExtra("hasZeromen", this.contentInfo.hasLinks);
                    intent.putExtra("kizimenID", this.contentInfo.pages.get(pageIndex).kindId);
                    intent.putExtra("adID", adId);
                    intent.putExtra("adWakuID", adWakuId);
                    intent.putExtra("creativeID", creativeId);
                    intent.putExtra("linkID", link.label);
                    this.startActivity(intent);
                    this.overridePendingTransition(R.anim.movie_open_enter, R.anim.viewer_slide_out);
                    this.suppressTap = false;
                    return true;
                }
                // Type 11 unpacks a zip named by tags[1] into tmp/<zip file name>/ under the admin
                // contents path and opens its index.html in WebViewAct as a local page. Any I/O
                // error ends the action without launching a viewer.
                case 11: {
                    String zipPath = link.tags[1];
                    String name = new File(zipPath).getName();
                    String extractDir = FileUtils.concat(new StringBuilder().append(CommonUtils.getStoragePath(this.getApplicationContext(), this.appComponent.debug)), this.appComponent.adminContentsPath,
                            "tmp/") + name + "/";
                    if (!FileUtils.exists(extractDir)) {
                        new File(extractDir).mkdirs();
                    }
                    try {
                        ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipPath));
                        while (true) {
                            ZipEntry entry = zipStream.getNextEntry();
                            if (entry == null) {
                                break;
                            }
                            if (entry.isDirectory()) {
                                continue;
                            }
                            File file = new File(extractDir + entry.getName());
                            // skip entries that would be written outside the extraction directory
                            if (!file.getCanonicalPath().startsWith(extractDir)) {
                                continue;
                            }
                            if (!new File(file.getParent() + "/").exists()) {
                                new File(file.getParent() + "/").mkdirs();
                            }
                            // Each file entry is copied in 1 KB chunks. The entry is closed before
                            // the output stream, so the next getNextEntry starts cleanly.
                            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file.getPath()));
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = zipStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                            zipStream.closeEntry();
                            output.close();
                            // baseDir becomes the folder of the last index.html extracted, and
                            // that folder is what WebViewAct is given.
                            if (file.getName().equals("index.html")) {
                                baseDir = file.getParent() + "/";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.suppressTap = false;
                        return true;
                    }
                    new Intent();
                    ImageViewerAct act = (ImageViewerAct) this;
                    Intent intent = new Intent(act, WebViewAct.class);
                    intent.putExtra("isLocal", true);
                    intent.putExtra("baseDirPath", baseDir);
                    intent.putExtra("fileName", "index.html");
                    this.startActivity(intent);
                    this.overridePendingTransition(R.anim.viewer_slide_in, R.anim.viewer_slide_out);
                    this.suppressTap = false;
                    return true;
                }
                // Type 12 points at another article. parseKijiUri reads tags[0], and its
                // connection field is the article id. A non-empty id is kept in pendingBook and,
                // when tags[1] holds a message, dialog 21 asks to confirm. An empty id shows a
                // toast instead.
                case 12: {
                    if (!adId.equals("")) {
                        adWakuId.equals("");
                    }
                    String[] params = link.tags;
                    if (params.length >= 1) {
                        MessengerIpcClient pair = ReaderUtils.parseKijiUri(params[0]);
                        String articleId = (String) pair.connection;
                        if (articleId != null && !articleId.equals("")) {
                            this.pendingBook = pair;
                            String[] messageParams = link.tags;
                            if (messageParams.length > 1) {
                                String message = messageParams[1];
                                if (message != null && !message.equals("")) {
                                    // dialogUrl is kept because onCreateDialog builds dialog 21
                                    // only once; onPrepareDialog copies this text into it each
                                    // time it is shown.
                                    this.dialogUrl = message;
                                    this.postDialog("", 21, message);
                                }
                            }
                        } else {
                            this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                        }
                    }
                    this.suppressTap = false;
                    return true;
                }
                // Type 13 launches an intent parsed from the tags[0] URI. Before launch it is
                // narrowed: the browsable category is added, any explicit component and selector
                // are removed, and the URI grant flags are cleared. A malformed URI is only
                // printed.
                case 13:
                    try {
                        Intent intent = Intent.parseUri(link.tags[0], 1);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        this.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    this.suppressTap = false;
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Animates a slide and then starts the snap. The page's left edge is moved to the screen's
     * left edge, then the view is dragged right five times by a tenth of the width, 16 ms apart; a
     * 1080 px view moves 108 px per step, 540 px in all, blocking the calling thread for about 80
     * ms. PageView then runs with renderMode 3.
     */
    public final void slideForward() {
        float[] values = new float[9];
        Matrix matrix = this.imageMatrix;
        matrix.getValues(values);
        values[2] = 0.0F;
        matrix.setValues(values);
        int step = this.viewWidth / 10;
        for (int i = 0; i < 5; ++i) {
            try {
                Thread.sleep(16L);
            } catch (InterruptedException e) {
            }
            this.pageView.dragBy((float)step, 0.0F);
        }
        this.isSnapping = true;
        PageView view = this.pageView;
        BookViewerActivity owner = view.viewer;
        owner.renderMode = 3;
        owner.renderExecutor.execute(view);
    }

    /**
     * Mirror of slideForward. The translation is first set so that the page's right edge meets the
     * screen's right edge (at fit scale the ratio is 1 and this gives 0; at twice fit it gives
     * -viewWidth). The view is then dragged left in five steps before the same snap.
     */
    public final void slideBackward() {
        float[] values = new float[9];
        Matrix matrix = this.imageMatrix;
        matrix.getValues(values);
        int width = this.viewWidth;
        values[2] = this.currentScale / this.pageScales[this.currentPage] * -width + width;
        matrix.setValues(values);
        int step = -(this.viewWidth / 10);
        for (int i = 0; i < 5; ++i) {
            try {
                Thread.sleep(16L);
            } catch (InterruptedException e) {
            }
            this.pageView.dragBy((float)step, 0.0F);
        }
        this.isSnapping = true;
        PageView view = this.pageView;
        BookViewerActivity owner = view.viewer;
        owner.renderMode = 3;
        owner.renderExecutor.execute(view);
    }

    /**
     * Shows a managed dialog from any thread by posting ShowDialogTask to uiHandler; dialogId
     * selects the icon and buttons in onCreateDialog.
     */
    public final void postDialog(String title, int dialogId, String message) {
        this.uiHandler.post(new ShowDialogTask(this, title, message, dialogId));
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, but only while a network is connected;
     * offline it shows dialog 5.
     */
    public final void openUrl(String url) {
        if (HttpUtils.isNetworkConnected(this.appContext)) {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return;
        }
        this.postDialog(this.getString(2131624200), 5, this.getString(2131624199));
    }

    /**
     * Hit-tests the last touch against one page's links and then its cached ad regions, acting on
     * the first hit and logging it. side 1 shifts the link rectangles by the current page's part
     * width (the right half of a spread); other values use no shift. It returns true on a hit;
     * otherwise it clears suppressTap and returns false.
     */
    public final boolean handleHitAreas(int pageIndex, int side) {
        if (this.suppressTap) {
            ArrayList links = this.contentInfo.pages.get(pageIndex).links;
            Matrix matrix = this.imageMatrix;
            if (links != null && links.size() != 0) {
                matrix.getValues(new float[9]);
                float width = this.viewWidth;
                // x works out to touchX (divided, then multiplied, by the same width) and y
                // likewise to touchY, both as floats.
                float x = this.touchX / width * width;
                float height = this.viewHeight;
                float y = height * (this.touchY / height);
                for (int i = 0; i < links.size(); ++i) {
                    PageSlot link = (PageSlot) links.get(i);
                    Rect rect;
                    if (side == 1) {
                        rect = OverlayRectUtils.mapRect(matrix, this.currentScale, link, this.contentInfo.pages.get(this.currentPage).imageSet.parts.width);
                    } else {
                        rect = OverlayRectUtils.mapRect(matrix, this.currentScale, link, 0.0F);
                    }
                    // Links with an empty type or a mapped rect whose right and bottom are both 0
                    // are skipped. The type string is parsed as an int, so a non-numeric type
                    // would throw here.
                    if (!link.url.equals(0) && !link.url.equals("") && (rect.right != 0 || rect.bottom != 0)
                            && this.handleHitAction(rect, x, y, Integer.parseInt(link.url), link, pageIndex, "", "", "")) {
                        int portrait = this.viewWidth > this.viewHeight ? 0 : 1;
                        long timeDiff = CommonUtils.getTimeDiff(this.getApplicationContext());
                        Context context = this.appContext;
                        ContentInfo info = this.contentInfo;
                        String linkId = link.label;
                        int linkType = Integer.parseInt(link.url);
                        AdDataDatabase database = AdDataDatabase.getInstance(context);
                        String date = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
                        String dateTime = CommonUtils.formatDateTime(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
                        // Page index -1 takes the id from the first section instead of a page.
                        String kizimenId = pageIndex == -1 ? info.sections.get(0).kindId : info.pages.get(pageIndex).kindId;
                        String orientation = portrait != 0 ? "1" : "2";
                        String[] params;
                        String linkParam;
                        // Only link types 12 and 13 log their first parameter; all other types log
                        // "".
                        if (linkType != 12 && linkType != 13 || (params = link.tags) == null || params.length < 1
                                || (linkParam = params[0]) == null) {
                            linkParam = "";
                        }
                        String mediaCode = info.mediaCode;
                        String publishDate = info.displayDate;
                        database.insertContentAction(mediaCode, publishDate, info.version, date, LoggingUtils.isVersionChanged(context, mediaCode, publishDate), "5", dateTime,
                                LoggingUtils.toOneBasedIndex(pageIndex, info.hasLinks), kizimenId, orientation, "", linkId,
                                String.valueOf(linkType), "", 0, 0, 0.0F, 0.0F, 0, 0, linkParam);
                        return true;
                    }
                }
            }
            ArrayList areas = this.contentInfo.pages.get(pageIndex).regions;
            for (int i = 0; i < areas.size(); ++i) {
                String areaId = ((ContentRegion) areas.get(i)).regionId;
                if (areaId != null) {
                    HashMap cache = this.hitCache;
                    // Ad regions are found through hitCache with the same "<page>_<regionId>" key
                    // that prepareHitCache writes, so a page whose ads were never prepared has no
                    // ad hits.
                    if (cache != null && cache.get(String.valueOf(pageIndex) + "_" + areaId) != null) {
                        ArrayList adLinks = ((ContentAsset) this.hitCache.get(String.valueOf(pageIndex) + "_" + areaId)).links;
                        ContentRegion region = (ContentRegion) areas.get(i);
                        ContentAsset asset = (ContentAsset) this.hitCache.get(String.valueOf(pageIndex) + "_" + areaId);
                        if (adLinks != null && adLinks.size() != 0) {
                            matrix.getValues(new float[9]);
                            float x = this.touchX;
                            float y = this.touchY;
                            for (int k = 0; k < adLinks.size(); ++k) {
                                PageSlot link = (PageSlot) adLinks.get(k);
                                Rect rect;
                                if (side == 1) {
                                    rect = OverlayRectUtils.mapRectInBitmap(matrix, this.currentScale, link, this.contentInfo.pages.get(this.currentPage).imageSet.parts.width, region, asset);
                                } else {
                                    rect = OverlayRectUtils.mapRectInBitmap(matrix, this.currentScale, link, 0.0F, region, asset);
                                }
                                int linkType = Integer.parseInt(link.url);
                                if ((rect.right != 0 || rect.bottom != 0)
                                        && this.handleHitAction(rect, x, y, linkType, link, pageIndex, asset.id, areaId, asset.contentId)) {
                                    Context context = this.getApplicationContext();
                                    ContentInfo info = this.contentInfo;
                                    String adId = asset.id;
                                    String linkId = link.label;
                                    long timeDiff = CommonUtils.getTimeDiff(this.getApplicationContext());
                                    // The connection state is logged as a pair: online 1 with
                                    // offline 0, or online 0 with offline 1.
                                    int online = HttpUtils.isNetworkConnected(this.appContext) ? 1 : 0;
                                    AdDataDatabase database = AdDataDatabase.getInstance(context);
                                    String date = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff,
                                            TimeZone.getTimeZone("Asia/Tokyo"));
                                    int offline = online ^ 1;
                                    String kizimenId = pageIndex == -1 ? info.sections.get(0).kindId : info.pages.get(pageIndex).kindId;
                                    String mediaCode = info.mediaCode;
                                    String publishDate = info.displayDate;
                                    database.insertAdLink(mediaCode, publishDate, info.version, date, LoggingUtils.isVersionChanged(context, mediaCode, publishDate), adId, asset.contentId, areaId,
                                            LoggingUtils.toOneBasedIndex(pageIndex, info.hasLinks), kizimenId, linkId, online, offline, 0, 0);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        this.suppressTap = false;
        return false;
    }

    /**
     * Toggles audio for a link. The file name is the last segment of tags[0] with "mp3" replaced
     * by "dat", so "a/b/track.mp3" becomes "track.dat". If something is playing it is stopped and
     * released, and if it was this same file the method stops there, hiding the controller.
     * Otherwise a new MediaPlayer is prepared synchronously from the resolved path.
     */
    public final void playAudio(PageSlot link) {
        String url = link.tags[0];
        String[] parts = url.split("/");
        int count = url.split("/").length;
        String fileName = parts[count - 1].replace("mp3", "dat");
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.stop();
            try {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            } catch (IllegalStateException e) {
            }
            // Same file as the one playing means the tap was a stop request; PageLoadTask 11 is
            // posted to the UI thread only while a controller exists.
            if (this.currentMediaFile.equals(fileName)) {
                if (this.mediaController != null) {
                    Handler handler = this.uiHandler;
                    if (handler != null) {
                        handler.post(new PageLoadTask(this, 11));
                    }
                }
                this.currentMediaFile = null;
                return;
            }
        }
        // A player that exists but is not playing, such as a finished one, is released before the
        // replacement is created.
        MediaPlayer oldPlayer = this.mediaPlayer;
        if (oldPlayer != null) {
            oldPlayer.release();
            this.mediaPlayer = null;
        }
        this.mediaPlayer = new MediaPlayer();
        String[] params = link.tags;
        if (params != null && params.length != 0) {
            String second;
            String filePath;
            // Path rule matches the video case: use tags[1] unless it is empty or "null",
            // otherwise look in the content's idt folder; ".abe" files are copied to tmp first.
            if (params.length > 1 && (second = params[1]) != null && !second.equals("") && !link.tags[1].equals("null")) {
                filePath = link.tags[1];
            } else {
                String storagePath = CommonUtils.getStoragePath(this.getApplicationContext(), this.appComponent.debug);
                String rootDir = this.appComponent.adminContentsPath;
                String mediaCode = this.contentInfo.mediaCode;
                String contentId = this.contentInfo.contentId;
                filePath = FileUtils.concat(storagePath + "/" + rootDir + "/" + mediaCode + "/" + contentId + "/idt//", fileName);
            }
            int dot = fileName.lastIndexOf(".");
            int encrypted = dot == -1 || !fileName.substring(dot + 1).equals("abe") ? 0 : 1;
            String storagePath = CommonUtils.getStoragePath(this.getApplicationContext(), this.appComponent.debug);
            String rootDir = this.appComponent.adminContentsPath;
            String mediaCode = this.contentInfo.mediaCode;
            String contentId = this.contentInfo.contentId;
            String tmpPath = FileUtils.concat(storagePath + "/" + rootDir + mediaCode + "/" + contentId + "/tmp/", fileName);
            String playPath = encrypted != 0 && LoggingUtils.copyObfuscatedFile(filePath, tmpPath) ? tmpPath : filePath;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(playPath);
                // The player reads from the stream's file descriptor, and prepare runs before the
                // stream is closed in the finally block.
                this.mediaPlayer.setDataSource(stream.getFD());
                this.mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                this.postDialog("", 6, this.getString(2131624213));
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
            ImageViewerAct act = (ImageViewerAct) this;
            PageView view = act.pageView;
            // With a page view, playback is attached to the on-screen controller and listeners and
            // a redraw is scheduled; without one, the clip starts at once from position 0.
            if (view != null) {
                this.mediaController.setMediaPlayer(new PlayerControl(this));
                this.mediaController.setAnchorView(view);
                this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
                this.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
                act.scheduleRedraw();
            } else {
                this.mediaPlayer.seekTo(0);
                this.mediaPlayer.start();
            }
            this.currentMediaFile = fileName;
            return;
        }
        this.postDialog("", 6, this.getString(2131624213));
    }

    /**
     * Opens the dialer pre-filled with the number and does not place the call. A null number does
     * nothing, and dialog 8 is shown when no app can handle the intent.
     */
    public final void dialNumber(String number) {
        if (number == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(number));
        if (CommonUtils.canHandleIntent(this.appContext, intent)) {
            this.startActivity(intent);
            return;
        }
        this.postDialog(this.getString(2131624218), 8, this.getString(2131624217));
    }

    /**
     * Opens a given article: changes to the page, finds the page's category in newsFeed, and if an
     * entry's kid equals articleId makes it the focused article and zooms to it. If newsFeed is
     * null or the article is not found, only the page change happens.
     */
    public final void selectBookItem(int page, String articleId) {
        PageView view = this.pageView;
        view.changePage(0, page, 0);
        String pageId = this.contentInfo.pages.get(page).pageId;
        NewsFeed feed = this.newsFeed;
        if (feed != null) {
            Category category = ApiRequest.findItem(feed, pageId);
            if (category != null) {
                this.isOverlayOpen = true;
                for (int i = 0; i < category.entries.size(); ++i) {
                    if (((ChapterInfo) category.entries.get(i)).kid.equals(articleId)) {
                        ChapterInfo article = (ChapterInfo) category.entries.get(i);
                        ViewerActionDialog hit = new ViewerActionDialog();
                        this.pendingHit = hit;
                        hit.themeResId = page;
                        hit.owner = article;
                        ImageViewerAct act = (ImageViewerAct) this;
                        act.uiHandler2.post(new ViewerUpdateTask(act, 10));
                        PageView currentView = this.pageView;
                        BookViewerActivity owner = currentView.viewer;
                        // fitSelectedRegion writes the target into matrixValues, logPageView
                        // records the view, and the target is then copied into imageMatrix before
                        // the animated redraw.
                        owner.fitSelectedRegion();
                        logPageView(owner);
                        owner.imageMatrix.setValues(owner.matrixValues);
                        owner.isZoomAnimating = true;
                        currentView.dragBy(0.0F, 0.0F);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Stores the reading position in preferences named after the media code, each value committed
     * synchronously. Without hasLinks the saved index is currentPage+1, capped at the last page:
     * with 10 pages, page 3 saves 4 and page 9 saves 9. With hasLinks currentPage is saved as is,
     * together with the current scale.
     */
    public final void saveReadingState() {
        ContentInfo info = this.contentInfo;
        if (info != null) {
            String publishDate = info.displayDate;
            String mediaCode = info.mediaCode;
            int page = this.currentPage;
            if (!info.hasLinks) {
                page++;
                if (page >= info.pages.size()) {
                    page = this.contentInfo.pages.size() - 1;
                }
            }
            Context context = this.getApplicationContext();
            float scale = this.currentScale;
            SharedPreferences preferences = context.getSharedPreferences(mediaCode, 0);
            preferences.edit().putString("content_date", publishDate).commit();
            preferences.edit().putString("content_ver", publishDate).commit();
            preferences.edit().putInt("current_page_index", page).commit();
            preferences.edit().putFloat("scale", scale).commit();
        }
    }

    /**
     * Hit-tests articles at the last touch point and stores any hit in selectedHit; nothing here
     * clears a previous selectedHit when there is no hit. Portrait or non-paged content tests only
     * the current page at offset 0. A landscape spread tests both pages, the right-hand one
     * shifted by half of pageWidth.
     */
    public final void updateVisiblePages() {
        float x = (float)this.touchX;
        float y = (float)this.touchY;
        CommonUtils.isTablet(this);
        if (this.newsFeed != null) {
            if (this.viewHeight > this.viewWidth || !this.contentInfo.paged) {
                String pageId = this.contentInfo.pages.get(this.currentPage).pageId;
                Category category = ApiRequest.findItem(this.newsFeed, pageId);
                this.selectHotspotAt(this.currentPage, category, x, y, 0.0F);
                return;
            }
            int[] pages = this.computePageIndexes();
            int first = pages[0];
            int second = pages[1];
            // The two passes test pages[0] at offset 0 and pages[1] at offset pageWidth/2; only
            // the order changes, so that the page equal to currentPage is tested last and, if both
            // pages hit, its hit is the one kept.
            for (int slot = 0; slot < 2; ++slot) {
                float offset;
                int page;
                if (slot == 0) {
                    if (this.currentPage == first) {
                        offset = this.pageWidth / 2;
                        page = second;
                    } else {
                        page = first;
                        offset = 0.0F;
                    }
                } else if (this.currentPage != first) {
                    offset = this.pageWidth / 2;
                    page = second;
                } else {
                    page = first;
                    offset = 0.0F;
                }
                if (page != -1) {
                    String pageId = this.contentInfo.pages.get(page).pageId;
                    this.selectHotspotAt(page, ApiRequest.findItem(this.newsFeed, pageId), x, y, offset);
                }
            }
        }
    }

    /**
     * Chooses an ad for every region of the page and caches it in hitCache, using adRotation's
     * per-group cursors. A region belongs to the first wall group whose id list contains its
     * region id; regions in no group, or whose chosen id has no asset, keep whatever entry
     * hitCache already had. Out-of-range pages or a missing adRotation do nothing.
     */
    public final void prepareHitCache(int page) {
        if (page >= 0 && page <= this.contentInfo.pages.size() - 1 && this.adRotation != null) {
            ArrayList areas = this.contentInfo.pages.get(page).regions;
            if (areas != null && areas.size() != 0) {
                for (int i = 0; i < areas.size(); ++i) {
                    if (i <= areas.size() - 1) {
                        ContentRegion region = (ContentRegion) areas.get(i);
                        AreaMapResponse rotation = this.adRotation;
                        String areaId = region.regionId;
                        int group = 0;
                        while (true) {
                            if (group >= rotation.wallIds.size()) {
                                group = -1;
                                break;
                            }
                            ArrayList areaIds = (ArrayList) rotation.wallIds.get(group);
                            if (areaIds != null && areaIds.contains(areaId)) {
                                break;
                            }
                            group++;
                        }
                        ContentAsset asset = null;
                        if (group != -1) {
                            ArrayList adIds = (ArrayList) rotation.linkedAreaIds.get(group);
                            if (adIds != null && adIds.size() != 0) {
                                // The cursor is read, the id at it is taken, and the cursor
                                // advances, wrapping after the last id. With ids [A,B,C] and
                                // cursor 2, C is chosen and the cursor becomes 0.
                                int index = rotation.wallCounts.get(group);
                                String adId = (String) adIds.get(index);
                                if (index == adIds.size() - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }
                                rotation.wallCounts.put(group, index);
                                // avoid showing the same ad twice in a row
                                String lastAdId = rotation.hint;
                                if (lastAdId != null && lastAdId.equals(adId)) {
                                    // On a repeat, the id at the already advanced cursor is used
                                    // and the cursor moves on again. In the example above, with
                                    // hint C the pick becomes A and the cursor 1; a one-ad group
                                    // gives the same id again.
                                    int nextIndex = rotation.wallCounts.get(group);
                                    adId = (String) adIds.get(index);
                                    if (nextIndex == adIds.size() - 1) {
                                        nextIndex = 0;
                                    } else {
                                        nextIndex++;
                                    }
                                    rotation.wallCounts.put(group, nextIndex);
                                }
                                // The chosen id becomes the hint, so the next region or page in
                                // any group avoids repeating it.
                                rotation.hint = adId;
                                asset = (ContentAsset) rotation.areas.get(adId);
                            }
                        }
                        if (asset != null) {
                            this.hitCache.put(String.valueOf(page) + "_" + region.regionId, asset);
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to plain bitmap drawing: ReaderUtils.enableDrawMode is called, then bitmap
     * filtering is turned off on bitmapPaint.
     */
    public final void resetImageFilter() {
        ReaderUtils.enableDrawMode(this.getApplicationContext());
        this.bitmapPaint.setFilterBitmap(false);
    }

    /**
     * Fills pageScales with the scale that fits each whole page in the view. For a 1080 x 1800
     * view and a 1200 x 1600 page, 0.9 and 1.125 give 0.9.
     */
    public final void computeFitScales() {
        if (this.contentInfo == null) {
            this.finish();
        }

        this.pageScales = new float[this.contentInfo.pages.size()];

        for (int i = 0; i <= this.contentInfo.pages.size() - 1; ++i) {
            float widthScale = (float)this.viewWidth / (float)this.contentInfo.pages.get(i).imageSet.parts.width;
            float heightScale = (float)this.viewHeight / (float)this.contentInfo.pages.get(i).imageSet.parts.height;
            this.pageScales[i] = Math.min(widthScale, heightScale);
        }

    }

    /**
     * Posts a progress message to the UI thread via DispatchRunnable code 11; it does nothing once
     * onDestroy has cleared uiHandler.
     */
    public final void postProgress(String message) {
        if (this.uiHandler != null) {
            this.uiHandler.post(new DispatchRunnable(this, message, 11));
        }
    }

    /**
     * Posts a toast to the UI thread; duration is passed straight to ToastTask.
     */
    public final void postMessage(int duration, Context context, String message) {
        if (this.uiHandler != null) {
            this.uiHandler.post(new ToastTask(duration, context, message));
        }
    }

    /**
     * Runs PageLoadTask code 1 on a new thread, off the UI thread.
     */
    public final void preloadContent() {
        (new Thread(new PageLoadTask(this, 1))).start();
    }

    /**
     * Logs time spent since the last resume for the page, on a new thread. A resumeTime of 0 means
     * the screen was never resumed, and nothing is logged.
     */
    public final void logReadingTime(int page) {
        if (this.resumeTime != 0L) {
            long elapsed = System.currentTimeMillis() - this.resumeTime;
            (new Thread(new PageRefreshTask(this, page, elapsed))).start();
        }
    }

    /**
     * Closes the reader. It saves the position first, detaches and stops the download service,
     * stops audio, then releases page memory before calling super.finish. Errors from the service
     * calls are swallowed so the teardown always reaches the end.
     */
    @Override
    public void finish() {
        this.saveReadingState();
        // The download queue is cleared and the running job cancelled, and the callback is removed
        // so the service no longer calls into this activity.
        DownloadController controller = this.downloadService;
        if (controller != null) {
            try {
                controller.clearQueue();
            } catch (Exception e) {
            }
        }

        DownloadController activeController = this.downloadService;
        if (activeController != null) {
            try {
                activeController.cancel();
                this.downloadService.setCallback(null);
            } catch (Exception e) {
            }
        }

        try {
            this.unbindService(this);
        } catch (Exception e) {
        }

        Intent intent = this.serviceIntent;
        if (intent != null) {
            this.stopService(intent);
        }

        // Only a player that is still playing is stopped and released here; PageLoadTask 8 is then
        // posted for the controller.
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.stop();

            try {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                if (this.mediaController != null) {
                    Handler handler = this.uiHandler;
                    if (handler != null) {
                        handler.post(new PageLoadTask(this, 8));
                    }
                }
            } catch (IllegalStateException e) {
            }
        }

        ImageCache.clearCache();

        // Decode flags are reset and every buffer slot is pointed at one shared one-byte array, so
        // the large page arrays can be collected while the slots stay non-null.
        try {
            if (this.contentInfo != null) {
                boolean[] decoded = this.pageDecoded;
                if (decoded != null) {
                    for (int i = 0; i <= this.contentInfo.pages.size() - 1; ++i) {
                        this.pageDecoded[i] = false;
                    }
                }

                byte[] empty = new byte[1];
                if (this.pageCache != null) {
                    for (int i = 0; i < this.pageCache.length; ++i) {
                        if (this.pageCache[i] != null) {
                            for (int k = 0; k < this.pageCache[i].length; ++k) {
                                this.pageCache[i][k] = empty;
                            }
                        }
                    }
                }

                if (this.pageImages != null) {
                    for (int i = 0; i < this.pageImages.length; ++i) {
                        this.pageImages[i] = empty;
                    }
                }
            }
        } catch (Exception e) {
        }

        // Reset so that the next reader instance does not inherit this one's start index.
        startIndex = -1;
        BitmapLruCache cache = this.bitmapCache;
        if (cache != null) {
            cache.trimToSize(-1);
        }

        // Unbind and stop are repeated here; the exception from unbinding a connection that is
        // already gone is ignored.
        try {
            this.unbindService(this);
        } catch (Exception e) {
        }

        Intent stopIntent = this.serviceIntent;
        if (stopIntent != null) {
            this.stopService(stopIntent);
        }

        super.finish();
        // The feed and ad rotation are dropped after super.finish, and a collection is requested
        // to free the large page data.
        this.newsFeed = null;
        this.adRotation = null;
        System.gc();
    }

    /**
     * Computes, into matrixValues, a zoom at initialScale that shows the start of the focused
     * article in pendingHit. The first line is the topmost rectangle; ties are broken by the
     * largest right edge when binding is "1" and by the smallest left edge otherwise. The result
     * puts that corner 12 px inside the view and below a 50 dp header.
     */
    public final void fitSelectedRegion() {
        float minTop = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).top;
        float maxRight = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).right;
        float maxBottom = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).bottom;
        float minLeft = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).left;
        float firstLineTop = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).top;
        float firstLineRight = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).right;
        float firstLineLeft = (float)((Rect) ((CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(0)).categories.get(0)).left;

        // Scans every rectangle of every block. A rectangle at or above the current top either
        // ties with the first line (tie-break by edge), becomes a new first line, or lowers
        // minTop.
        for (int i = 0; i < ((ChapterInfo) this.pendingHit.owner).objects.size(); ++i) {
            CategoryList block = (CategoryList) ((ChapterInfo) this.pendingHit.owner).objects.get(i);

            for (int k = 0; k < block.categories.size(); ++k) {
                Rect rect = (Rect) block.categories.get(k);
                float top = (float)rect.top;
                if (minTop >= top) {
                    if (firstLineTop == top) {
                        if (this.contentInfo.binding.equals("1")) {
                            float right = (float)rect.right;
                            if (firstLineRight < right) {
                                firstLineLeft = (float)rect.left;
                                firstLineRight = right;
                            }
                        } else {
                            float left = (float)rect.left;
                            if (firstLineLeft > left) {
                                firstLineRight = (float)rect.right;
                                firstLineLeft = left;
                            }
                        }
                        minTop = top;
                    } else if (firstLineTop > top) {
                        firstLineRight = (float)rect.right;
                        firstLineLeft = (float)rect.left;
                        minTop = top;
                        firstLineTop = minTop;
                    } else {
                        minTop = top;
                    }
                }

                float right = (float)rect.right;
                if (maxRight < right) {
                    maxRight = right;
                }
                float bottom = (float)rect.bottom;
                if (maxBottom < bottom) {
                    maxBottom = bottom;
                }
                float left = (float)rect.left;
                if (minLeft > left) {
                    minLeft = left;
                }
            }
        }

        float[] values = new float[9];
        Matrix matrix = this.imageMatrix;
        matrix.getValues(values);
        float[] target = this.matrixValues;
        matrix.getValues(target);
        WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Header offset in pixels: 50 times scaledDensity, so 150 px at a density of 3.
        int headerHeight = (int) ((int) 50.0F * metrics.scaledDensity);
        this.currentScale = this.initialScale;
        if (this.contentInfo.binding.equals("1")) {
            float scale = this.currentScale;
            // Binding "1" pins the first line's right edge 12 px from the view's right edge; other
            // bindings pin its left edge 12 px from the left. For example, left 200 at scale 1.5
            // gives tx -288, and top 100 with a 150 px header gives ty 12.
            target[2] = -firstLineRight * scale + this.viewWidth - 12.0F;
            target[5] = -firstLineTop * scale + 12.0F + headerHeight;
        } else {
            float scale = this.currentScale;
            target[2] = -firstLineLeft * scale + 12.0F;
            target[5] = -firstLineTop * scale + 12.0F + headerHeight;
        }

        int secondPage = this.computePageIndexes()[1];
        int height = this.viewHeight;
        int width = this.viewWidth;
        // In landscape, an article on the right-hand page of the spread is moved further left by
        // half the page width at this scale.
        if (height < width && this.pendingHit.themeResId == secondPage) {
            target[2] -= this.pageWidth / 2 * this.currentScale;
        }

        float scale = this.currentScale;
        target[0] = scale;
        target[4] = scale;
        float translateX = target[2];
        // The translation is clamped to [viewWidth - pageWidth*scale, 0] so no blank space shows
        // beside the page; a 2000 px page at scale 1 in a 1080 px view allows -920 to 0.
        if (translateX > 0.0F) {
            target[2] = 0.0F;
            return;
        }
        float minTranslateX = -this.pageWidth * scale + width;
        if (translateX < minTranslateX) {
            target[2] = minTranslateX;
        }
    }

    /**
     * Logs action "1" with the touch point converted to page pixels and the two given scales. Page
     * x is (touchX - tx)/sx; page y also drops the status bar height on non-tablets. In landscape,
     * an x beyond the first part's width means the right page, and the width is subtracted; for
     * example tx -200, sx 0.5 and touchX 600 give 1600, which on 1000 px parts becomes 600 on
     * pages[1].
     */
    public final void logPageSwipe(float scale, float targetScale) {
        float[] values = new float[9];
        this.imageMatrix.getValues(values);
        float x = (float)this.touchX;
        float y = (float)this.touchY;
        float adjustedY = !CommonUtils.isTablet(this) ? y - this.statusBarHeight : y;
        float offsetX = x - values[2];
        int portrait = 0;
        float pageX = offsetX / values[0];
        float pageY = (adjustedY - values[5]) / values[4];
        int page;
        if (this.viewHeight > this.viewWidth) {
            page = this.currentPage;
            portrait = 1;
        } else {
            boolean rightHalf;
            if (pageX > this.contentInfo.pages.get(0).imageSet.parts.width) {
                pageX -= (float) this.contentInfo.pages.get(0).imageSet.parts.width;
                rightHalf = true;
            } else {
                rightHalf = false;
            }
            int[] pages = this.computePageIndexes();
            int first = pages[0];
            page = pages[1];
            if (!rightHalf) {
                page = first;
            }
        }

        // Nothing is logged when the spread half has no page (-1) or the index is past the end.
        if (page != -1 && page <= this.contentInfo.pages.size() - 1) {
            long timeDiff = CommonUtils.getTimeDiff(this.getApplicationContext());
            Context context = this.getApplicationContext();
            ContentInfo info = this.contentInfo;
            String mediaCode = info.mediaCode;
            String publishDate = info.displayDate;
            String version = info.version;
            boolean hasZeromen = info.hasLinks;
            String kizimenId = info.pages.get(page).kindId;
            int pageXInt = (int) pageX;
            int pageYInt = (int) pageY;
            String date = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
            String dateTime = CommonUtils.formatDateTime(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
            String orientation = portrait != 0 ? "1" : "2";
            AdDataDatabase.getInstance(context)
                    .insertContentAction(mediaCode, publishDate, version, date, LoggingUtils.isVersionChanged(context, mediaCode, publishDate), "1", dateTime,
                    LoggingUtils.toOneBasedIndex(page, hasZeromen), kizimenId, orientation, "", "", "",
                    "", pageXInt, pageYInt, scale, targetScale, 0, 0, "");
        }
    }

    /**
     * Once the window exists, PageView is laid out with the full display size, which includes the
     * status bar.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager windowManager = (WindowManager) this.getSystemService("window");
        this.pageView.relayout(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
    }

    /**
     * A rotation or keyboard change drops any article focus and overlay and leaves mode 8, because
     * the page geometry they relied on changes.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.isOverlayOpen = false;
        this.selectedHit = null;
        this.pendingHit = null;
        this.clearSelection();
        String model = Build.MODEL;
        if (this.touchMode == 8) {
            this.pageView.setLayerType(2, null);
            this.touchMode = 0;
            this.pageView.dragBy(0.0F, 0.0F);
        }
        // For two specific device models, the content view is set again when the hardware keyboard
        // state changes from 2 to 1; the new state is then kept for the next comparison.
        if ((model.equals("IS01") || model.equals("SH-10B")) && this.hardKeyboardState == 2 && configuration.hardKeyboardHidden == 1) {
            this.setContentView(this.contentFrame);
        }
        this.hardKeyboardState = configuration.hardKeyboardHidden;
    }

    /**
     * Sets up the reader. It measures the screen, chooses the cache size, reads the launch extras,
     * and loads the ContentInfo synchronously on this thread. If loading fails or returns null the
     * activity finishes and the rest of setup is skipped. It then builds the views and controller,
     * computes fit scales and starts PageLoadTask 2 on a new thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = this.getApplicationContext();
        this.gestureDetector = new GestureDetector(this.appContext, this);
        Intent intent = this.getIntent();
        // The status bar height comes from the caller, 50 px by default, and is subtracted from
        // the screen height for viewHeight.
        this.statusBarHeight = intent.getFloatExtra("statusBarHeight", 50.0F);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            // getSize is looked up by reflection; if it is missing or fails, the older
            // getWidth/getHeight fill the point.
            Display.class.getMethod("getSize", Class.forName("android.graphics.Point")).invoke(display, size);
        } catch (Exception e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int width = this.viewWidth = size.x;
        // Cache size follows the larger side. 1080 x 1920 with a 50 px bar gives 1870, so 32; 720
        // x 1280 gives 1230, so 24; 480 x 800 gives 750, so 16.
        if (Math.max(this.viewHeight = (int) (size.y - this.statusBarHeight), width) > 1700) {
            this.bitmapCache = new BitmapLruCache(32);
        } else if (Math.max(this.viewHeight, this.viewWidth) > 1200) {
            this.bitmapCache = new BitmapLruCache(24);
        } else {
            this.bitmapCache = new BitmapLruCache(16);
        }
        zoomThreshold = 0.5F;
        this.bitmapPaint = new Paint();
        this.requestWindowFeature(1);
        this.keepScreenOn = true;
        this.showControls = true;
        this.hasPageOverlay = true;
        this.initialScale = 1.0F;
        this.isClickable = true;
        this.isTapEnabled = true;
        this.pagerEnabled = true;
        this.contentDir = CommonUtils.getStoragePath(this.appContext, this.appComponent.debug) + this.appComponent.adminContentsPath;
        Bundle extras = this.getIntent().getExtras();
        // getExtras must not be null here; the content is named either by a JSON URL or a local
        // JSON file path.
        String jsonUrl = (String) extras.get("contentJsonUrl");
        String jsonFilePath = (String) extras.get("contentJsonFilePath");
        this.isSingleMedia = extras.getBoolean("isSingleMedia");
        this.isFreeMedia = extras.getBoolean("isFreeMedia");
        String preAdInfo = (String) extras.get("preAdInfo");
        this.kijiId = extras.getString("kijiID");
        startIndex = extras.getInt("index", -1);
        try {
            extras.getBoolean("hasBacknumber");
        } catch (Exception e) {
        }
        try {
            extras.getBoolean("canScrapMedia");
        } catch (Exception e) {
        }
        try {
            String scrapType = extras.getString("scrapType");
            if (scrapType != null) {
                scrapType.equals("0");
            }
        } catch (Exception e) {
        }
        this.contentInfo = null;
        ContentInfo info;
        try {
            info = this.contentInfo = ContentCache.downloadContent(this.getApplicationContext(), jsonUrl, jsonFilePath, this.appComponent);
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
            return;
        }
        if (info == null) {
            this.finish();
            return;
        }
        // Single-page layout is forced when the component flag is off or the media is free;
        // otherwise getPageMode decides, and 1 means single page.
        if (this.appComponent.enabled && !this.isFreeMedia) {
            this.getApplicationContext();
            if (this.getPageMode(this.contentInfo.mediaCode) == 1) {
                this.isSinglePage = true;
            } else {
                this.isSinglePage = false;
            }
        } else {
            this.isSinglePage = true;
        }
        try {
            // contentDir becomes <storage><adminContentsPath><mediaCode>/<contentId>/, the folder
            // ensurePageLoaded reads from.
            this.contentDir = this.contentDir + this.contentInfo.mediaCode + "/" + this.contentInfo.contentId + "/";
        } catch (Exception e) {
            this.finish();
            return;
        }
        this.setContentView(2131492984);
        this.contentFrame = (FrameLayout) this.findViewById(2131296868);
        this.pageView = new PageView(this, this.appContext, this);
        (this.drawerLayout = (DrawerLayout) this.findViewById(2131296417)).setDrawerLockMode(1);
        this.drawerLayout.closeDrawers();
        // The controller must exist before any audio link is tapped, because playAudio calls it
        // without a null check.
        this.mediaController = new PlayerController(this, this);
        this.computeFitScales();
        new Thread(new PageLoadTask(this, 2)).start();
    }

    /**
     * Builds each dialog the first time its id is shown; onPrepareDialog refreshes the ones whose
     * text changes. Ids above 90 get no dialog, ids under 20 get the alert icon and others the
     * info icon, and the id selects the buttons. Ids 40 and 41 can be cancelled; every other
     * dialog built here cannot.
     */
    @Override
    public Dialog onCreateDialog(int dialogId) {
        if (dialogId > 90) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (dialogId < 20) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_info);
        }
        builder.setTitle(this.dialogTitle);
        builder.setMessage(this.dialogMessage);
        // Ids below 30 get one OK button whose listener depends on the id; 21 adds a negative
        // button, and unlisted ids fall back to listener 1 below 20 or listener 13 from 20 to 29.
        if (dialogId < 30) {
            if (dialogId == 16) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(4));
            } else if (dialogId == 5) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(5));
            } else if (dialogId == 6) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(6));
            } else if (dialogId == 7) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(7));
            } else if (dialogId == 8 || dialogId == 9) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(8));
            } else if (dialogId == 10 || dialogId == 11) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(9));
            } else if (dialogId == 12 || dialogId == 13) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(10));
            } else if (dialogId == 14 || dialogId == 15) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(11));
            } else if (dialogId == 21) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogClickListener2(this, 0));
                builder.setNegativeButton(this.getResources().getString(2131623991), new DialogDismissListener(12));
            } else if (dialogId < 20) {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogClickListener2(this, 1));
            } else {
                builder.setPositiveButton(this.getResources().getString(2131624002), new DialogDismissListener(13, this));
            }
        } else {
            // Dialog 40 is built from the long press and offers two buttons. Dialog 41 comes from
            // confirmSaveBook, and its cancel reopens the isPageLocked gate so a later save can
            // start.
            if (dialogId == 40) {
                builder.setNegativeButton("\u5207\u308a\u629c\u304d", new DialogClickListener2(this, 2));
                builder.setPositiveButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogDismissListener(14));
                this.setTheme(android.R.style.Theme_Dialog);
                return builder.create();
            }
            if (dialogId == 41) {
                builder.setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogClickListener2(this, 3));
                builder.setPositiveButton("\u30b9\u30af\u30e9\u30c3\u30d7", new DialogClickListener2(this, 4));
                builder.setOnCancelListener(d -> this.isPageLocked = true);
                this.setTheme(android.R.style.Theme_Dialog);
                return builder.create();
            }
            // Ids from 30 to 90 other than 40 and 41 get a two-button dialog handled by
            // DialogClickListener2 codes 5 and 6.
            builder.setPositiveButton(this.getResources().getString(2131624020), new DialogClickListener2(this, 5));
            builder.setNegativeButton(this.getResources().getString(2131624018), new DialogClickListener2(this, 6));
        }
        builder.setCancelable(false);
        this.setTheme(android.R.style.Theme_Dialog);
        return builder.create();
    }

    /**
     * Dismisses any progress dialog and clears uiHandler, which makes the null-checked post
     * helpers do nothing from now on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.progressDialog = null;
        this.uiHandler = null;
    }

    /**
     * Every finger-down starts AnimRunnable code 2 for tapHandler on a new thread. Returning false
     * leaves the event to the rest of the detector.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        OverlayView overlayView = this.tapHandler;
        new Thread(new AnimRunnable(overlayView, 2)).start();
        return false;
    }

    /**
     * Stores velocity for the release handling in onTouch. The detector runs before that code, so
     * on the final up event the velocity is already set when the swipe decision is made.
     */
    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (this.scrollMode == 2) {
            float divisor = this.flingDivisor;
            this.velocityX = velocityX / divisor * 1.5F;
            this.velocityY = velocityY / divisor * 1.5F;
        } else {
            float divisor = this.flingDivisor;
            this.velocityX = velocityX / divisor;
            this.velocityY = velocityY / divisor;
        }
        return false;
    }

    /**
     * Handles the back key (code 4). Keys other than back only clear backPending.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (this.edgeOnlyMode) {
                this.finish();
                return true;
            }
            if (this.isOverlayOpen) {
                this.isOverlayOpen = false;
                this.pageView.dragBy(0.0F, 0.0F);
            }
            // Outside the selection modes, back steps down one level per press: first it drops the
            // focused article, then it leaves mode 8, then it shows the exit toast, and finally it
            // finishes.
            int mode = this.touchMode;
            if (mode != 6 && mode != 7 && mode != 12) {
                if (this.pendingHit != null) {
                    this.pendingHit = null;
                    this.clearSelection();
                    this.pageView.dragBy(0.0F, 0.0F);
                    return false;
                }
                if (mode == 8) {
                    this.pageView.setLayerType(2, null);
                    this.touchMode = 0;
                    this.pageView.dragBy(0.0F, 0.0F);
                    return false;
                }
                if (!this.backPending) {
                    if (this.isSingleMedia) {
                        Toast.makeText(this, this.getResources().getString(2131623976), 0).show();
                    } else {
                        Toast.makeText(this, this.getResources().getString(2131623977), 0).show();
                    }
                    this.backPending = true;
                    this.updateOverlay();
                    return false;
                }
                this.finish();
                return false;
            }
            // Inside a selection mode (6, 7 or 12) back just returns to mode 0 and redraws.
            this.touchMode = 0;
            this.pageView.dragBy(0.0F, 0.0F);
            return false;
        }
        this.backPending = false;
        return false;
    }

    /**
     * In mode 8 a long press hit-tests the articles, makes the hit the focused article and asks
     * with dialog 40. selectedHit stays set because onPrepareDialog reads its headline.
     */
    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        if (this.touchMode == 8) {
            this.updateVisiblePages();
            ViewerActionDialog hit = this.pendingHit = this.selectedHit;
            if (hit != null) {
                ChapterInfo article = (ChapterInfo) hit.owner;
                if (article != null) {
                    this.postDialog("", 40, article.headline);
                }
            }
        }
    }

    /**
     * Saves the page translation to the "setting" preferences, so the next instance can start at
     * the same position, then posts a UI update unless the activity is already destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = this.getSharedPreferences("setting", 0);
        float[] matrixVals = new float[9];
        this.imageMatrix.getValues(matrixVals);
        sp.edit().putFloat("mtrans_x", matrixVals[2]).commit();
        sp.edit().putFloat("mtrans_y", matrixVals[5]).commit();
        if (this.uiHandler == null) {
            return;
        }
        this.postUiUpdate();
    }

    /**
     * Managed dialogs are created once per id and reused, so the text that changes between
     * showings (the headline for 40, the message for 21) is set again here every time.
     */
    @Override
    public final void onPrepareDialog(int dialogId, Dialog dialog) {
        if (dialogId == 40) {
            ((AlertDialog) dialog).setMessage(((ChapterInfo) this.selectedHit.owner).headline);
        } else if (dialogId == 21) {
            ((AlertDialog) dialog).setMessage(this.dialogUrl);
        }
        super.onPrepareDialog(dialogId, dialog);
    }

    /**
     * Queues touchTask and resumeTask on their executors and starts a new reading-time interval.
     * If the lock screen is still up, onWindowFocusChanged restarts the interval later.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.touchExecutor.execute(this.touchTask);
        this.resumeExecutor.execute(this.resumeTask);
        this.resumeTime = System.currentTimeMillis();
        this.wasKeyguardLocked = ((KeyguardManager) this.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Wraps the binder as a DownloadController. A binder from the same process that already
     * implements the interface is used directly; otherwise a proxy is created. contentLoader then
     * reports progress to the newly connected service.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        int binderFlag = DownloadBinder.defaultFlag;
        DownloadController controller;
        if (binder == null) {
            controller = null;
        } else {
            IInterface local = binder.queryLocalInterface("jp.renrerel.viewer.content_data.DownloadServiceInterface");
            controller = local != null && local instanceof DownloadController ? (DownloadController) local : new DownloadServiceProxy(binder);
        }
        this.downloadService = controller;
        this.contentLoader.reportProgress();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.downloadService = null;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Builds a new viewport for the selection rectangle and logs the start: "51" for the first
     * start of this instance and "54" for every later one.
     */
    @Override
    public final void onStart() {
        this.viewport = new ViewportCalculator(this);
        String logAction;
        if (this.isFirstStart) {
            this.isFirstStart = false;
            logAction = "51";
        } else {
            logAction = "54";
        }
        Context context = this.getApplicationContext();
        int page = this.currentPage;
        ContentInfo info = this.contentInfo;
        LoggingUtils.saveUserLog(context, page, info.mediaCode, info.displayDate, info.version, info.hasLinks, info.pages.get(page).kindId, this.viewHeight > this.viewWidth,
                CommonUtils.getTimeDiff(this.getApplicationContext()), logAction);
        super.onStart();
    }

    /**
     * Ends any selection mode, saves the position and logs the stop: "52" when finishing and "53"
     * when only hidden. It then logs the reading time and runs PageLoadTask 3 on a new thread.
     */
    @Override
    public void onStop() {
        super.onStop();
        int mode = this.touchMode;
        if (mode == 6 || mode == 7 || mode == 12) {
            this.touchMode = 0;
            this.pageView.dragBy(0.0F, 0.0F);
        }
        this.saveReadingState();
        String logAction = this.isFinishing() ? "52" : "53";
        Context context = this.getApplicationContext();
        int page = this.currentPage;
        ContentInfo info = this.contentInfo;
        LoggingUtils.saveUserLog(context, page, info.mediaCode, info.displayDate, info.version, info.hasLinks, info.pages.get(page).kindId, this.viewHeight > this.viewWidth,
                CommonUtils.getTimeDiff(this.getApplicationContext()), logAction);
        this.logReadingTime(this.currentPage);
        (new Thread(new PageLoadTask(this, 3))).start();
    }

    /**
     * Touch state machine for the page view. Every event is consumed (true is returned); events
     * are ignored while touch is blocked, while a snap, zoom or flip animation or busy work runs,
     * or in mode 7.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (!this.isTouchBlocked) {
            // The gesture detector sees each event first, which updates fling velocity and
            // long-press detection before the modes below act.
            this.gestureDetector.onTouchEvent(event);
            this.backPending = false;
            if (!this.isSnapping && !this.isZooming && !this.isFlipping && !this.isBusy && this.touchMode != 7) {
                this.touchX = (int) event.getX();
                this.touchY = (int) event.getY();
                // In edgeOnlyMode the leftmost edgeWidth pixels take no touch at all.
                if (!this.edgeOnlyMode || this.touchX > this.edgeWidth) {
                    if (this.touchMode == 8) {
                        this.updateVisiblePages();
                        return true;
                    }
                    int action = event.getAction();
                    // Action 0 is a first finger down and is handled in the else branch at the
                    // end; all other actions go through the switch.
                    if (action != 0) {
                        switch (action) {
                            // Second or third finger down (the pointer index is packed into the
                            // upper bits of the action). Outside mode 6 and mode 8 this begins a
                            // pinch from the current scale; in mode 3 only the spans are
                            // refreshed.
                            case 5:
                            case 261:
                            case 517: {
                                if (this.touchMode == 12) {
                                    return true;
                                }
                                this.touchStartTime = System.currentTimeMillis();
                                int mode = this.touchMode;
                                if (mode != 6 && mode != 8) {
                                    this.lastSpan = pinchSpan(event);
                                    this.pinchDistance = pinchSpan(event);
                                    if (this.touchMode != 3) {
                                        this.touchMode = 1;
                                        this.pinchStartScale = this.currentScale;
                                        this.pinchCenter = pinchMidpoint(event);
                                        return true;
                                    }
                                    return true;
                                }
                                // In selection mode a second finger starts mode 11, a pinch that
                                // returns to editing on release instead of settling.
                                if (mode == 6) {
                                    this.lastSpan = pinchSpan(event);
                                    this.pinchDistance = pinchSpan(event);
                                    this.touchMode = 11;
                                    this.pinchStartScale = this.currentScale;
                                    this.pinchCenter = pinchMidpoint(event);
                                    return true;
                                }
                                return true;
                            }
                            // Finger move. Modes 3, 12 and 8 ignore moves; mode 0 decides whether
                            // the move starts a drag or a flip.
                            case 2: {
                                int mode = this.touchMode;
                                if (mode != 3 && mode != 12 && mode != 8) {
                                    if (mode != 0) {
                                        // Free drag by the move since the last event. Horizontal
                                        // movement is halved when isHorizontalSwipe is set, so 40
                                        // px of finger moves the page 20 px.
                                        if (mode == 2) {
                                            PageView pageView = this.pageView;
                                            float dx = this.touchX - this.lastX;
                                            float dy = this.touchY - this.lastY;
                                            pageView.dragBy(pageView.viewer.isHorizontalSwipe ? dx * 0.5F : dx, dy);
                                            this.updateOverlay();
                                        } else if (mode == 4) {
                                            float dx = this.touchX - this.downX;
                                            if (dx >= 0.0F) {
                                                this.forward = true;
                                                this.dragBase = 0;
                                            } else {
                                                this.forward = false;
                                                this.dragBase = this.viewWidth;
                                            }
                                            this.dragOffsetX = (int) (dx + this.dragBase);
                                            this.dragOffsetY = (int) (this.touchY - this.downY + this.clampY);
                                        } else if (mode == 6) {
                                            float dx = this.touchX - this.lastX;
                                            float dy = this.touchY - this.lastY;
                                            if (this.dragHandle == 3) {
                                                ViewportCalculator selection = this.viewport;
                                                float left = selection.insetLeft;
                                                selection.insetLeft = selection.toImageX(dx) + left;
                                                float top = selection.insetTop;
                                                selection.insetTop = selection.toImageY(dy) + top;
                                            }
                                            if (this.dragHandle == 4) {
                                                ViewportCalculator selection = this.viewport;
                                                float right = selection.insetRight;
                                                selection.insetRight = selection.toImageX(dx) + right;
                                                float top = selection.insetTop;
                                                selection.insetTop = selection.toImageY(dy) + top;
                                            }
                                            if (this.dragHandle == 5) {
                                                ViewportCalculator selection = this.viewport;
                                                float right = selection.insetRight;
                                                selection.insetRight = selection.toImageX(dx) + right;
                                                float bottom = selection.insetBottom;
                                                selection.insetBottom = selection.toImageY(dy) + bottom;
                                            }
                                            if (this.dragHandle == 6) {
                                                ViewportCalculator selection = this.viewport;
                                                float left = selection.insetLeft;
                                                selection.insetLeft = selection.toImageX(dx) + left;
                                                float bottom = selection.insetBottom;
                                                selection.insetBottom = selection.toImageY(dy) + bottom;
                                            }
                                            if (this.dragHandle == 2) {
                                                ViewportCalculator selection = this.viewport;
                                                float left = selection.insetLeft;
                                                selection.insetLeft = selection.toImageX(dx) + left;
                                                float top = selection.insetTop;
                                                selection.insetTop = selection.toImageY(dy) + top;
                                                ViewportCalculator moved = this.viewport;
                                                float right = moved.insetRight;
                                                moved.insetRight = moved.toImageX(dx) + right;
                                                float bottom = moved.insetBottom;
                                                moved.insetBottom = moved.toImageY(dy) + bottom;
                                            }
                                            if (this.dragHandle == 1) {
                                                PageView pageView = this.pageView;
                                                float moveX = this.touchX - this.lastX;
                                                float moveY = this.touchY - this.lastY;
                                                pageView.dragBy(pageView.viewer.isHorizontalSwipe ? moveX * 0.5F : moveX, moveY);
                                            }
                                            // When a drag carries one side past the opposite one,
                                            // the insets are swapped and the handle becomes its
                                            // mirror, so the rectangle stays ordered; dragging
                                            // top-left (3) past the right edge turns it into
                                            // top-right (4).
                                            Rect rect = this.viewport.getViewportRect();
                                            if (rect.left > rect.right) {
                                                ViewportCalculator selection = this.viewport;
                                                float left = selection.insetLeft;
                                                selection.insetLeft = selection.insetRight;
                                                selection.insetRight = left;
                                                int handle = this.dragHandle;
                                                if (handle == 3) {
                                                    this.dragHandle = 4;
                                                } else if (handle == 4) {
                                                    this.dragHandle = 3;
                                                } else if (handle == 5) {
                                                    this.dragHandle = 6;
                                                } else if (handle == 6) {
                                                    this.dragHandle = 5;
                                                }
                                            }
                                            Rect flipped = this.viewport.getViewportRect();
                                            if (flipped.top > flipped.bottom) {
                                                ViewportCalculator selection = this.viewport;
                                                float top = selection.insetTop;
                                                selection.insetTop = selection.insetBottom;
                                                selection.insetBottom = top;
                                                int handle = this.dragHandle;
                                                if (handle == 3) {
                                                    this.dragHandle = 6;
                                                } else if (handle == 4) {
                                                    this.dragHandle = 5;
                                                } else if (handle == 5) {
                                                    this.dragHandle = 4;
                                                } else if (handle == 6) {
                                                    this.dragHandle = 3;
                                                }
                                            }
                                            this.pageView.dragBy(0.0F, 0.0F);
                                        } else if (mode == 1 || mode == 11) {
                                            if (mode != 11) {
                                                this.updateOverlay();
                                            }
                                            float span = pinchSpan(event);
                                            PointF midpoint = pinchMidpoint(event);
                                            this.isZooming = true;
                                            if (span > 20.0F) {
                                                this.pivotX = midpoint.x;
                                                this.pivotY = midpoint.y;
                                                float scale = span / this.lastSpan * this.currentScale;
                                                this.currentScale = scale;
                                                this.lastSpan = span;
                                                float fitScale = this.pageScales[this.currentPage];
                                                float maxScale = 12.0F * fitScale;
                                                if (scale > maxScale) {
                                                    this.currentScale = maxScale;
                                                } else if (scale < fitScale) {
                                                    this.currentScale = fitScale;
                                                }
                                                this.pageView.dragBy(0.0F, 0.0F);
                                            }
                                            this.isZooming = false;
                                        }
                                    } else {
                                        int x = this.touchX;
                                        int y = this.touchY;
                                        if (distanceBetween(this.downX, this.downY, x, y) > 10.0F) {
                                            // At exactly the fit scale, in portrait and when
                                            // clickable, a move becomes a page flip (mode 4); any
                                            // other case becomes a free drag (mode 2).
                                            if (this.currentScale == this.pageScales[this.currentPage] && this.isClickable && this.viewHeight > this.viewWidth) {
                                                this.pendingHit = null;
                                                this.clearSelection();
                                                this.touchMode = 4;
                                                this.updateOverlay();
                                                // For binding "1", ads for the page being revealed
                                                // are prepared: the next page when swiping right
                                                // (wrapping to 0 past the end), the previous page
                                                // when swiping left (held at 0).
                                                if (this.touchX - this.downX >= 0.0F) {
                                                    if (this.contentInfo.binding.equals("1")) {
                                                        int next = this.currentPage + 1;
                                                        this.prepareHitCache(next > this.contentInfo.pages.size() - 1 ? 0 : next);
                                                    }
                                                } else if (this.contentInfo.binding.equals("1")) {
                                                    int previous = this.currentPage - 1;
                                                    this.prepareHitCache(previous < 0 ? 0 : previous);
                                                }
                                                float dx = this.touchX - this.downX;
                                                if (dx >= 0.0F) {
                                                    this.forward = true;
                                                    this.dragBase = 0;
                                                } else {
                                                    this.forward = false;
                                                    this.dragBase = this.viewWidth;
                                                }
                                                this.dragOffsetX = (int) (dx + this.dragBase);
                                                this.dragOffsetY = (int) (this.touchY - this.downY + this.clampY);
                                            } else {
                                                PageView pageView = this.pageView;
                                                float dx = this.touchX - this.lastX;
                                                float dy = this.touchY - this.lastY;
                                                pageView.dragBy(pageView.viewer.isHorizontalSwipe ? dx * 0.5F : dx, dy);
                                                this.touchMode = 2;
                                            }
                                        }
                                    }
                                    // The new position becomes the base for the next move's delta.
                                    this.lastX = this.touchX;
                                    this.lastY = this.touchY;
                                    return true;
                                }
                                return true;
                            }
                            // Last finger up or a secondary finger up; the cases fall through to
                            // the release logic after the switch. Any other action is consumed
                            // unchanged.
                            case 1:
                            case 6:
                            case 262:
                            case 518:
                                break;
                            default:
                                return true;
                        }
                        int mode = this.touchMode;
                        PageLoadTask task = this.touchTask;
                        Executor executor = this.touchExecutor;
                        // Releasing while editing or pinching in edit mode leaves editing paused
                        // (mode 12); if the pinch went past zoomThreshold, the zoom animates
                        // first.
                        if (mode == 11 || mode == 12 || mode == 6) {
                            if (mode == 11 && this.isZoomedIn && this.currentScale > zoomThreshold) {
                                // pageWidth is reset before animating: two parts wide when the
                                // view is wider than tall, one part otherwise.
                                if (this.viewHeight < this.viewWidth) {
                                    this.pageWidth = this.contentInfo.pages.get(this.currentPage).imageSet.parts.width * 2;
                                    this.pageHeight = this.contentInfo.pages.get(this.currentPage).imageSet.parts.height;
                                } else {
                                    this.pageWidth = this.contentInfo.pages.get(this.currentPage).imageSet.parts.width;
                                    this.pageHeight = this.contentInfo.pages.get(this.currentPage).imageSet.parts.height;
                                }
                                this.isZoomAnimating = true;
                                this.pageView.dragBy(0.0F, 0.0F);
                            }
                            this.touchMode = 12;
                            this.isTouchDown = false;
                            this.isDragging = true;
                            executor.execute(task);
                            return true;
                        }
                        int pointerCount = event.getPointerCount();
                        if (event.getAction() == 6 && pointerCount == 2) {
                            long now = System.currentTimeMillis();
                            float span = pinchSpan(event);
                            // two-finger tap: quick release without pinching
                            if (now - this.touchStartTime < 300L && Math.abs(span - this.pinchDistance) < 50.0F && this.currentScale > this.pageScales[this.currentPage]) {
                                this.touchMode = 3;
                                if (!this.isZooming) {
                                    this.isSnapback = true;
                                    this.pageView.beginFling();
                                    return true;
                                }
                                return true;
                            }
                        }
                        // A release within 200 ms of the down counts as a tap, and a tap within
                        // 300 ms of the previous one adds to tapCount.
                        long now = System.currentTimeMillis();
                        if (now - this.downTime < 200L) {
                            int tapMode = this.touchMode;
                            if (tapMode == 0 || tapMode == 6 || tapMode == 8) {
                                if (now - this.lastTapTime < 300L) {
                                    this.tapCount++;
                                } else {
                                    this.tapCount = 1;
                                }
                                this.lastTapTime = now;
                                // Double tap: the pending single-tap work is cancelled. A newly
                                // hit article is zoomed to with renderMode 5; otherwise the view
                                // flings back, which also follows the toggle-off case of
                                // applyPendingHit.
                                if (this.tapCount >= 2) {
                                    if (tapMode == 8) {
                                        return true;
                                    }
                                    this.uiHandler.removeCallbacks(this.delayedTapTask);
                                    if (this.applyPendingHit(false)) {
                                        this.touchMode = 3;
                                        this.isOverlayOpen = true;
                                        ImageViewerAct act = (ImageViewerAct) this;
                                        act.uiHandler2.post(new ViewerUpdateTask(act, 10));
                                        // The zoom is logged before fitSelectedRegion changes the
                                        // state, with the scale before the zoom and initialScale
                                        // as the target.
                                        this.logPageSwipe(this.currentScale, this.initialScale);
                                        PageView pageView = this.pageView;
                                        BookViewerActivity owner = pageView.viewer;
                                        owner.isZooming = true;
                                        owner.fitSelectedRegion();
                                        logPageView(owner);
                                        owner.renderMode = 5;
                                        owner.renderExecutor.execute(pageView);
                                    } else {
                                        this.touchMode = 3;
                                        this.pageView.beginFling();
                                    }
                                    this.tapCount = 0;
                                } else {
                                    // A single tap while editing does nothing further.
                                    if (tapMode == 6) {
                                        return true;
                                    }
                                    tapHandled:
                                    if (this.isDragging) {
                                        int tapX = this.touchX;
                                        float[] values = new float[9];
                                        this.imageMatrix.getValues(values);
                                        // A tap 40 px or more from both page edges is a content
                                        // tap; a tap within 40 px of an edge turns the page. The
                                        // left distance is touchX - tx; for example tx -500 and a
                                        // tap at 20 give 520.
                                        if (!(-values[2] + tapX < 40.0F)) {
                                            int rightTapX = this.touchX;
                                            float[] rightValues = new float[9];
                                            this.imageMatrix.getValues(rightValues);
                                            if (!(rightValues[0] * this.pageWidth + rightValues[2] - rightTapX < 40.0F)) {
                                                // While a media player exists, a content tap toggles
                                                // the controller and runs the link hit tests at
                                                // once; with no player, the single tap is deferred
                                                // to delayedTapTask so a second tap can still cancel
                                                // it.
                                                if (this.mediaPlayer != null) {
                                                    MediaController controller = this.mediaController;
                                                    if (controller != null) {
                                                        if (controller.isShowing()) {
                                                            this.mediaController.hideQuietly();
                                                        } else {
                                                            this.mediaController.show();
                                                        }
                                                        this.suppressTap = true;
                                                        // Portrait tests the current page only. In
                                                        // landscape, page 0, or page 1 with hasLinks, stands
                                                        // alone; other pages test the current page first and
                                                        // then, if nothing hit, the adjacent page on the
                                                        // other half.
                                                        if (this.viewHeight > this.viewWidth) {
                                                            this.handleHitAreas(this.currentPage, 2);
                                                        } else {
                                                            int page = this.currentPage;
                                                            if (page != 0 && (!this.contentInfo.hasLinks || page != 1)) {
                                                                int adjacent = this.adjacentPageIndex(page);
                                                                if (this.contentInfo.binding.equals("1")) {
                                                                    boolean hit = this.handleHitAreas(this.currentPage, 1);
                                                                    // handleHitAction clears suppressTap on a hit and
                                                                    // handleHitAreas clears it on a miss, so it is armed
                                                                    // again before the adjacent page is tested.
                                                                    this.suppressTap = true;
                                                                    if (adjacent > 0 && !hit) {
                                                                        this.handleHitAreas(adjacent, 2);
                                                                    }
                                                                } else {
                                                                    boolean hit = this.handleHitAreas(this.currentPage, 2);
                                                                    this.suppressTap = true;
                                                                    if (adjacent > 0 && !hit) {
                                                                        this.handleHitAreas(adjacent, 1);
                                                                    }
                                                                }
                                                            } else if (this.contentInfo.binding.equals("1")) {
                                                                this.handleHitAreas(this.currentPage, 2);
                                                            } else {
                                                                this.handleHitAreas(this.currentPage, 1);
                                                            }
                                                        }
                                                        new Thread(new AnimRunnable(this.tapHandler, 2)).start();
                                                        ((ImageViewerAct) this).scheduleRedraw();
                                                        break tapHandled;
                                                    }
                                                }
                                                this.uiHandler.postDelayed(this.delayedTapTask, 300L);
                                                break tapHandled;
                                            }
                                        }
                                        int edgeX = this.touchX;
                                        float[] edgeValues = new float[9];
                                        this.imageMatrix.getValues(edgeValues);
                                        // A tap near the left edge slides forward and one near the
                                        // right edge slides backward; the media controller is
                                        // hidden afterwards.
                                        if (-edgeValues[2] + edgeX < 40.0F) {
                                            this.slideForward();
                                        } else {
                                            this.slideBackward();
                                        }
                                        this.updateOverlay();
                                        PlayerController playerController = this.mediaController;
                                        if (playerController != null) {
                                            playerController.hideQuietly();
                                        }
                                    }
                                    this.touchMode = 3;
                                }
                            }
                        }
                        // A release that ended in mode 3 (settling after a tap, fling or double
                        // tap) hands over to touchTask on touchExecutor.
                        int upMode = this.touchMode;
                        if (upMode == 3) {
                            this.isTouchDown = false;
                            this.isDragging = true;
                            executor.execute(task);
                            return true;
                        }
                        if (upMode != 6 && upMode != 8) {
                            // Releasing a flip drag lets PageView finish the flip with renderMode
                            // 4.
                            if (upMode == 4) {
                                PageView pageView = this.pageView;
                                BookViewerActivity owner = pageView.viewer;
                                owner.isFlipping = true;
                                owner.renderMode = 4;
                                owner.renderExecutor.execute(pageView);
                                this.touchMode = 3;
                                return true;
                            }
                            if (this.isZoomedIn && this.currentScale > zoomThreshold) {
                                if (this.viewHeight < this.viewWidth) {
                                    this.pageWidth = this.contentInfo.pages.get(this.currentPage).imageSet.parts.width * 2;
                                    this.pageHeight = this.contentInfo.pages.get(this.currentPage).imageSet.parts.height;
                                } else {
                                    this.pageWidth = this.contentInfo.pages.get(this.currentPage).imageSet.parts.width;
                                    this.pageHeight = this.contentInfo.pages.get(this.currentPage).imageSet.parts.height;
                                }
                                this.isZoomAnimating = true;
                                this.pageView.dragBy(0.0F, 0.0F);
                            } else {
                                int shortSide = Math.min(this.viewHeight, this.viewWidth);
                                // A swipe turns the page only when fling velocity beyond ±10 and
                                // distance beyond an eighth of the shorter side agree; on a 1080
                                // px short side that is 135 px. A weaker horizontal swipe snaps
                                // back with renderMode 3, and a non-horizontal drag ends with
                                // renderMode 2.
                                if (this.isHorizontalSwipe && this.velocityX > 10.0F && Math.abs(this.downX - this.touchX) > shortSide / 8) {
                                    this.slideForward();
                                } else if (this.isHorizontalSwipe && this.velocityX < -10.0F && Math.abs(this.downX - this.touchX) > shortSide / 8) {
                                    this.slideBackward();
                                } else if (this.isHorizontalSwipe) {
                                    this.isSnapping = true;
                                    PageView pageView = this.pageView;
                                    BookViewerActivity owner = pageView.viewer;
                                    owner.renderMode = 3;
                                    owner.renderExecutor.execute(pageView);
                                } else {
                                    PageView pageView = this.pageView;
                                    BookViewerActivity owner = pageView.viewer;
                                    owner.renderMode = 2;
                                    owner.renderExecutor.execute(pageView);
                                }
                            }
                            // After a pinch, the pinch centre is converted into page coordinates
                            // the same way logPageSwipe converts a touch, and the zoom is logged.
                            if (this.touchMode == 1) {
                                float[] values = new float[9];
                                this.imageMatrix.getValues(values);
                                PointF center = this.pinchCenter;
                                float centerX = center.x;
                                float centerY = center.y;
                                float adjustedY = !CommonUtils.isTablet(this) ? centerY - this.statusBarHeight : centerY;
                                float pageX = (centerX - values[2]) / values[0];
                                float pageY = (adjustedY - values[5]) / values[4];
                                int page;
                                int portrait;
                                if (this.viewHeight > this.viewWidth) {
                                    page = this.currentPage;
                                    portrait = 1;
                                } else {
                                    boolean rightHalf;
                                    if (pageX > this.contentInfo.pages.get(0).imageSet.parts.width) {
                                        pageX -= (float) this.contentInfo.pages.get(0).imageSet.parts.width;
                                        rightHalf = true;
                                    } else {
                                        rightHalf = false;
                                    }
                                    int[] pages = this.computePageIndexes();
                                    int first = pages[0];
                                    page = pages[1];
                                    if (!rightHalf) {
                                        page = first;
                                    }
                                    portrait = 0;
                                }
                                if (page != -1 && page <= this.contentInfo.pages.size() - 1) {
                                    Context context = this.getApplicationContext();
                                    ContentInfo info = this.contentInfo;
                                    String mediaCode = info.mediaCode;
                                    String publishDate = info.displayDate;
                                    String version = info.version;
                                    boolean hasZeromen = info.hasLinks;
                                    String kizimenId = info.pages.get(page).kindId;
                                    long timeDiff = CommonUtils.getTimeDiff(this.getApplicationContext());
                                    int pageXInt = (int) pageX;
                                    float startScale = this.pinchStartScale;
                                    float endScale = this.currentScale;
                                    long currentTime = System.currentTimeMillis();
                                    int pageYInt = (int) pageY;
                                    String date = CommonUtils.formatDate(currentTime + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
                                    String dateTime = CommonUtils.formatDateTime(System.currentTimeMillis() + timeDiff,
                                            TimeZone.getTimeZone("Asia/Tokyo"));
                                    String orientation = portrait != 0 ? "1" : "2";
                                    // Action "2" is logged when the scale shrank and "3"
                                    // otherwise; for example 1.0 to 2.0 logs "3", as does an
                                    // unchanged scale.
                                    String actionCode = !(startScale > endScale) ? "3" : "2";
                                    AdDataDatabase.getInstance(context)
                                            .insertContentAction(mediaCode, publishDate, version, date, LoggingUtils.isVersionChanged(context, mediaCode, publishDate), actionCode, dateTime,
                                            LoggingUtils.toOneBasedIndex(page, hasZeromen), kizimenId, orientation, "", "", "", "", pageXInt, pageYInt, startScale, endScale, 0, 0, "");
                                }
                            }
                            this.isZoomedIn = false;
                            this.isTouchDown = false;
                            this.touchMode = 3;
                            executor.execute(task);
                            this.isDragging = true;
                            return true;
                        }
                    } else {
                        // First finger down: records the time and position, picks the edit handle
                        // or resets the mode, sets the flip anchor and clears fling velocity.
                        if (this.isLeftEdgeLocked) {
                            this.isDragging = false;
                        }
                        this.isTouchDown = true;
                        this.downTime = System.currentTimeMillis();
                        float startX = this.downX = this.touchX;
                        float startY = this.downY = this.touchY;
                        this.lastX = startX;
                        this.lastY = startY;
                        // A new touch after editing was paused resumes editing.
                        if (this.touchMode == 12) {
                            this.touchMode = 6;
                        }
                        int mode = this.touchMode;
                        // The handle is chosen by testing the four corners in order, top-left,
                        // top-right, bottom-right and bottom-left, each within 100 px; a touch
                        // strictly inside the rectangle moves it, and anything else pans the page.
                        if (mode == 6) {
                            // pick the selection corner or body that was touched
                            Rect rect = this.viewport.getViewportRect();
                            if (distanceBetween(this.downX, this.downY, rect.left, rect.top) <= 100.0F) {
                                this.dragHandle = 3;
                            } else if (distanceBetween(this.downX, this.downY, rect.right, rect.top) <= 100.0F) {
                                this.dragHandle = 4;
                            } else if (distanceBetween(this.downX, this.downY, rect.right, rect.bottom) <= 100.0F) {
                                this.dragHandle = 5;
                            } else if (distanceBetween(this.downX, this.downY, rect.left, rect.bottom) <= 100.0F) {
                                this.dragHandle = 6;
                            } else if (rect.left < this.downX && rect.right > this.downX) {
                                if (rect.top < this.downY && rect.bottom > this.downY) {
                                    this.dragHandle = 2;
                                } else {
                                    this.dragHandle = 1;
                                }
                            } else {
                                this.dragHandle = 1;
                            }
                        } else if (mode != 8) {
                            this.touchMode = 0;
                        }
                        // The flip anchor snaps to the top or bottom edge in the outer tenths of
                        // the view. With height 1800 the band is 180: y 100 gives 0, y 1700 gives
                        // 1800, y 900 stays 900.
                        int y = this.touchY;
                        int height = this.viewHeight;
                        int band = height / 10;
                        if (y < band) {
                            this.clampY = 0;
                            this.dragOffsetY = 0;
                        } else if (y > band * 9) {
                            this.clampY = height;
                            this.dragOffsetY = height;
                        } else {
                            this.clampY = y;
                            this.dragOffsetY = y;
                        }
                        BookViewerActivity owner = this.pageView.viewer;
                        // Velocity is cleared on every down, so a fling from an earlier gesture
                        // cannot turn the page on this release.
                        owner.isLeftEdgeLocked = false;
                        owner.velocityX = 0.0F;
                        owner.velocityY = 0.0F;
                    }
                }
            }
        }
        return true;
    }

    /**
     * When focus returns after the lock screen was up at resume, the reading-time interval
     * restarts from now.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.wasKeyguardLocked) {
            this.resumeTime = System.currentTimeMillis();
            this.wasKeyguardLocked = false;
        }
    }

    /**
     * Starts saving the focused article, at most one at a time. isPageLocked is a gate that is
     * closed while a save is in progress; if there is no focused article the gate reopens. An
     * article that already has a scrap record gets dialog 41 first; otherwise the download starts
     * at once.
     */
    public final synchronized void confirmSaveBook() {
        if (!this.isPageLocked) {
            return;
        }
        this.isPageLocked = false;
        ViewerActionDialog hit = this.pendingHit;
        if (hit == null) {
            this.isPageLocked = true;
            return;
        }
        // The focused article is copied to selectedHit, where the dialog's listeners and the
        // download can find it.
        this.selectedHit = hit;
        Context context = this.getApplicationContext();
        ContentInfo info = this.contentInfo;
        ViewerActionDialog selected = this.selectedHit;
        if (ReaderUtils.hasScrapRecord(context, info, selected.themeResId, (ChapterInfo) selected.owner, this.appComponent)) {
            this.postDialog("\u6ce8\u610f", 41,
                    "\u5f53\u8a18\u4e8b\u306f\u65e2\u306b\u4fdd\u5b58\u6e08\u307f\u3067\u3059\u3002\u518d\u5ea6\u5207\u308a\u629c\u304d\u307e\u3059\u304b\uff1f");
            return;
        }
        this.startDownload();
    }

    /**
     * Draws the ad chosen for each region of the page at the region's bounds. The bitmap is scaled
     * to the region's width and centred vertically. offsetX is in canvas units, so it is divided
     * by the scale before the scaled translate. Regions with no cached ad or no usable bitmap are
     * skipped.
     */
    public final void drawHotspots(Canvas canvas, int pageIndex, int offsetX) {
        ArrayList regions = this.contentInfo.pages.get(pageIndex).regions;
        if (regions != null && regions.size() != 0) {
            for (int i = 0; i < regions.size(); ++i) {
                if (i > regions.size() - 1) continue;
                ContentRegion region = (ContentRegion) regions.get(i);
                ContentAsset asset = (ContentAsset) this.hitCache.get(String.valueOf(pageIndex) + "_" + region.regionId);
                if (asset == null) continue;
                Bitmap bitmap = ImageCache.load(asset.localPath);
                if (bitmap == null) continue;
                if (bitmap.isRecycled()) continue;
                Rect bounds = region.bounds;
                // For example, bounds 400 x 300 and a 200 x 100 bitmap give scale 2 and offsetY
                // (150 - 100) / 2 = 25. At scale 2 that leaves 50 px above and below the 200 px
                // image.
                float scale = (float)(bounds.right - bounds.left) / (float)bitmap.getWidth();
                float offsetY = ((float)(bounds.bottom - bounds.top) / scale - (float)bitmap.getHeight()) / 2.0F;
                int overlayX = (int)((float)bounds.left / scale);
                int overlayY = (int)((float)bounds.top / scale + offsetY);
                canvas.save();
                canvas.scale(scale, scale);
                BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap);
                drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
                int translateX = overlayX + (int)((float)offsetX / scale);
                canvas.translate(translateX, overlayY);
                drawable.draw(canvas);
                canvas.translate(-translateX, -overlayY);
                canvas.restore();
            }
        }
    }

    /**
     * Shows a progress message, then either posts PageLoadTask 9 to the UI thread when offline or
     * runs MultiWrapper code 19 through DispatchRunnable code 12 on a new thread.
     */
    public final void startDownload() {
        this.postProgress("\u51e6\u7406\u4e2d...");
        if (!HttpUtils.isNetworkConnected(this.getApplicationContext())) {
            this.uiHandler.post(new PageLoadTask(this, 9));
            return;
        }
        MultiWrapper wrapper = new MultiWrapper(19, this);
        (new Thread(new DispatchRunnable(this, wrapper, 12))).start();
    }

    /**
     * Finds the first article rectangle under (x, y) and stores that article with its page in
     * selectedHit, then redraws. Each rectangle is shifted by offsetX in image units, scaled by
     * currentScale, moved by the matrix translation and widened by a 10 px margin. For example,
     * left 100, offset 500, scale 0.5 and tx -50 give a screen left of 250.
     */
    public final void selectHotspotAt(int page, Category category, float x, float y, float offsetX) {
        if (category != null && category.entries != null) {
            float[] values = new float[9];
            this.imageMatrix.getValues(values);
            int articleCount = category.entries.size();
            for (int i = 0; i < articleCount; ++i) {
                int blockCount = ((ChapterInfo) category.entries.get(i)).objects.size();
                for (int k = 0; k < blockCount; ++k) {
                    int rectCount = ((CategoryList) ((ChapterInfo) category.entries.get(i)).objects.get(k)).categories.size();
                    for (int m = 0; m < rectCount; ++m) {
                        Rect rect = (Rect) ((CategoryList) ((ChapterInfo) category.entries.get(i)).objects.get(k)).categories.get(m);
                        float left = rect.left + offsetX;
                        float scale = this.currentScale;
                        float translateX = values[2];
                        float right = (rect.right + offsetX) * scale + translateX;
                        float top = rect.top * scale;
                        float translateY = values[5];
                        float bottom = rect.bottom * scale + translateY;
                        float margin = 10;
                        if (x >= left * scale + translateX - margin && x <= right + margin && y >= top + translateY - margin && y <= bottom + margin) {
                            ViewerActionDialog hit = new ViewerActionDialog();
                            this.selectedHit = hit;
                            hit.themeResId = page;
                            hit.owner = (ChapterInfo) category.entries.get(i);
                            this.pageView.dragBy(0.0F, 0.0F);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the spread for currentPage as {left page, right page}, with -1 for an empty half;
     * updateVisiblePages and the log code read element 1 as the right half. With binding "1" the
     * right half is the current page and the left half the next page. With any other binding the
     * left half is the current page and the right half the next page.
     */
    public final int[] computePageIndexes() {
        boolean rightToLeft = this.contentInfo.binding.equals("1");
        int first = 0;
        int second;
        // For binding "1" with 10 pages, page 4 gives {5,4}, and page 0 or (with hasLinks) page 1
        // stands alone on the left. The last page pairs with 0 when the content is free and with
        // -1 otherwise.
        if (rightToLeft) {
            second = this.currentPage;
            if (second == 0) {
                first = second;
                second = -1;
            } else {
                ContentInfo info = this.contentInfo;
                if (info.hasLinks && second == 1) {
                    first = second;
                    second = -1;
                } else {
                    int next = second + 1;
                    if (next <= info.pages.size() - 1) {
                        first = next;
                    } else if (!this.contentInfo.isFree) {
                        first = -1;
                    }
                }
            }
        } else {
            // For other bindings, page 4 gives {4,5}, page 0 gives {-1,0}, and page 1 with
            // hasLinks gives {-1,1}; the last page pairs with 0 when free and with -1 otherwise.
            second = this.currentPage;
            if (second != 0) {
                ContentInfo info = this.contentInfo;
                if (!info.hasLinks || second != 1) {
                    int next = second + 1;
                    if (next > info.pages.size() - 1) {
                        if (this.contentInfo.isFree) {
                            first = second;
                            second = 0;
                        } else {
                            first = second;
                            second = -1;
                        }
                    } else {
                        first = second;
                        second = next;
                    }
                } else {
                    first = -1;
                }
            } else {
                first = -1;
            }
        }
        return new int[]{first, second};
    }

    /**
     * Returns the page sharing a spread with the given page, or -1. Page 0 pairs with the last
     * page only when free, and page 1 with hasLinks has no partner. The last page pairs with 0
     * when free. Other pages pair as 2↔3 with hasLinks and as 1↔2 without.
     */
    public final int adjacentPageIndex(int page) {
        if (page == 0) {
            if (this.contentInfo.isFree) {
                return this.contentInfo.pages.size() - 1;
            }
        } else if (page != 1 || !this.contentInfo.hasLinks) {
            if (page != this.contentInfo.pages.size() - 1) {
                return this.contentInfo.hasLinks ? (page % 2 == 0 ? page + 1 : page - 1) : (page % 2 == 0 ? page - 1 : page + 1);
            }

            if (this.contentInfo.isFree) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Replaces this reader with a new ImageViewerAct for other content. Online, the content is
     * downloaded and fetchAndPlay must succeed, using four ReaderUtils values. Offline, a valid
     * cache entry and isReadyToPlay are required. Any failure shows a toast and a UI update and
     * keeps this reader open.
     */
    public final void openMediaViewer(String mediaCode, String publishDate, String jsonUrl, String jsonFilePath) {
        boolean online = HttpUtils.isNetworkConnected(this.getApplicationContext());
        boolean cached = ContentCache.isEntryValid(this.getApplicationContext(), mediaCode, "", publishDate);
        ContentInfo info;
        if (online) {
            try {
                info = ContentCache.downloadContent(this.getApplicationContext(), jsonUrl, jsonFilePath, this.appComponent);
            } catch (Exception e) {
                e.printStackTrace();
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
            if (info == null) {
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
            int widthSetting = ReaderUtils.getAge(this.getApplicationContext());
            int heightSetting = ReaderUtils.getSex(this.getApplicationContext());
            int qualitySetting = ReaderUtils.getAddress(this.getApplicationContext());
            int formatSetting = ReaderUtils.getJob(this.getApplicationContext());
            boolean downloaded;
            // An empty packageName in the app component means the app's own package name is used.
            if (this.appComponent.packageName.equals("")) {
                Context context = this.getApplicationContext();
                AppComponent config = this.appComponent;
                downloaded = ContentCache.fetchAndPlay(context, context.getPackageName(), info, config, widthSetting, heightSetting, qualitySetting, formatSetting);
            } else {
                Context context = this.getApplicationContext();
                AppComponent config = this.appComponent;
                downloaded = ContentCache.fetchAndPlay(context, config.packageName, info, config, widthSetting, heightSetting, qualitySetting, formatSetting);
            }
            if (!downloaded) {
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
        } else {
            if (!cached) {
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
            try {
                info = ContentCache.downloadContent(this.getApplicationContext(), jsonUrl, jsonFilePath, this.appComponent);
            } catch (Exception e) {
                e.printStackTrace();
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
            if (info == null) {
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
            if (!ContentCache.isReadyToPlay(this.getApplicationContext(), info, this.appComponent)) {
                this.postMessage(1, this.getApplicationContext(), this.getResources().getString(2131623974));
                this.postUiUpdate();
                return;
            }
        }

        // The download service is detached as in finish before the new reader starts, so the
        // service's callback does not reach this instance.
        DownloadController controller = this.downloadService;
        if (controller != null) {
            try {
                controller.clearQueue();
            } catch (Exception e) {
                this.finish();
            }
        }

        DownloadController activeController = this.downloadService;
        if (activeController != null) {
            try {
                activeController.cancel();
                this.downloadService.setCallback(null);
            } catch (RemoteException e) {
            }
        }

        try {
            this.unbindService(this);
        } catch (Exception e) {
        }

        this.stopService(this.serviceIntent);
        Context context = (ImageViewerAct) this;
        // The new reader opens at index 0 with the same single-media flag and status bar height. A
        // toast names the media and contents, and this activity then finishes.
        Intent intent = new Intent(context.getApplicationContext(), ImageViewerAct.class);
        intent.putExtra("contentJsonUrl", jsonUrl);
        intent.putExtra("contentJsonFilePath", jsonFilePath);
        intent.putExtra("isSingleMedia", this.isSingleMedia);
        intent.putExtra("index", 0);
        intent.putExtra("statusBarHeight", this.statusBarHeight);
        intent.setFlags(335544320);
        this.startActivityForResult(intent, 0);
        this.postMessage(1, this.getApplicationContext(), info.mediaName + ":" + info.contents);
        this.postUiUpdate();
        this.finish();
    }

    /**
     * Posts PageLoadTask code 6 to the UI thread; after onDestroy it does nothing.
     */
    public final void postUiUpdate() {
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new PageLoadTask(this, 6));
        }
    }

    /**
     * Called every time the focused article is dropped, to remove its on-screen highlight.
     */
    public abstract void clearSelection();

    /**
     * Called after drags, pinches, flips and the first back press, to refresh the overlay for the
     * new state.
     */
    public abstract void updateOverlay();

    /**
     * Returns the stored page layout for a media code; onCreate treats 1 as single-page layout.
     */
    public abstract int getPageMode(String mediaCode);

    public abstract void loadSettings();
}
