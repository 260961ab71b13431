/*
 * One ArrayAdapter serves six different list and grid screens. The constructor used records a
 * viewType, the host object and the row layout, and getView switches on viewType to build or
 * recycle that screen's row. Every branch follows the same holder pattern: it inflates a row once,
 * caches the row's child views in a tag object, and rebinds data on each later call. Image rows
 * check BitmapCache first and otherwise start an ImageLoadTask, passing the cache key as the first
 * string. The helpers loadThumbnail, addKeywordChips and setSelectableBackground each cast owner
 * to the host type of the one branch that calls them.
 */
package app.gallelor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.actionbar.ClickDispatcher;
import app.gallery2.ArticleSection;
import app.gallery2.IndexClickListener;
import app.gallery2.ItemViews;
import app.gallery2.ListItem;
import app.gallery2.MediaGridFragment;
import app.gallery2.MediaViewHolder;
import app.gallery2.PageImage;
import app.gallery2.ThumbnailInfo;
import app.gallery2.SelectionState;
import app.gallery2.TextPageFragment;
import app.keywords.ColorRule;
import app.gallery.GridItemHolder;
import app.gallery.ImageLoadTask;
import app.gallery.PageItem;
import app.gallery.ThumbnailGridFragment;
import app.common.FileUtils;
import selronix.jp.papers.newslist.NewsListAct;
import selronix.jp.papers.search.SearchResultAct;
import selronix.jp.papers.viewer.CustomMenuView;
import app.overlay.ViewHolder;
import app.overlay.BitmapCache;
import app.news.ui.NewsArticleInfo;
import app.news.ui.TitleViewHolder;
import app.newslist.ListRow;
import app.util.CommonUtils;

/**
 * Each instance binds only one row kind for its whole life, so a recycled convertView always
 * carries the holder type that the same getView branch attached earlier.
 */
public final class MultiViewAdapter extends ArrayAdapter {
   // Selects which row kind getView binds; fixed by the constructor used.
   public final int viewType;
   /**
    * The host passed to the constructor. Every constructor pairs it with exactly one viewType, and
    * every cast of owner in this class relies on that pairing.
    */
   public final Object owner;
   /**
    * Used for every row inflation. Constructors get it either from the layout_inflater system
    * service or from LayoutInflater.from, and both give the context's LayoutInflater.
    */
   public final LayoutInflater inflater;
   /**
    * The row layout inflated on a cache miss. For the two grid constructors it differs from the
    * resource handed to super, which only ArrayAdapter's own getView would use, and that method is
    * overridden here.
    */
   public final int layoutId;

   /**
    * Creates a viewType 4 adapter: title rows with header support and keyword colouring, hosted by
    * NewsListAct.
    */
   public MultiViewAdapter(NewsListAct act, Context context, ArrayList list) {
      super(context, 2131492930, list);
      this.viewType = 4;
      this.owner = act;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.layoutId = 2131492930;
   }

   /**
    * Creates a viewType 2 adapter: multi-slot article rows hosted by a TextPageFragment, which
    * also supplies slot sizes and search words.
    */
   public MultiViewAdapter(TextPageFragment page, Context context, ArrayList list) {
      super(context, 2131492920, list);
      this.viewType = 2;
      this.owner = page;
      this.inflater = LayoutInflater.from(context);
      this.layoutId = 2131492920;
   }

   /**
    * Creates a viewType 0 adapter: plain menu label rows for a CustomMenuView.
    */
   public MultiViewAdapter(CustomMenuView menuView, Context context, ArrayList list) {
      super(context, 2131492922, list);
      this.viewType = 0;
      this.owner = menuView;
      WindowManager windowManager = (WindowManager)context.getSystemService("window");
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.layoutId = 2131492922;
   }

   /**
    * Creates a viewType 1 adapter: thumbnail grid cells. Super receives resource 0 because cells
    * are inflated from layoutId in getView.
    */
   public MultiViewAdapter(ThumbnailGridFragment fragment, FragmentActivity activity, ArrayList list) {
      super(activity, 0, list);
      this.viewType = 1;
      this.owner = fragment;
      this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
      this.layoutId = 2131492900;
   }

   /**
    * Creates a viewType 5 adapter: search result rows whose excerpt highlights the host's
    * searchWord.
    */
   public MultiViewAdapter(SearchResultAct act, Context context, ArrayList list) {
      super(context, 2131492934, list);
      this.viewType = 5;
      this.owner = act;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.layoutId = 2131492934;
   }

   /**
    * Creates a viewType 3 adapter: media cards bound by bindCardRow. As with the other grid, super
    * gets 0.
    */
   public MultiViewAdapter(MediaGridFragment fragment, Context context, ArrayList list) {
      super(context, 0, list);
      this.viewType = 3;
      this.owner = fragment;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.layoutId = 2131492971;
   }

   @Override
   public boolean isEnabled(int position) {
      // Only viewType 4 and viewType 5 override enablement. Header rows and already-read articles
      // report false, so the list does not treat them as selectable. Every other type falls back
      // to ArrayAdapter, which enables all items.
      boolean disabled;
      switch (this.viewType) {
         case 4:
            disabled = ((ListRow)this.getItem(position)).isHeader;
            break;
         case 5:
            disabled = ((NewsArticleInfo)this.getItem(position)).read;
            break;
         default:
            return super.isEnabled(position);
      }
      return !disabled;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      switch (this.viewType) {
         case 0: {
            CustomMenuView menuView = (CustomMenuView)this.owner;
            View row;
            ViewHolder holder;
            if (convertView == null) {
               // Inflated with a null root, so the layout's root params are not resolved against
               // the list.
               row = this.inflater.inflate(this.layoutId, null);
               holder = new ViewHolder();
               holder.icon = (ImageView)row.findViewById(2131296551);
               holder.title = (TextView)row.findViewById(2131296552);
               row.setTag(holder);
            } else {
               holder = (ViewHolder)convertView.getTag();
               row = convertView;
            }

            MenuEntry entry = (MenuEntry)this.getItem(position);
            // The icon is hidden (GONE, value 8) on every bind, so menu rows show only the label.
            holder.icon.setVisibility(8);
            holder.title.setText(entry.label);
            // The label is forced to white only when the host's textColor is -1, which is opaque
            // white as an ARGB int. Otherwise the text keeps the colour the row already has.
            if (menuView.textColor == -1) {
               holder.title.setTextColor(Color.parseColor("#FFFFFF"));
            }

            return row;
         }
         case 1: {
            ThumbnailGridFragment fragment = (ThumbnailGridFragment)this.owner;
            View row;
            GridItemHolder holder;
            if (convertView == null) {
               // Inflating against the parent without attaching lets the layout's root params
               // resolve. The child sizes are then replaced below.
               row = this.inflater.inflate(this.layoutId, parent, false);
               holder = new GridItemHolder();
               holder.label = (TextView)row.findViewById(2131296368);
               holder.thumbnail = (ImageView)row.findViewById(2131296367);
               holder.badge = (ImageView)row.findViewById(2131296366);
               // Cell sizes are applied only when a row is first inflated. If fragment.itemSize or
               // itemHeight changes later, only newly inflated cells pick up the new values.
               holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(fragment.itemSize, fragment.itemHeight));
               holder.badge.setLayoutParams(new FrameLayout.LayoutParams(fragment.itemSize, fragment.itemHeight));
               // The label spans the cell width (-1, MATCH_PARENT) and gets a fifth of the item
               // height. For example, itemHeight 250 gives a 50-pixel label.
               holder.label.setLayoutParams(new LinearLayout.LayoutParams(-1, fragment.itemHeight / 5));
               row.setTag(holder);
            } else {
               holder = (GridItemHolder)convertView.getTag();
               row = convertView;
            }

            PageItem item = (PageItem)this.getItem(position);
            holder.label.setText(item.date);
            String thumbUrl = item.thumbUrl;
            // The thumbnail is tagged with its cache key before the lookup, so the view always
            // records which image it is currently bound to.
            holder.thumbnail.setTag(thumbUrl);
            Bitmap cached = BitmapCache.getBitmap(thumbUrl);
            // On a cache miss, the task receives {thumbUrl, imagePath} with the key first, and the
            // placeholder is shown meanwhile. On a hit, the cached bitmap is shown at once and no
            // task starts.
            if (cached == null) {
               new ImageLoadTask(fragment, holder.thumbnail, 0).execute(new String[]{thumbUrl, item.imagePath});
               holder.thumbnail.setImageResource(2131230890);
            } else {
               holder.thumbnail.setImageBitmap(cached);
            }

            // The badge is visible only for media codes "TMD" and "TED". Elsewhere it is INVISIBLE
            // (4), which still keeps its space, so every cell has the same layout.
            if (!fragment.mediaCode.equals("TMD") && !fragment.mediaCode.equals("TED")) {
               holder.badge.setVisibility(4);
            } else {
               holder.badge.setVisibility(0);
            }

            return row;
         }
         case 2: {
            TextPageFragment page = (TextPageFragment)this.owner;
            View row;
            ItemViews holder;
            if (convertView == null) {
               row = this.inflater.inflate(this.layoutId, null);
               // All eight slots' views are looked up once here. Later binds only change content,
               // visibility, clickability and listeners.
               holder = new ItemViews();
               holder.slot1Container = (LinearLayout)row.findViewById(2131296477);
               holder.slot1Image = (ImageView)row.findViewById(2131296476);
               holder.slot1Title = (TextView)row.findViewById(2131296480);
               holder.slot1Subtitle = (TextView)row.findViewById(2131296481);
               holder.slot1Date = (TextView)row.findViewById(2131296479);
               holder.slot2Container = (LinearLayout)row.findViewById(2131296478);
               holder.slot2Layout = (LinearLayout)row.findViewById(2131296471);
               holder.slot2Image = (ImageView)row.findViewById(2131296470);
               holder.slot2Title = (TextView)row.findViewById(2131296474);
               holder.slot2Subtitle = (TextView)row.findViewById(2131296475);
               holder.slot2Date = (TextView)row.findViewById(2131296473);
               holder.slot3Container = (LinearLayout)row.findViewById(2131296472);
               holder.slot3Layout = (LinearLayout)row.findViewById(2131296488);
               holder.rowLayout1 = (LinearLayout)row.findViewById(2131296483);
               holder.slot3Image = (ImageView)row.findViewById(2131296482);
               holder.slot3Title = (TextView)row.findViewById(2131296486);
               holder.slot3Subtitle = (TextView)row.findViewById(2131296487);
               holder.slot3Date = (TextView)row.findViewById(2131296485);
               holder.slot4Container = (LinearLayout)row.findViewById(2131296484);
               holder.slot4Layout = (LinearLayout)row.findViewById(2131296490);
               holder.slot4Image = (ImageView)row.findViewById(2131296489);
               holder.slot4Title = (TextView)row.findViewById(2131296493);
               holder.slot4Subtitle = (TextView)row.findViewById(2131296494);
               holder.slot4Date = (TextView)row.findViewById(2131296492);
               holder.slot5Container = (LinearLayout)row.findViewById(2131296491);
               holder.slot5Layout = (LinearLayout)row.findViewById(2131296519);
               holder.rowLayout2 = (LinearLayout)row.findViewById(2131296496);
               holder.slot5Image = (ImageView)row.findViewById(2131296495);
               holder.slot5Title = (TextView)row.findViewById(2131296499);
               holder.slot5Subtitle = (TextView)row.findViewById(2131296500);
               holder.slot5Date = (TextView)row.findViewById(2131296498);
               holder.slot6Container = (LinearLayout)row.findViewById(2131296497);
               holder.slot6Layout = (LinearLayout)row.findViewById(2131296502);
               holder.slot6Image = (ImageView)row.findViewById(2131296501);
               holder.slot6Title = (TextView)row.findViewById(2131296505);
               holder.slot6Subtitle = (TextView)row.findViewById(2131296506);
               holder.slot6Date = (TextView)row.findViewById(2131296504);
               holder.slot7Container = (LinearLayout)row.findViewById(2131296503);
               holder.slot7Layout = (LinearLayout)row.findViewById(2131296508);
               holder.slot7Image = (ImageView)row.findViewById(2131296507);
               holder.slot7Title = (TextView)row.findViewById(2131296511);
               holder.slot7Subtitle = (TextView)row.findViewById(2131296512);
               holder.slot7Date = (TextView)row.findViewById(2131296510);
               holder.slot1Layout = (LinearLayout)row.findViewById(2131296509);
               holder.slot8Layout = (LinearLayout)row.findViewById(2131296514);
               holder.slot8Image = (ImageView)row.findViewById(2131296513);
               holder.slot8Title = (TextView)row.findViewById(2131296517);
               holder.slot8Subtitle = (TextView)row.findViewById(2131296518);
               holder.slot8Date = (TextView)row.findViewById(2131296516);
               holder.slot8Container = (LinearLayout)row.findViewById(2131296515);
               row.setTag(holder);
            } else {
               holder = (ItemViews)convertView.getTag();
               row = convertView;
            }

            // The layout choice works like this. A loaded state shows one large slot. Otherwise
            // sections.size() decides: 1 gives one slot, 2 gives two half-size slots, and any
            // other count gives up to four quarter-size slots. Every branch reads entry 0
            // unconditionally, so sections must hold at least one entry.
            SelectionState state = (SelectionState)this.getItem(position);
            boolean loaded = state.loaded;
            ArrayList sections = state.items;
            if (loaded) {
               // Each branch sets the visibility of all four top-level layouts, because a recycled
               // row may still be showing the layout from its previous binding.
               holder.slot1Container.setVisibility(0);
               holder.slot2Layout.setVisibility(8);
               holder.slot3Layout.setVisibility(8);
               holder.slot5Layout.setVisibility(8);
               holder.slot1Container.setClickable(true);
               // The third argument is a slot index. Across the layouts it runs 0 for the large
               // slot, 1 for the single slot, 2 and 3 for the pair, and 4 to 7 for the four
               // quarter slots.
               holder.slot1Container.setOnClickListener(new IndexClickListener(this, state, 0));
               // The subtitle is split at its first newline only. "Head\nLine two\nLine three"
               // gives the title "Head" and the subtitle "Line two\nLine three". With no newline,
               // the subtitle view is hidden.
               String[] lines = ((ArticleSection)sections.get(0)).subtitle.split("\n", 2);
               holder.slot1Title.setText(lines[0]);
               if (lines.length > 1) {
                  holder.slot1Subtitle.setVisibility(0);
                  holder.slot1Subtitle.setText(lines[1]);
               } else {
                  holder.slot1Subtitle.setVisibility(8);
               }

               // Long dates are cut to their first 80 characters and passed with an ellipsis to
               // FileUtils.concat. For example, a 200-character date shows its first 80 characters
               // followed by "…".
               if (((ArticleSection)sections.get(0)).date != null && ((ArticleSection)sections.get(0)).date.length() > 0) {
                  String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(0)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(0)).date.length() - 1)), "…");
                  holder.slot1Date.setText(text);
               }

               // Only the large layout and the half and quarter layouts reserve a minimum image
               // size. The single-slot layout below sets none.
               holder.slot1Image.setMinimumWidth(page.largeSize);
               holder.slot1Image.setMinimumHeight(page.smallSize);
               // An image is loaded only when the first PageImage has both a url and a path.
               // Otherwise the image view is made GONE, and a later loadThumbnail call on a
               // recycled row makes it visible again.
               if (((ArticleSection)sections.get(0)).images != null && ((ArticleSection)sections.get(0)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path != null) {
                  this.loadThumbnail(
                          holder.slot1Image,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path
                  );
               } else {
                  holder.slot1Image.setVisibility(8);
               }

               // Chips are matched against the section's subtitle and date and wrapped to
               // page.minSide. Smaller slots pass halfMinSide or quarterMinSide instead, because
               // their chip areas are narrower.
               this.addKeywordChips(
                       holder.slot2Container,
                       ((ArticleSection)sections.get(0)).subtitle,
                       ((ArticleSection)sections.get(0)).date,
                       page.minSide
               );
            } else if (sections.size() == 1) {
               // Single entry, not loaded: only slot2Layout is shown, and its click index is 1.
               holder.slot1Container.setVisibility(8);
               holder.slot2Layout.setVisibility(0);
               holder.slot3Layout.setVisibility(8);
               holder.slot5Layout.setVisibility(8);
               holder.slot2Layout.setClickable(true);
               holder.slot2Layout.setOnClickListener(new IndexClickListener(this, state, 1));
               String[] lines = ((ArticleSection)sections.get(0)).subtitle.split("\n", 2);
               holder.slot2Title.setText(lines[0]);
               if (lines.length > 1) {
                  holder.slot2Subtitle.setVisibility(0);
                  holder.slot2Subtitle.setText(lines[1]);
               } else {
                  holder.slot2Subtitle.setVisibility(8);
               }

               if (((ArticleSection)sections.get(0)).date != null && ((ArticleSection)sections.get(0)).date.length() > 0) {
                  String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(0)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(0)).date.length() - 1)), "…");
                  holder.slot2Date.setText(text);
               }

               if (((ArticleSection)sections.get(0)).images != null && ((ArticleSection)sections.get(0)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path != null) {
                  this.loadThumbnail(
                          holder.slot2Image,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path
                  );
               } else {
                  holder.slot2Image.setVisibility(8);
               }

               this.addKeywordChips(
                       holder.slot3Container,
                       ((ArticleSection)sections.get(0)).subtitle,
                       ((ArticleSection)sections.get(0)).date,
                       page.halfMinSide
               );
            } else if (sections.size() == 2) {
               // Two entries: slot3Layout is shown. Entry 0 fills the rowLayout1 side (index 2)
               // and entry 1 fills slot4Layout (index 3), both with half sizes.
               holder.slot1Container.setVisibility(8);
               holder.slot2Layout.setVisibility(8);
               holder.slot3Layout.setVisibility(0);
               holder.slot5Layout.setVisibility(8);
               holder.rowLayout1.setClickable(true);
               holder.rowLayout1.setOnClickListener(new IndexClickListener(this, state, 2));
               String[] lines = ((ArticleSection)sections.get(0)).subtitle.split("\n", 2);
               holder.slot3Title.setText(lines[0]);
               if (lines.length > 1) {
                  holder.slot3Subtitle.setVisibility(0);
                  holder.slot3Subtitle.setText(lines[1]);
               } else {
                  holder.slot3Subtitle.setVisibility(8);
               }

               if (((ArticleSection)sections.get(0)).date != null && ((ArticleSection)sections.get(0)).date.length() > 0) {
                  String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(0)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(0)).date.length() - 1)), "…");
                  holder.slot3Date.setText(text);
               }

               holder.slot3Image.setMinimumWidth(page.halfLargeSize);
               holder.slot3Image.setMinimumHeight(page.halfSmallSize);
               if (((ArticleSection)sections.get(0)).images != null && ((ArticleSection)sections.get(0)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path != null) {
                  this.loadThumbnail(
                          holder.slot3Image,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path
                  );
               } else {
                  holder.slot3Image.setVisibility(8);
               }

               this.addKeywordChips(
                       holder.slot4Container,
                       ((ArticleSection)sections.get(0)).subtitle,
                       ((ArticleSection)sections.get(0)).date,
                       page.halfMinSide
               );
               // Entries in the list may be null. When entry 1 is null, its slot is bound to
               // nothing and made non-clickable.
               if (sections.size() > 1 && sections.get(1) != null) {
                  holder.slot4Layout.setClickable(true);
                  holder.slot4Layout.setOnClickListener(new IndexClickListener(this, state, 3));
                  String[] secondLines = ((ArticleSection)sections.get(1)).subtitle.split("\n", 2);
                  holder.slot4Title.setText(secondLines[0]);
                  if (secondLines.length > 1) {
                     holder.slot4Subtitle.setVisibility(0);
                     holder.slot4Subtitle.setText(secondLines[1]);
                  } else {
                     holder.slot4Subtitle.setVisibility(8);
                  }

                  if (((ArticleSection)sections.get(1)).date != null && ((ArticleSection)sections.get(1)).date.length() > 0) {
                     String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(1)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(1)).date.length() - 1)), "…");
                     holder.slot4Date.setText(text);
                  }

                  holder.slot4Image.setMinimumWidth(page.halfLargeSize);
                  holder.slot4Image.setMinimumHeight(page.halfSmallSize);
                  if (((ArticleSection)sections.get(1)).images != null && ((ArticleSection)sections.get(1)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).path != null) {
                     this.loadThumbnail(
                             holder.slot4Image,
                             ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).url,
                             ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).path
                     );
                  } else {
                     holder.slot4Image.setVisibility(8);
                  }

                  this.addKeywordChips(
                          holder.slot5Container,
                          ((ArticleSection)sections.get(1)).subtitle,
                          ((ArticleSection)sections.get(1)).date,
                          page.halfMinSide
                  );
               } else {
                  // Turning clickability off stops an unused slot from reacting to taps through a
                  // listener left from an earlier binding.
                  holder.slot4Layout.setClickable(false);
               }
            } else {
               // Three or more entries: slot5Layout is shown with quarter sizes. Entries 0 to 3
               // fill the four slots with click indices 4 to 7, and any entries beyond index 3 are
               // not displayed.
               holder.slot1Container.setVisibility(8);
               holder.slot2Layout.setVisibility(8);
               holder.slot3Layout.setVisibility(8);
               holder.slot5Layout.setVisibility(0);
               holder.rowLayout2.setClickable(true);
               holder.rowLayout2.setOnClickListener(new IndexClickListener(this, state, 4));
               String[] lines = ((ArticleSection)sections.get(0)).subtitle.split("\n", 2);
               holder.slot5Title.setText(lines[0]);
               if (lines.length > 1) {
                  holder.slot5Subtitle.setVisibility(0);
                  holder.slot5Subtitle.setText(lines[1]);
               } else {
                  holder.slot5Subtitle.setVisibility(8);
               }

               if (((ArticleSection)sections.get(0)).date != null && ((ArticleSection)sections.get(0)).date.length() > 0) {
                  String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(0)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(0)).date.length() - 1)), "…");
                  holder.slot5Date.setText(text);
               }

               holder.slot5Image.setMinimumWidth(page.quarterLargeSize);
               holder.slot5Image.setMinimumHeight(page.quarterSmallSize);
               if (((ArticleSection)sections.get(0)).images != null && ((ArticleSection)sections.get(0)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path != null) {
                  this.loadThumbnail(
                          holder.slot5Image,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).url,
                          ((PageImage)((ArticleSection)sections.get(0)).images.get(0)).path
                  );
               } else {
                  holder.slot5Image.setVisibility(8);
               }

               this.addKeywordChips(
                       holder.slot6Container,
                       ((ArticleSection)sections.get(0)).subtitle,
                       ((ArticleSection)sections.get(0)).date,
                       page.quarterMinSide
               );
               // The second quarter slot is filled only when a non-null entry 1 exists.
               if (sections.size() > 1 && sections.get(1) != null) {
                  holder.slot6Layout.setClickable(true);
                  holder.slot6Layout.setOnClickListener(new IndexClickListener(this, state, 5));
                  String[] secondLines = ((ArticleSection)sections.get(1)).subtitle.split("\n", 2);
                  holder.slot6Title.setText(secondLines[0]);
                  if (secondLines.length > 1) {
                     holder.slot6Subtitle.setVisibility(0);
                     holder.slot6Subtitle.setText(secondLines[1]);
                  } else {
                     holder.slot6Subtitle.setVisibility(8);
                  }

                  if (((ArticleSection)sections.get(1)).date != null && ((ArticleSection)sections.get(1)).date.length() > 0) {
                     String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(1)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(1)).date.length() - 1)), "…");
                     holder.slot6Date.setText(text);
                  }

                  holder.slot6Image.setMinimumWidth(page.quarterLargeSize);
                  holder.slot6Image.setMinimumHeight(page.quarterSmallSize);
                  if (((ArticleSection)sections.get(1)).images != null && ((ArticleSection)sections.get(1)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).path != null) {
                     this.loadThumbnail(
                             holder.slot6Image,
                             ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).url,
                             ((PageImage)((ArticleSection)sections.get(1)).images.get(0)).path
                     );
                  } else {
                     holder.slot6Image.setVisibility(8);
                  }

                  this.addKeywordChips(
                          holder.slot7Container,
                          ((ArticleSection)sections.get(1)).subtitle,
                          ((ArticleSection)sections.get(1)).date,
                          page.quarterMinSide
                  );
               } else {
                  holder.slot6Layout.setClickable(false);
               }

               // The third quarter slot is filled only when a non-null entry 2 exists. Its chips
               // go into the view held as slot1Layout.
               if (sections.size() > 2 && sections.get(2) != null) {
                  holder.slot7Layout.setClickable(true);
                  holder.slot7Layout.setOnClickListener(new IndexClickListener(this, state, 6));
                  String[] thirdLines = ((ArticleSection)sections.get(2)).subtitle.split("\n", 2);
                  holder.slot7Title.setText(thirdLines[0]);
                  if (thirdLines.length > 1) {
                     holder.slot7Subtitle.setVisibility(0);
                     holder.slot7Subtitle.setText(thirdLines[1]);
                  } else {
                     holder.slot7Subtitle.setVisibility(8);
                  }

                  if (((ArticleSection)sections.get(2)).date != null && ((ArticleSection)sections.get(2)).date.length() > 0) {
                     String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(2)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(2)).date.length() - 1)), "…");
                     holder.slot7Date.setText(text);
                  }

                  holder.slot7Image.setMinimumWidth(page.quarterLargeSize);
                  holder.slot7Image.setMinimumHeight(page.quarterSmallSize);
                  if (((ArticleSection)sections.get(2)).images != null && ((ArticleSection)sections.get(2)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(2)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(2)).images.get(0)).path != null) {
                     this.loadThumbnail(
                             holder.slot7Image,
                             ((PageImage)((ArticleSection)sections.get(2)).images.get(0)).url,
                             ((PageImage)((ArticleSection)sections.get(2)).images.get(0)).path
                     );
                  } else {
                     holder.slot7Image.setVisibility(8);
                  }

                  this.addKeywordChips(
                          holder.slot1Layout,
                          ((ArticleSection)sections.get(2)).subtitle,
                          ((ArticleSection)sections.get(2)).date,
                          page.quarterMinSide
                  );
               } else {
                  holder.slot7Layout.setClickable(false);
               }

               // The fourth quarter slot is filled only when a non-null entry 3 exists. Its chips
               // go into slot8Container.
               if (sections.size() > 3 && sections.get(3) != null) {
                  holder.slot8Layout.setClickable(true);
                  holder.slot8Layout.setOnClickListener(new IndexClickListener(this, state, 7));
                  String[] fourthLines = ((ArticleSection)sections.get(3)).subtitle.split("\n", 2);
                  holder.slot8Title.setText(fourthLines[0]);
                  if (fourthLines.length > 1) {
                     holder.slot8Subtitle.setVisibility(0);
                     holder.slot8Subtitle.setText(fourthLines[1]);
                  } else {
                     holder.slot8Subtitle.setVisibility(8);
                  }

                  if (((ArticleSection)sections.get(3)).date != null && ((ArticleSection)sections.get(3)).date.length() > 0) {
                     String text = FileUtils.concat(new StringBuilder(), ((ArticleSection)sections.get(3)).date.substring(0, Math.min(80, ((ArticleSection)sections.get(3)).date.length() - 1)), "…");
                     holder.slot8Date.setText(text);
                  }

                  holder.slot8Image.setMinimumWidth(page.quarterLargeSize);
                  holder.slot8Image.setMinimumHeight(page.quarterSmallSize);
                  if (((ArticleSection)sections.get(3)).images != null && ((ArticleSection)sections.get(3)).images.size() > 0 && ((PageImage)((ArticleSection)sections.get(3)).images.get(0)).url != null && ((PageImage)((ArticleSection)sections.get(3)).images.get(0)).path != null) {
                     this.loadThumbnail(
                             holder.slot8Image,
                             ((PageImage)((ArticleSection)sections.get(3)).images.get(0)).url,
                             ((PageImage)((ArticleSection)sections.get(3)).images.get(0)).path
                     );
                  } else {
                     holder.slot8Image.setVisibility(8);
                  }

                  this.addKeywordChips(
                          holder.slot8Container,
                          ((ArticleSection)sections.get(3)).subtitle,
                          ((ArticleSection)sections.get(3)).date,
                          page.quarterMinSide
                  );
               } else {
                  holder.slot8Layout.setClickable(false);
               }
            }

            return row;
         }
         case 3:
            // Media cards are bound separately by bindCardRow.
            return this.bindCardRow(position, convertView, parent);
         case 4: {
            NewsListAct act = (NewsListAct)this.owner;
            View row;
            TitleViewHolder holder;
            if (convertView == null) {
               row = this.inflater.inflate(this.layoutId, null);
               holder = new TitleViewHolder();
               holder.title = (TextView)row.findViewById(2131296589);
               row.setTag(holder);
            } else {
               holder = (TitleViewHolder)convertView.getTag();
               row = convertView;
            }

            ListRow item = (ListRow)this.getItem(position);
            holder.title.setText(item.title);
            // A normal row starts as black 20sp text on white. It then takes the colour of the
            // first ColorRule that applies, or a white background with a press highlight.
            if (!item.isHeader) {
               row.setBackgroundColor(-1);
               holder.title.setTextSize(20.0F);
               holder.title.setTextColor(-16777216);

               // Rules are tried in list order and the first one that applies wins, through the
               // early return. A rule applies when its excludeWords does not contain the host's
               // mediaCode and CommonUtils.containsIgnoreCase finds its keyword in the title or
               // version. For example, with mediaCode "M1", a rule excluding "M1" is skipped and
               // the next matching rule colours the row.
               for (int ruleIndex = 0; ruleIndex < act.colorRules.size(); ruleIndex++) {
                  ColorRule rule = (ColorRule)act.colorRules.get(ruleIndex);
                  String currentKey = act.mediaCode;
                  if (!rule.excludeWords.contains(currentKey) && (CommonUtils.containsIgnoreCase(item.title, ((ColorRule)act.colorRules.get(ruleIndex)).keyword) || CommonUtils.containsIgnoreCase(item.version, ((ColorRule)act.colorRules.get(ruleIndex)).keyword))) {
                     // rule.color must be a string Color.parseColor accepts, such as "#RRGGBB";
                     // otherwise it throws IllegalArgumentException during getView.
                     this.setSelectableBackground(row, Color.parseColor(((ColorRule)act.colorRules.get(ruleIndex)).color));
                     return row;
                  }
               }

               // No rule matched, so the row gets a plain white base that still highlights when
               // pressed or focused.
               this.setSelectableBackground(row, -1);
               return row;
            }

            // A header row gets a grey 0xFF888888 background and white text, and no state
            // drawable. isEnabled also reports header rows as disabled.
            row.setBackgroundColor(-7829368);
            holder.title.setTextSize(20.0F);
            holder.title.setTextColor(-1);
            return row;
         }
         default: {
            SearchResultAct act = (SearchResultAct)this.owner;
            View row;
            TitleViewHolder holder;
            if (convertView == null) {
               row = this.inflater.inflate(this.layoutId, null);
               holder = new TitleViewHolder();
               holder.title = (TextView)row.findViewById(2131296604);
               holder.date = (TextView)row.findViewById(2131296603);
               row.setTag(holder);
            } else {
               holder = (TitleViewHolder)convertView.getTag();
               row = convertView;
            }

            NewsArticleInfo item = (NewsArticleInfo)this.getItem(position);
            // A read article row shows its title and url in one line, clears and hides the date
            // view, and uses the header's grey style. isEnabled reports it as disabled.
            if (item.read) {
               String text = item.title + " " + item.url;
               holder.title.setText(text);
               holder.date.setText("");
               row.setBackgroundColor(-7829368);
               holder.title.setTextSize(18.0F);
               holder.title.setTextColor(-1);
               holder.date.setVisibility(8);
            } else {
               // The heading joins date and section inside blue font markup, and Html.fromHtml
               // renders it as a styled Spanned.
               Spanned heading = Html.fromHtml("<font color=\"blue\">" + item.date + " - " + item.section + "</font>");
               holder.title.setText(heading);
               String summary = item.summary;
               // indexOf is case-sensitive. It returns -1 when the word is absent, which is not
               // above 50, so the whole summary is used. A first match at index 120 makes the
               // excerpt start at index 70.
               int matchIndex = summary.indexOf(act.searchWord);
               // Start the excerpt up to 50 characters before the first match and highlight every match
               Spanned excerpt = Html.fromHtml((matchIndex > 50 ? summary.substring(matchIndex - 50, summary.length()) : summary)
                       .replace(act.searchWord, "<font color=\"red\">" + act.searchWord + "</font>"));
               // The highlighted excerpt goes into the date view, which is made visible and black
               // again in case a read row hid it earlier.
               holder.date.setText(excerpt);
               row.setBackgroundColor(-1);
               holder.title.setTextSize(20.0F);
               holder.title.setTextColor(-16777216);
               holder.date.setVisibility(0);
               holder.date.setTextColor(-16777216);
            }

            return row;
         }
      }
   }

   /**
    * Binds viewType 3 media cards. Unlike the other branches, it reuses the convertView parameter
    * itself as the returned row.
    */
   private final View bindCardRow(int position, View convertView, ViewGroup parent) {
      MediaGridFragment fragment = (MediaGridFragment)this.owner;
      MediaViewHolder holder;
      if (convertView == null) {
         convertView = this.inflater.inflate(this.layoutId, parent, false);
         holder = new MediaViewHolder();
         holder.titleText = (TextView)convertView.findViewById(2131296759);
         holder.subtitleText = (TextView)convertView.findViewById(2131296762);
         holder.thumbnail = (ImageView)convertView.findViewById(2131296761);
         holder.badge = (ImageView)convertView.findViewById(2131296760);
         holder.icon = (ImageView)convertView.findViewById(2131296757);
         // Only the thumbnail receives a fixed size, taken from fragment.itemWidth and itemHeight,
         // and only at inflation.
         holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(fragment.itemWidth, fragment.itemHeight));
         convertView.setTag(holder);
      } else {
         holder = (MediaViewHolder)convertView.getTag();
      }

      ListItem item = (ListItem)this.getItem(position);
      // The link area is not kept in the holder, so it is looked up again on every bind.
      View linkArea = (LinearLayout)convertView.findViewById(2131296758);
      holder.titleText.setText(item.title);
      holder.subtitleText.setText(item.subtitle);
      // A downloadable item shows the icon, stores item.id in the link area's tag and attaches a
      // ClickDispatcher built with code 17 and this adapter. Other items drop the listener, so a
      // recycled card never keeps the previous item's handler.
      if (item.downloadable) {
         holder.icon.setVisibility(0);
         linkArea.setTag(item.id);
         linkArea.setOnClickListener(new ClickDispatcher(17, this));
      } else {
         holder.icon.setVisibility(8);
         linkArea.setOnClickListener(null);
      }

      // The same cache pattern as the grid cells: imageKey is the tag and the cache key, and the
      // task receives {imageKey, imageUrl}, with 2 where the grid passes 0.
      String imageKey = item.imageKey;
      holder.thumbnail.setTag(imageKey);
      Bitmap cached = BitmapCache.getBitmap(imageKey);
      if (cached == null) {
         new ImageLoadTask(fragment, holder.thumbnail, 2).execute(new String[]{imageKey, item.imageUrl});
         holder.thumbnail.setImageResource(2131230890);
      } else {
         holder.thumbnail.setImageBitmap(cached);
      }

      // Both paths leave the badge GONE.
      if (item.isFooter) {
         holder.badge.setVisibility(8);
         return convertView;
      }
      holder.badge.setVisibility(8);
      return convertView;
   }

   /**
    * Callable only while owner is a TextPageFragment, which means viewType 2, because the load
    * task is built from that cast. The cache key is imagePath, and the task gets {imagePath,
    * thumbUrl}, key first as elsewhere.
    */
   public void loadThumbnail(ImageView view, String thumbUrl, String imagePath) {
      // This undoes any GONE set by an earlier bind of a recycled row that had no image.
      view.setVisibility(View.VISIBLE);
      view.setTag(imagePath);
      Bitmap cached = BitmapCache.getBitmap(imagePath);
      if (cached == null) {
         new ImageLoadTask((TextPageFragment) owner, view).execute(new String[]{imagePath, thumbUrl});
         return;
      }
      view.setImageBitmap(cached);
   }

   /**
    * Callable only while owner is a NewsListAct, which means viewType 4. A StateListDrawable picks
    * the first state set that matches in insertion order. The empty set matches every state, so it
    * must stay last, or the pressed and focused highlight would never show.
    */
   public void setSelectableBackground(View view, int bgColor) {
      ColorDrawable baseColor = new ColorDrawable(bgColor);
      Drawable highlight = ((NewsListAct) owner).getResources()
              .getDrawable(2131099731);
      StateListDrawable stateList = new StateListDrawable();
      stateList.addState(new int[]{android.R.attr.state_pressed}, highlight);
      stateList.addState(new int[]{android.R.attr.state_focused}, highlight);
      stateList.addState(new int[0], baseColor);
      view.setBackgroundDrawable(stateList);
   }

   /**
    * Callable only while owner is a TextPageFragment. It walks page.searchWords in order, makes a
    * chip for each word whose text title or subtitle contains (case-sensitive), and lays the chips
    * out in horizontal rows. Row width is estimated from each word's precomputed width.
    */
   public void addKeywordChips(LinearLayout container, String title, String subtitle,
                                int maxWidth) {
      TextPageFragment page = (TextPageFragment) owner;
      // paddingEnd is twice the first dimension and is the starting width of every row. paddingGap
      // is twice the margin dimension and is added once per chip.
      int paddingEnd   = page.getResources().getDimensionPixelSize(2131165282) * 2;
      int paddingGap   = page.getResources().getDimensionPixelSize(2131165283) * 2;
      // The container is cleared first, so rebinding a recycled row replaces its chips instead of
      // appending to them.
      container.removeAllViews();
      LinearLayout row = new LinearLayout(page.requireActivity());
      row.setLayoutParams(
              new android.widget.LinearLayout.LayoutParams(
                      android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                      android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
      row.setOrientation(LinearLayout.HORIZONTAL);
      int currentWidth = paddingEnd;
      boolean hasChips = false;
      for (int i = 0; i < page.searchWords.size(); i++) {
         if ((title  != null && title.contains(((ThumbnailInfo) page.searchWords.get(i)).text)) ||
                 (subtitle != null && subtitle.contains(((ThumbnailInfo) page.searchWords.get(i)).text))) {
            LayoutInflater inflater = page.getLayoutInflater();
            if (inflater == null) {
               inflater = page.onGetLayoutInflater(null);
               // Fragment keeps the inflater cached itself once getLayoutInflater has built it.
            }
            TextView chip = (TextView) inflater.inflate(2131492914, null);
            ViewGroup.MarginLayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each chip gets this margin on all four sides, so its left and right margins together
            // equal paddingGap.
            int pad = page.getResources().getDimensionPixelSize(2131165283);
            params.setMargins(pad, pad, pad, pad);
            chip.setLayoutParams(params);
            chip.setTag(((ThumbnailInfo) page.searchWords.get(i)).text);
            chip.setText(((ThumbnailInfo) page.searchWords.get(i)).text);
            // Worked example, with paddingEnd 20, paddingGap 10 and maxWidth 200: three chips of
            // width 80 take the running width to 110, then 200 (still fits, since the test is
            // strictly greater), then 290.
            currentWidth = currentWidth + ((ThumbnailInfo) page.searchWords.get(i)).width + paddingGap;
            // Start a new row once the chips no longer fit into maxWidth
            if (maxWidth < currentWidth) {
               container.addView(row);
               row = new LinearLayout(page.requireActivity());
               row.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                       android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                       android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
               row.setOrientation(LinearLayout.HORIZONTAL);
               // The new row restarts the count at this chip's width plus paddingEnd and
               // paddingGap. In the example above, the third chip opens a row at 80 + 20 + 10 =
               // 110.
               currentWidth = ((ThumbnailInfo) page.searchWords.get(i)).width + paddingEnd + paddingGap;
            }
            row.addView(chip);
            hasChips = true;
         }
      }
      // The last row is added only if at least one chip was made. When no search word matches, the
      // container stays empty after the clear above.
      if (hasChips) {
         container.addView(row);
      }
   }
}
