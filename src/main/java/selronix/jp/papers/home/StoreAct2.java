/*
 * Runs the home screen: a two-tab pager of media, a locked side drawer menu, a scrolling headline,
 * and handling for a link passed in by the launching intent. onCreate builds the drawer and takes
 * the link. onStart either sends the user to TopAct when settings are missing, or restores the
 * saved tab and starts a background thread. loadContentList fills contentList from cached requests
 * and then calls setupViews, which wires the header, selects a tab and acts on any pending link.
 * Taps on media end in openBacknumber or startDownload, which look items up in contentList by
 * media code; the static helpers measure stored content.
 */
package selronix.jp.papers.home;

import app.clock.DispatchRunnable;

import app.gallelor.ItemClickHandler;
import app.gallelor.MultiViewAdapter;
import app.gallelor.NoOpKeyListener;

import app.net.TaskHolder;

import app.common.FileUtils;

import app.contents.ContentItem;
import app.contents.ContentGroup;
import app.contents.HeadlineItem;
import app.contents.MediaGroupInfo;
import app.contents.ContentInfo;
import app.contents.ContentItem;
import app.contents.ContentListResponse;
import app.contents.MediaListResponse;
import app.contents.MediaWithHeadlinesResponse;
import app.contents.NewsRequest;

import app.util.CommonUtils;
import app.util.HttpUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import selronix.jp.papers.ConfigAct;
import selronix.jp.papers.ConfigAct2;
import selronix.jp.papers.R;
import selronix.jp.papers.ScrollTextView;
import selronix.jp.papers.SubHomeAct;
import selronix.jp.papers.WebSiteAct;
import selronix.jp.papers.WebviewHelpAct;
import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.top.TopAct;
import selronix.jp.papers.viewer.CustomMenuView;

import app.legacy.LoggingUtils;

import app.download.ScrapHelper;
import app.download.BaseActivity;

import app.gallery2.MediaPagerAdapter;
import app.gallery2.ResultPagerFragment;
import app.gallery2.AlertBuilder;
import app.gallery2.StoreActionCallbacks;
import app.gallery2.StoreClickListener;
import app.gallery2.StoreMenuTask;
import app.gallery2.TabCheckListener;

import app.upload.MessengerIpcClient;
import app.overlay.ImageDownloader;
import app.reader.ReaderUtils;

import app.database.ContentCache;

public class StoreAct2 extends BaseActivity implements AlertBuilder {
    public static final int DEFAULT_TAB_CODE = 0x00;

    /**
     * Media groups and headlines from loadContentList; null until that runs, and never reloaded
     * once set. openBacknumber and startDownload read it without a null check, so they need it
     * loaded first.
     */
    public MediaWithHeadlinesResponse contentList;
    /**
     * Link taken from the launching intent's "urlscheme" extra; setupViews sets it back to null as
     * it handles it, so a later setupViews call does not act on it a second time.
     */
    public String urlScheme = null;

    public DrawerLayout drawerLayout;
    public CustomMenuView menuView;

    public RadioButton tabButtonLeft;
    public RadioButton tabButtonRight;
    public MyViewPager pager;

    public FrameLayout overlayFrame = null;

    /**
     * 0 selects the left tab and any other value the right; setupViews turns any non-zero value
     * into 1.
     */
    public int selectedTab;
    /**
     * One listener instance shared by the drawer menu for all its items.
     */
    public final StoreActionCallbacks menuListener = new StoreActionCallbacks(this);
    public boolean processing = false;
    public boolean indexChanged;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView,
        // which comes next.
        requestWindowFeature(1);
        setContentView((int) R.layout.act_home2);
        this.overlayFrame = (FrameLayout) findViewById(R.id.overlay_frame);
        // The region preference is kept as a string and parsed to an int here, with "0" when it
        // has never been set.
        ResultPagerFragment.defaultRegion = Integer.valueOf(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("default_region", "0")));
        ((ScrollTextView) findViewById(R.id.headline_view)).setVisibility(8);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Mode 1 is LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be swiped open by the user.
        this.drawerLayout.setDrawerLockMode(1);
        this.drawerLayout.closeDrawers();
        this.drawerLayout.setOnKeyListener(new NoOpKeyListener(this, 1));
        this.menuView = (CustomMenuView) findViewById(R.id.left_drawer);
        this.menuView.addHeader(Color.parseColor("#FFFFFF"), getString(R.string.menu));
        // The same adapter object is stored in menuView.adapter and set as the list adapter, so
        // both references point to one adapter.
        this.menuView.setAdapter(this.menuView.adapter = new MultiViewAdapter(this.menuView, this.menuView.getContext(), this.menuView.menuItems));
        this.menuView.setOnItemClickListener(new ItemClickHandler(0, this.menuView));
        this.menuView.setDivider(Color.parseColor("#FFFFFF"));
        this.menuView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Item ids 2 to 8 and 41/42 identify each entry to the shared listener; the order of these
        // calls is the order on screen.
        this.menuView.addItem(2, getString(R.string.other_app));
        this.menuView.addItem(3, getString(R.string.config_label));
        this.menuView.addItem(4, getString(R.string.help_title));
        this.menuView.addItem(5, getString(R.string.post_opinion));
        this.menuView.addItem(6, getString(R.string.contact_title));
        this.menuView.addItem(7, getString(R.string.creator_menu));
        // The scrap backup item ("save scrap data temporarily") appears only when the settings
        // hold a non-empty upload URL; a null anywhere in the chain leaves it out.
        if (!(this.appComponent == null || this.appComponent.settings == null || this.appComponent.settings.uploadScrapUrl == null || this.appComponent.settings.uploadScrapUrl.equals(""))) {
            this.menuView.addItem(41, "スクラップデータ一時保存");
        }
        // The restore item, id 42, follows the same rule using the download URL.
        if (!(this.appComponent == null || this.appComponent.settings == null || this.appComponent.settings.downloadScrapUrl == null || this.appComponent.settings.downloadScrapUrl.equals(""))) {
            this.menuView.addItem(42, "スクラップデータ復元");
        }
        // Exit is added after the optional items, so it stays at the bottom whichever of them
        // appear.
        this.menuView.addItem(8, getString(R.string.exit));
        this.menuView.setListener(this.menuListener);
        // getExtras() is null when the intent has no extras; the resulting exception is swallowed
        // and urlScheme stays null.
        try {
            this.urlScheme = getIntent().getExtras().getString("urlscheme");
            // Removing the extra means a later read of this intent no longer finds the link.
            getIntent().removeExtra("urlscheme");
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Nothing more is done for an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        // Without settings the screen cannot load its lists, so control goes to TopAct and this
        // activity ends.
        if (this.appComponent == null || this.appComponent.settings == null) {
            startActivity(new Intent(getApplicationContext(), TopAct.class));
            finish();
            return;
        }
        // Restores the last tab from the private "setting" preferences, with 0 (the left tab) as
        // the default.
        this.selectedTab = getSharedPreferences("setting", 0).getInt("selected_tab", 0);
        // The work runs on a new thread, so view changes made from it must reach the main thread;
        // refreshTabs, refreshLabels and refreshView do this by posting to handler.
        new Thread(new DispatchRunnable(this, new StoreActionCallbacks(this), 29)).start();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ScrollTextView headlineView = (ScrollTextView) findViewById(R.id.headline_view);
        String headlineSummary = "";
        String headlineId = "";

        // Before contentList is loaded, or when it has no headlines, both strings stay empty and
        // the view is hidden below.
        if (contentList != null && contentList.headlines != null && !contentList.headlines.isEmpty()) {
            headlineSummary = ((HeadlineItem) contentList.headlines.get(0)).message;
            headlineId = ((HeadlineItem) contentList.headlines.get(0)).mediaCode;
        }

        // An empty message hides the headline (8 is GONE). Otherwise the message scrolls, with the
        // headline's media code kept as the view's tag.
        if (!headlineSummary.equals("")) {
            headlineView.setVisibility(0);
            headlineView.setText(headlineSummary);
            headlineView.setTag(headlineId);

            // A tap handler is attached only when the headline names a media code; otherwise the
            // text scrolls but does nothing when tapped.
            if (headlineId != null && !headlineId.equals("")) {
                headlineView.setClickable(true);
                headlineView.setOnClickListener(new StoreClickListener(this, 4));
            } else {
                headlineView.setClickable(false);
            }

            headlineView.startMarquee();
        } else {
            headlineView.setVisibility(8);
        }
    }

    /**
     * Loads the lists only on the first call. Every call then ends in setupViews, so a second call
     * just rebuilds the screen from the lists already held.
     */
    public static void loadContentList(StoreAct2 act) {
        if (act.contentList == null) {
            String mediaListUrl = act.appComponent.settings.mediaUrl;
            // The cache file is named by the last URL segment: a mediaUrl ending in "/list.json"
            // is cached as ".../contents/top_data/list.json".
            act.contentList = (MediaWithHeadlinesResponse) new NewsRequest(act.getApplicationContext(), mediaListUrl, CommonUtils.getStoragePath(act.getApplicationContext(), false) + "selronix_jp_papers_admin/contents/top_data/" + mediaListUrl.substring(mediaListUrl.lastIndexOf("/") + 1, mediaListUrl.length()), CommonUtils.shiftCharsBack("jflobTovcnjiT"), CommonUtils.getStoragePath(act.getApplicationContext(), false) + "selronix_jp_papers_admin/contents/top_thumb/", CommonUtils.getStoragePath(act.getApplicationContext(), false) + "selronix_jp_papers_admin/contents/").loadCached();
            // The result is shared with appComponent, as it is, even when it is null.
            act.appComponent.mediaList = act.contentList;
            if (act.contentList != null) {
                String subMediaListUrl = act.appComponent.settings.subMediaUrl;
                // For each item flagged subMedia, a second list is loaded from subMediaUrl and
                // stored in subMediaLists under that item's media code.
                for (int i = 0; i < act.contentList.mediaGroups.size(); i++) {
                    for (int k = 0; k < ((MediaGroupInfo) act.contentList.mediaGroups.get(i)).items.size(); k++) {
                        if (((ContentItem) ((MediaGroupInfo) act.contentList.mediaGroups.get(i)).items.get(k)).subMedia) {
                            String mediaCode = ((ContentItem) ((MediaGroupInfo) act.contentList.mediaGroups.get(i)).items.get(k)).mediaCode;
                            act.appComponent.subMediaLists.put(((ContentItem) ((MediaGroupInfo) act.contentList.mediaGroups.get(i)).items.get(k)).mediaCode, (MediaListResponse) new NewsRequest(act.getApplicationContext(), subMediaListUrl, FileUtils.concat(new StringBuilder().append(CommonUtils.getStoragePath(act.getApplicationContext(), false)).append("selronix_jp_papers_admin/contents/top_data/").append(mediaCode), "/", subMediaListUrl.substring(subMediaListUrl.lastIndexOf("/") + 1, subMediaListUrl.length())), CommonUtils.shiftCharsBack("jflobTovcnjiT"), CommonUtils.getStoragePath(act.getApplicationContext(), false) + "selronix_jp_papers_admin/contents/top_thumb/", CommonUtils.getStoragePath(act.getApplicationContext(), false) + "selronix_jp_papers_admin/contents/", ((ContentItem) ((MediaGroupInfo) act.contentList.mediaGroups.get(i)).items.get(k)).mediaCode).loadCached());
                        }
                    }
                }
            }
        }
        // setupViews runs whether or not the lists were loaded by this call.
        act.setupViews();
    }

    @Override
    public final void refreshTabs() {
        // Each refresh posts a StoreMenuTask with its own code (2 here, 4 for labels, 3 for the
        // view) to the main thread. With no handler the request is dropped without notice.
        if (this.handler != null) {
            this.handler.post(new StoreMenuTask(this, 2));
        }
    }

    /**
     * Synchronized on the activity, the same lock setupViews takes around its own post.
     */
    public final synchronized void refreshLabels() {
        if (this.handler != null) {
            this.handler.post(new StoreMenuTask(this, 4));
        }
    }

    @Override
    public final void refreshView() {
        if (this.handler != null) {
            this.handler.post(new StoreMenuTask(this, 3));
        }
    }

    /** Rebuilds the screen from the lists now held, after a new index or a logout. */
    public final void updateDisplay() {
        setupViews();
    }

    /**
     * Every call re-binds the header buttons (codes 0 to 3) and the tab group, and gives the pager
     * a new adapter, so a repeat call replaces the earlier listeners and pages.
     */
    public final void setupViews() {
        ((FrameLayout) findViewById(R.id.top_other)).setOnClickListener(new StoreClickListener(this, 0));
        ((FrameLayout) findViewById(R.id.top_config)).setOnClickListener(new StoreClickListener(this, 1));
        ((FrameLayout) findViewById(R.id.top_help)).setOnClickListener(new StoreClickListener(this, 2));
        ((FrameLayout) findViewById(R.id.top_menu)).setOnClickListener(new StoreClickListener(this, 3));
        this.tabButtonLeft = (RadioButton) findViewById(R.id.tab_btn_1);
        this.tabButtonRight = (RadioButton) findViewById(R.id.tab_btn_2);
        ((RadioGroup) findViewById(R.id.header_radio_group)).setOnCheckedChangeListener(new TabCheckListener(this, 0));
        this.pager = (MyViewPager) findViewById(R.id.pager);
        this.pager.setSwipeHold(true);
        this.pager.setAdapter(new MediaPagerAdapter(this, getSupportFragmentManager()));
        // Tab 0 shows page 0 and posts StoreMenuTask 0. Any other value shows page 1 and posts
        // through refreshLabels. For example, a saved value of 2 takes the else branch and is
        // stored back as 1.
        if (this.selectedTab == 0) {
            this.tabButtonLeft.setTextColor(Color.parseColor("#FFFFFF"));
            this.tabButtonRight.setTextColor(Color.parseColor("#000000"));
            ((TextView) findViewById(R.id.header_title)).setText("ホーム");
            this.selectedTab = 0;
            this.pager.setCurrentItem(0);
            this.tabButtonLeft.setChecked(true);
            this.tabButtonRight.setChecked(false);
            // The post is made under the activity's lock, the same one refreshLabels takes.
            synchronized (this) {
                if (this.handler != null) {
                    this.handler.post(new StoreMenuTask(this, 0));
                }
            }
        } else {
            this.tabButtonLeft.setTextColor(Color.parseColor("#000000"));
            this.tabButtonRight.setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) findViewById(R.id.header_title)).setText("ホーム");
            this.selectedTab = 1;
            this.pager.setCurrentItem(1);
            this.tabButtonLeft.setChecked(false);
            this.tabButtonRight.setChecked(true);
            refreshLabels();
        }
        // A pending link takes one of three routes: a prefix of "http" (which also covers "https")
        // opens WebSiteAct, the app's own scheme prefix opens the viewer, and anything else goes
        // to whichever app handles it.
        if (this.urlScheme != null && !this.urlScheme.equals("")) {
            if (this.urlScheme.startsWith("http")) {
                String url = new String(this.urlScheme);
                Context context = getApplicationContext();
                Intent browserIntent = new Intent(context, WebSiteAct.class);
                browserIntent.putExtra("url", url);
                startActivity(browserIntent);
                overridePendingTransition(R.anim.browser_enter_anim, R.anim.browser_hidden_anim);
                // Cleared once the browser has started, so a later setupViews does not open it
                // again.
                this.urlScheme = null;
            } else if (this.urlScheme.startsWith(getResources().getString(R.string.url_scheme_prefix))) {
                // Opens the content named by the app's own URL scheme
                MessengerIpcClient urlParts = ReaderUtils.parseKijiUri(this.urlScheme);
                // Cleared before any loading, so a failure below does not cause a retry on the
                // next setupViews.
                this.urlScheme = null;
                getApplicationContext();
                // In the parsed link, appContext holds the media code, executor the article id,
                // requestId the page, and connection a value passed through to openViewer.
                String mediaCode = (String) urlParts.appContext;
                ImageDownloader downloader = new ImageDownloader(mediaCode, this.appComponent);
                ContentListResponse contentList;
                // The list comes from download when a network is connected and from downloadInto
                // otherwise.
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    contentList = downloader.download(getApplicationContext());
                } else {
                    contentList = downloader.downloadInto(getApplicationContext());
                }
                ContentItem targetContent = null;
                if (contentList != null) {
                    // A null list or one with no groups skips to the error at the end of this
                    // branch.
                    if (!(contentList.contentGroups == null || contentList.contentGroups.size() == 0)) {
                        // Without an article id, the first content of the first group is opened.
                        if (((String) urlParts.executor) == null || ((String) urlParts.executor).equals("")) {
                            targetContent = (ContentItem) ((ContentGroup) contentList.contentGroups.get(0)).contents.get(0);
                        } else {
                            String targetMediaCode = (String) urlParts.appContext;
                            String articleId = (String) urlParts.executor;
                            search:
                            for (int groupIndex = 0; groupIndex < contentList.contentGroups.size(); groupIndex++) {
                                for (int contentIndex = 0; contentIndex < ((ContentGroup) contentList.contentGroups.get(groupIndex)).contents.size(); contentIndex++) {
                                    ContentItem mediaItem = (ContentItem) ((ContentGroup) contentList.contentGroups.get(groupIndex)).contents.get(contentIndex);
                                    // Both the media code and the content id must match; break
                                    // search leaves both loops at the first match.
                                    if (mediaItem.mediaCode.equals(targetMediaCode) && mediaItem.contentId.equals(articleId)) {
                                        targetContent = mediaItem;
                                        break search;
                                    }
                                }
                            }
                        }
                        if (targetContent == null) {
                            refreshView();
                            showError();
                            return;
                        }
                        // Checked before any download; the result is only used on the offline
                        // path.
                        boolean cached = ContentCache.isEntryValid(getApplicationContext(), (String) urlParts.appContext, "", (String) urlParts.executor);
                        // Tablets read contentJsonUrl and other devices sdContentJsonUrl.
                        String contentUrl = this.appComponent.tablet ? targetContent.contentJsonUrl : targetContent.sdContentJsonUrl;
                        // The file goes under contents/<media>/<article>/jdt/ with the URL's last
                        // segment as its name. For example, media "m1", article "a9" and a URL
                        // ending in "/book.json" give ".../contents/m1/a9/jdt/book.json".
                        String localPath = CommonUtils.getStoragePath(getApplicationContext(), false) + "selronix_jp_papers_admin/contents/" + ((String) urlParts.appContext) + "/" + ((String) urlParts.executor) + "/" + "jdt/" + contentUrl.split("/")[contentUrl.split("/").length - 1];
                        // The ids come from the link, so the path is checked after resolution;
                        // values such as ".." that would place the file outside the contents
                        // folder end in the error.
                        if (!isInsideFolder(CommonUtils.getStoragePath(getApplicationContext(), false) + "selronix_jp_papers_admin/contents/", localPath)) {
                            refreshView();
                            showError();
                            return;
                        }
                        // Online, the content is downloaded and then passed to fetchAndPlay along
                        // with the reader's stored age, sex, address and job values; an exception,
                        // a null result or a false return each end in the error.
                        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                            ContentInfo contentInfo = null;
                            try {
                                contentInfo = ContentCache.downloadContent(getApplicationContext(), contentUrl, localPath, this.appComponent);
                            } catch (Exception e) {
                                refreshView();
                                showError();
                                return;
                            }
                            if (contentInfo == null) {
                                refreshView();
                                showError();
                                return;
                            }
                            int age = ReaderUtils.getAge(getApplicationContext());
                            int gender = ReaderUtils.getSex(getApplicationContext());
                            int region = ReaderUtils.getAddress(getApplicationContext());
                            int job = ReaderUtils.getJob(getApplicationContext());
                            Context context2 = getApplicationContext();
                            if (!ContentCache.fetchAndPlay(context2, context2.getPackageName(), contentInfo, this.appComponent, age, gender, region, job)) {
                                refreshView();
                                showError();
                                return;
                            }
                        } else if (!cached) {
                            refreshView();
                            showError();
                            return;
                        } else {
                            // Offline with a cache entry, downloadContent is called with the same
                            // arguments and the result must also pass isReadyToPlay.
                            ContentInfo contentInfo2 = null;
                            try {
                                contentInfo2 = ContentCache.downloadContent(getApplicationContext(), contentUrl, localPath, this.appComponent);
                            } catch (Exception e2) {
                                showError();
                                refreshView();
                                return;
                            }
                            if (contentInfo2 == null) {
                                refreshView();
                                showError();
                                return;
                            } else if (!ContentCache.isReadyToPlay(getApplicationContext(), contentInfo2, this.appComponent)) {
                                refreshView();
                                showError();
                                return;
                            }
                        }
                        int pageNo = urlParts.requestId;
                        // This is the same path as localPath, built again for the viewer.
                        String initialPath = CommonUtils.getStoragePath(getApplicationContext(), false) + "selronix_jp_papers_admin/contents/" + ((String) urlParts.appContext) + "/" + ((String) urlParts.executor) + "/" + "jdt/" + contentUrl.split("/")[contentUrl.split("/").length - 1];
                        openViewer((String) urlParts.appContext, (String) urlParts.executor, contentUrl, initialPath, pageNo, (String) urlParts.connection);
                        return;
                    }
                }
                // Reached when the list was null or had no groups.
                refreshView();
                showError();
            } else {
                try {
                    // Uri.parse accepts any string. The link is cleared before starting the
                    // activity, and canHandleIntent keeps startActivity from being called when no
                    // app can take the intent.
                    Intent parsedIntent = new Intent("android.intent.action.VIEW", Uri.parse(this.urlScheme));
                    this.urlScheme = null;
                    if (CommonUtils.canHandleIntent(getApplicationContext(), parsedIntent)) {
                        startActivity(parsedIntent);
                    }
                } catch (Exception e3) {
                    // Any failure also clears the link, so it is not tried again.
                    this.urlScheme = null;
                }
            }
        }
    }

    /**
     * Looks the media code up across all groups of contentList. A code that is not found only
     * refreshes the view, a paid item is handed to ScrapHelper with a TaskHolder for this code,
     * and a free item opens BacknumberAct with request code 1.
     */
    public final void openBacknumber(String mediaCode) {
        // The tabs are refreshed before the lookup, whatever the result.
        refreshTabs();
        ContentItem targetItem = null;
        for (int i = 0; i < this.contentList.mediaGroups.size(); i++) {
            for (int k = 0; k < ((MediaGroupInfo) this.contentList.mediaGroups.get(i)).items.size(); k++) {
                if (((ContentItem) ((MediaGroupInfo) this.contentList.mediaGroups.get(i)).items.get(k)).mediaCode.equals(mediaCode)) {
                    targetItem = ((ContentItem) ((MediaGroupInfo) this.contentList.mediaGroups.get(i)).items.get(k));
                    break;
                }
            }
        }
        if (targetItem == null) {
            refreshView();
        } else if (targetItem.paid) {
            ScrapHelper.runInBackground(getApplicationContext(), this, this.handler, targetItem.mediaCode, this.appComponent, false, new TaskHolder(this, mediaCode, 25));
        } else {
            refreshView();
            Intent i3 = new Intent(getApplicationContext(), BacknumberAct.class);
            i3.putExtra("media_code", mediaCode);
            startActivityForResult(i3, 1);
        }
    }

    /**
     * Logs action 8 and opens help of type "1" on the first pager page or "3" on any other page.
     */
    public static void openHelp(StoreAct2 act) {
        act.logAction(8);
        Intent help = new Intent(act, WebviewHelpAct.class);
        if (act.pager.getCurrentItem() == 0) {
            help.putExtra("help_type", "1");
        } else {
            help.putExtra("help_type", "3");
        }
        act.startActivity(help);
    }

    /**
     * Logs action 9 and opens ConfigAct on the first page or ConfigAct2 on any other, both with
     * request code 2.
     */
    public static void openConfig(StoreAct2 act) {
        act.logAction(9);
        if (act.pager.getCurrentItem() == 0) {
            act.startActivityForResult(new Intent(act.getApplicationContext(), ConfigAct.class), 2);
        } else {
            act.startActivityForResult(new Intent(act.getApplicationContext(), ConfigAct2.class), 2);
        }
    }

    /**
     * Finds the item by media code in contentList. Sub-media items open SubHomeAct; other items
     * become contentItem and start downloadTask on a new thread.
     */
    public final void startDownload(String code) {
        ContentItem targetItem = null;
        for (int i = 0; i < this.contentList.mediaGroups.size(); i++) {
            for (int k = 0; k < ((MediaGroupInfo) this.contentList.mediaGroups.get(i)).items.size(); k++) {
                if (((ContentItem) ((MediaGroupInfo) this.contentList.mediaGroups.get(i)).items.get(k)).mediaCode.equals(code)) {
                    targetItem = ((ContentItem) ((MediaGroupInfo) this.contentList.mediaGroups.get(i)).items.get(k));
                    break;
                }
            }
        }
        if (targetItem == null) {
            refreshView();
        } else if (targetItem.subMedia) {
            refreshView();
            startActivity(new Intent(getApplicationContext(), SubHomeAct.class));
        } else {
            refreshView();
            // contentItem has to be set before the thread starts, so the task works on this item.
            contentItem = targetItem;
            new Thread(this.downloadTask).start();
        }
    }

    /**
     * The media grid's link area: opens the back numbers of the tagged media.
     */
    public final void showProduct(String code) {
        openBacknumber(code);
    }

    /**
     * A row of the home card list: opens the media as a card tap does.
     */
    public final void showDetail(String code) {
        startDownload(code);
    }

    public final void logAction(int action) {
        // The action code is passed through unchanged to the category log.
        LoggingUtils.sendCategoryLog(getApplicationContext(), action);
    }

    /**
     * getCanonicalPath resolves ".." and symbolic links before the comparison. Adding the
     * separator keeps a sibling such as "contents2" from passing for "contents", and the base
     * folder itself returns false. An IOException is treated as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds up file sizes under a folder, counting 0 for folders named tmp, top_data or top_thumb
     * at any depth. A plain file is measured directly, and a folder that cannot be listed counts
     * 0.
     */
    public static int directorySize(File content) {
        if (!content.isDirectory()) {
            return fileSize(content);
        }
        // replace removes the trailing slash, so the names compared are "tmp", "top_data" and
        // "top_thumb".
        if (content.getName().equals("tmp/".replace("/", "")) || content.getName().equals("top_data/".replace("/", "")) || content.getName().equals("top_thumb/".replace("/", ""))) {
            return 0;
        }
        File[] fileContent = content.listFiles();
        if (fileContent != null) {
            int fSize = 0;
            for (File f : fileContent) {
                if (f.isDirectory()) {
                    fSize += directorySize(f);
                } else {
                    fSize += fileSize(f);
                }
            }
            return fSize;
        }
        return 0;
    }

    /**
     * Returns 0 for anything that is not a regular file and for any name containing ".jd" (for
     * example "page.jdt"); otherwise it returns available() on a newly opened stream. An
     * IOException leaves the size at 0, and the stream is closed on every path.
     */
    public static int fileSize(File file) {
        FileInputStream fIS = null;
        if (!file.isFile() || file.getName().contains(".jd")) {
            return 0;
        }
        int size = 0;
        try {
            fIS = new FileInputStream(file);
            size = fIS.available();
            if (fIS != null) {
                try {
                    fIS.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e2) {
            if (fIS != null) {
                try {
                    fIS.close();
                } catch (IOException e3) {
                }
            }
        } catch (Throwable th) {
            if (fIS != null) {
                try {
                    fIS.close();
                } catch (IOException e4) {
                }
            }
            // Errors other than IOException are rethrown after the stream has been closed.
            throw th;
        }
        return size;
    }
}
