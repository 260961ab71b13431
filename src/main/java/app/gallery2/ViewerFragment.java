/*
 * Fragment that shows an issue as a page pager with a horizontal strip of page thumbnails and a
 * row of saved keywords. On first view creation it loads the issue through ReaderUtils, turns each
 * catalog item that has link collections into a PageData with its sections and images, and queues
 * PageTask steps on a main-looper handler to build the strips, find the start page and set the
 * prev/next layouts. PageSelectListener, PageTask and scrollToCurrent share currentIndex, pages
 * and thumbnails through its public fields.
 */
package app.gallery2;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.net.URL;
import java.util.ArrayList;

import app.actionbar.ClickDispatcher;
import app.settings.AppComponent;
import app.database.CatalogSection;
import app.database.LinkCollection;
import app.keywords.ColorRule;
import app.layout.GlobalLayoutDispatcher;
import app.legacy.LoggingUtils;
import app.gallelor.ConsumeTouchListener;
import app.overlay.BitmapCache;
import app.reader.ReaderUtils;
import app.settings.Catalog;
import app.util.CommonUtils;
import jp.renrerel.viewer.viewer.base.CustamApplication;
import selronix.jp.papers.R;
import selronix.jp.papers.home.CustomViewPager;

public class ViewerFragment extends Fragment {
    public HorizontalScrollView scrollView;
    public FrameLayout prevButton;
    public FrameLayout nextButton;
    public CustomViewPager viewPager;
    public LinearLayout thumbnailContainer;
    public View rootView;
    public int orientation;

    public PageAdapter pagerAdapter;

   /**
    * Pages shown by the pager; PageAdapter and PageTask index it by pager position.
    */
   public ArrayList<PageData> pages;
   public final Handler handler;

   /**
    * Page thumbnail views in pager order, rebuilt by the default PageTask kind.
    */
   public ArrayList<PageItemView> thumbnails;
   public ArrayList<ColorRule> savedSearchWords;
   /**
    * Measured keyword labels, filled by ThumbnailLayoutListener and passed to every page fragment.
    */
   public ArrayList<ThumbnailInfo> thumbnailInfos;
   public LinearLayout thumbnailLayout;

   public String mediaCode;
   public String mediaName;
   public String contentName;
   public String contentDate;
   public String contentVersion;
    public int initialPageIndex;
    public Catalog pageData;
    /**
     * Visible strip width used to centre the current thumbnail.
     */
    public float viewportWidth;
    public int currentIndex;

   {
       currentIndex = 0;
       mediaCode = null;
       mediaName = null;
       contentName = null;
       contentDate = null;
       contentVersion = null;
       // -1 means no start page was given; PageTask kind 1 then falls back to position 0 unless a
       // page has that index.
       initialPageIndex = -1;
       pageData = null;
       // The handler runs on the main looper, so every posted PageTask touches views on the UI
       // thread.
       handler = new Handler(Looper.getMainLooper());
       prevButton = null;
       nextButton = null;
       savedSearchWords = null;
       pages = new ArrayList<>();
   }

    /**
     * Marks only the thumbnail at currentIndex as selected, then animates scrollX over 200 ms so
     * that thumbnail is centred in viewportWidth. The target is the sum of the widths before it,
     * minus half the viewport, plus half its own width: widths 100, 120, 80 with currentIndex 2
     * and a 300 pixel viewport give 220 - 150 + 40 = 110.
     */
    public final void scrollToCurrent() {
        for (int i = 0; i < this.thumbnails.size(); i++) {
            thumbnails.get(i).setSelected(i == currentIndex);
        }

        float total = 0.0f;
        for (int i = 0; i < currentIndex; i++) {
            total += thumbnails.get(i).getWidth();
        }
        // Half the thumbnail width uses integer division, so an odd width of 81 adds 40.
        float target = total - viewportWidth / 2.0f + (thumbnails.get(currentIndex).getWidth() / 2);
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollX", (int) target);
        animator.setDuration(200L);
        animator.start();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a real orientation change re-centres; other configuration changes are ignored.
        if (configuration.orientation == this.orientation) {
            return;
        }
        this.orientation = configuration.orientation;
        // Kind 4 re-centres the current thumbnail without animation after 200 ms.
        this.handler.postDelayed(new PageTask(this, 4), 200L);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        // Missing arguments leave the strings null and initialPageIndex at -1.
        if (this.getArguments() != null) {
            this.mediaCode = this.getArguments().getString("media_code", null);
            this.mediaName = this.getArguments().getString("media_name", null);
            this.contentName = this.getArguments().getString("content_name", null);
            this.contentDate = this.getArguments().getString("content_date", null);
            this.contentVersion = this.getArguments().getString("content_ver", null);
            this.getArguments().getString("copyright", null);
            this.initialPageIndex = this.getArguments().getInt("page_index", -1);
        }
        // Records the starting orientation that onConfigurationChanged compares against.
        this.orientation = getResources().getConfiguration().orientation;
        AppComponent appComponent = ((CustamApplication) requireActivity().getApplication()).appComponent;
        // The view tree is built and the issue loaded only once; later calls return the cached
        // rootView with its state intact.
        if (this.rootView == null) {
            View inflate = layoutInflater.inflate(R.layout.fragment_page_pager, viewGroup, false);
            this.rootView = inflate;
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutDispatcher(4, this));
            ((FrameLayout) this.rootView.findViewById(R.id.close_layout)).setOnClickListener(new ClickDispatcher(15, this));
            this.thumbnailContainer = (LinearLayout) this.rootView.findViewById(R.id.viewer_thumbnail_container);
            this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.viewpager);
            // Keeps up to four pages on each side of the current one alive.
            this.viewPager.setOffscreenPageLimit(4);
            PageSelectListener pageSelectListener = new PageSelectListener(0, this);
            CustomViewPager customViewPager = this.viewPager;
            // addOnPageChangeListener creates the pager's listener list on first use.
            customViewPager.addOnPageChangeListener(pageSelectListener);
            this.scrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.viewer_prev_next);

            this.prevButton = (FrameLayout) this.rootView.findViewById(R.id.viewer_prev_layout);
            this.nextButton = (FrameLayout) this.rootView.findViewById(R.id.viewer_next_layout);
            this.nextButton.setOnTouchListener(new ConsumeTouchListener(2));
            if (this.handler != null) {
                // Kind 2 makes the prev and next layouts visible; the kind 3 posts below run after
                // it and hide them again.
                this.handler.post(new PageTask(this, 2));
            }
            // When no issue is found, pages stays the empty list from the initializer.
            this.pageData = ReaderUtils.loadIssueWithPages(requireContext(), this.mediaCode, this.contentDate);
            if (this.pageData == null) {
                if (this.handler != null) {
                    this.handler.post(new PageTask(this, 3));
                }
            } else {
                synchronized (this.pages) {
                    this.pages = new ArrayList<>();
                    // Only the first contents entry is read, so contents must not be empty;
                    // catalog items with a null or empty collections list produce no page, so
                    // pager positions can differ from catalog positions.
                    for (int i = 0; i < this.pageData.contents.get(0).items.size(); i++) {
                        CatalogSection catalogSection = this.pageData.contents.get(0).items.get(i);
                        ArrayList<LinkCollection> linkCollections = catalogSection.collections;
                        if (!(this.pageData.contents.get(0).items.get(i).collections == null || this.pageData.contents.get(0).items.get(i).collections.isEmpty())) {
                            PageData pageData = new PageData();
                            pageData.mediaCode = this.mediaCode;
                            pageData.mediaName = this.mediaName;
                            pageData.contentDate = this.contentDate;
                            pageData.contentName = this.contentName;
                            pageData.text = this.pageData.contents.get(0).items.get(i).heading;
                            pageData.pageIndex = this.pageData.contents.get(0).items.get(i).pageIndex;
                            pageData.code = this.pageData.contents.get(0).items.get(i).code;
                            String sectionName = this.pageData.contents.get(0).items.get(i).subheading;
                            for (int i2 = 0; i2 < this.pageData.contents.get(0).items.get(i).collections.size(); i2++) {
                                LinkCollection linkCollection = this.pageData.contents.get(0).items.get(i).collections.get(i2);
                                ArticleSection articleSection = new ArticleSection();
                                // Each link collection becomes an ArticleSection whose title,
                                // subtitle and date take the collection's mediaCode, contentDate
                                // and version.
                                articleSection.title = linkCollection.mediaCode;
                                articleSection.subtitle = linkCollection.contentDate;
                                articleSection.date = linkCollection.version;
                                for (int i3 = 0; i3 < linkCollection.links.size(); i3++) {
                                    PageImage pageImage = new PageImage();
                                    String str = linkCollection.links.get(i3).comment;
                                    pageImage.url = linkCollection.links.get(i3).url;
                                    String str2 = linkCollection.links.get(i3).link;
                                    String str3 = linkCollection.links.get(i3).url;
                                    String name = "";
                                    try {
                                        URL url = new URL(str3);
                                        String path = url.getPath();
                                        String[] split = path.split("/");
                                        name = split[split.length - 1];
                                    } catch (Exception e) {
                                    }
                                    pageImage.fileName = name;
                                    // Local copies live under the storage path, then the fixed
                                    // contents folder, the media code, the content date, idt and
                                    // the file name.
                                    pageImage.path = CommonUtils.getStoragePath(requireContext(), false) + "selronix_jp_papers_admin/contents/" + pageData.mediaCode + "/" + pageData.contentDate + "/idt/" + pageImage.fileName;
                                    articleSection.images.add(pageImage);
                                }
                                pageData.sections.add(articleSection);
                            }
                            this.pages.add(pageData);
                        }
                    }
                }

                // Posts run in order: kind 0 builds the keyword strip, 5 does nothing and 6 builds
                // the page thumbnails; kind 1 is delayed 100 ms, so the kind 3 post below runs
                // before it.
                this.handler.post(new PageTask(this, 0));
                this.handler.post(new PageTask(this, 5));
                this.handler.post(new PageTask(this, 6));
                this.handler.postDelayed(new PageTask(this, 1), 100L);
                Handler handler = this.handler;
                if (handler != null) {
                    handler.post(new PageTask(this, 3));
                }
            }
            // BitmapCache is cleared each time a new view tree is built.
            BitmapCache.clearCache();
        }
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads the saved keywords; when both the old and new lists exist and differ in size or
        // in any keyword at the same position, kind 0 rebuilds the keyword strip. If either list
        // is null nothing is rebuilt.
        ArrayList<ColorRule> arrayList = LoggingUtils.loadKeywords(requireContext());
        if (this.savedSearchWords != null && arrayList != null) {
            if (this.savedSearchWords.size() != arrayList.size()) {
                this.handler.post(new PageTask(this, 0));
                return;
            }
            for (int i = 0; i < this.savedSearchWords.size(); i++) {
                if (!this.savedSearchWords.get(i).keyword.equals(arrayList.get(i).keyword)) {
                    this.handler.post(new PageTask(this, 0));
                    return;
                }
            }
        }
    }
}
