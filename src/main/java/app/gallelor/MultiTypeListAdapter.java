/*
 * Drives four different list screens through one ArrayAdapter, and the constructor that runs
 * decides which: it fixes viewType (0 viewer thumbnails, 1 scrap list, 2 MyNewsAct words, 3
 * NewsSearchAct words), the owning activity and the row layout. getView switches on viewType. It
 * inflates a row and its view holder only when no recycled row is passed, then rebinds every field
 * from the item at that position, so anything a previous item left on a recycled row has to be
 * reset on each call. isEnabled uses the same switch to turn off clicks from flags on the
 * activity. Each branch casts activity back to its concrete type, so viewType and activity must
 * always match.
 */
package app.gallelor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.actionbar.ClickDispatcher;
import app.gallery.ImageLoadTask;
import app.gallery2.ClickAction;
import app.legacy.LoggingUtils;
import app.news.ui.MyNewsItemClickListener;
import app.news.ui.MyNewsViewHolder;
import app.news.ui.SearchClickListener;
import app.news.ui.SearchItemViewHolder;
import app.news.ui.SearchWordItem;
import app.news.ui.SearchWordItem2;
import app.overlay.BitmapCache;
import app.scrap.task.ScrapItemViewHolder;
import app.scrap.ScrapData;

import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.search.MyNewsAct;
import selronix.jp.papers.search.NewsSearchAct;
import selronix.jp.papers.viewer.ImageViewerAct;

public final class MultiTypeListAdapter extends ArrayAdapter {
    /**
     * Set once by the constructor. It picks the getView and isEnabled branch and the concrete type
     * that activity is cast to.
     */
    public final int viewType;
    public final Activity activity;
    /**
     * Gets one holder for each row inflated in view types 1 to 3, not one per item, and nothing is
     * ever removed. Type 0 never adds to it.
     */
    public final ArrayList items = new ArrayList();
    public final LayoutInflater inflater;
    /**
     * Row layout that getView inflates itself. The resource id given to super is not what draws
     * the rows.
     */
    public final int layoutResId;

    /**
     * Thumbnail grid: the caller picks the layout, and super gets 0 because getView never falls
     * back to ArrayAdapter's own row inflation.
     */
    public MultiTypeListAdapter(ImageViewerAct act, Context ctx, int layoutResId, ThumbnailItem[] objects) {
        super(ctx, 0, objects);
        this.viewType = 0;
        this.activity = act;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
    }

    /**
     * Scrap list with a fixed row layout and viewType 1.
     */
    public MultiTypeListAdapter(ScrapListAct act, Context context, ArrayList list) {
        super(context, 0, list);
        this.viewType = 1;
        this.activity = act;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = 2131492956;
    }

    /**
     * Saved search words. The same layout id goes to super and to layoutResId.
     */
    public MultiTypeListAdapter(MyNewsAct act, Context context, ArrayList list) {
        super(context, 2131492926, list);
        this.viewType = 2;
        this.activity = act;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = 2131492926;
    }

    /**
     * News search words, viewType 3, with a layout id that is also handed to super.
     */
    public MultiTypeListAdapter(NewsSearchAct act, Context context, ArrayList list) {
        super(context, 2131492933, list);
        this.viewType = 3;
        this.activity = act;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = 2131492933;
    }

    /**
     * Shows the pressed drawable while the row is pressed or focused and col otherwise.
     * StateListDrawable takes the first matching state in insertion order, so the empty state set
     * must stay last or it would match every state. Because activity is cast to NewsSearchAct,
     * this only works from the viewType 3 branch.
     */
    public void setHighlightBackground(View view, int col) {
        ColorDrawable normalColor = new ColorDrawable(col);
        Drawable pressedDrawable = ((NewsSearchAct) this.activity).getResources()
                .getDrawable(2131099731);
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateList.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateList.addState(new int[0], normalColor);
        view.setBackgroundDrawable(stateList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holderL;
        switch (this.viewType) {
            case 0: {
                View rowViewL = null;
                ImageViewerAct act = (ImageViewerAct) this.activity;
                // Inflating with parent but attachToRoot false resolves layout params against the
                // parent without adding the row. The holder is stored with setTag so recycled rows
                // skip findViewById.
                if (convertView == null) {
                    rowViewL = this.inflater.inflate(this.layoutResId, parent, false);
                    holderL = new ThumbnailViewHolder();
                    holderL.titleView = (TextView) rowViewL.findViewById(2131296818);
                    holderL.thumbnailView = (ImageView) rowViewL.findViewById(2131296817);
                    holderL.iconView = (ImageView) rowViewL.findViewById(2131296548);
                    // The row is gridItemWidth + 10 wide and wrap_content (-2) tall. The thumbnail
                    // is gridItemWidth wide and act.pageTotal tall, and the title is match_parent
                    // (-1). For example, gridItemWidth 200 gives a 210 px row and a 200 px image.
                    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(act.gridItemWidth + 10, -2);
                    rowViewL.setLayoutParams(rootParams);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(act.gridItemWidth, act.pageTotal);
                    holderL.thumbnailView.setLayoutParams(imgParams);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                    holderL.titleView.setLayoutParams(titleParams);
                    holderL.iconView = (ImageView) rowViewL.findViewById(2131296548);
                    rowViewL.setTag(holderL);
                } else {
                    rowViewL = convertView;
                    holderL = (ThumbnailViewHolder) convertView.getTag();
                }

                ThumbnailItem itemLocal = (ThumbnailItem) this.getItem(position);
                holderL.titleView.setText(itemLocal.label);

                Bitmap tmpBitmap1 = null;
                String localDir = act.contentDir;
                // The cache key joins contentDir, "idt/" and the item key, so "/c/" and "p1" give
                // "/c/idt/p1". The same string is passed to the decoder below.
                String key = localDir + "idt/" + itemLocal.key;

                tmpBitmap1 = BitmapCache.getBitmap(key);
                // Decodes only when the cache misses or holds a recycled bitmap, and only once the
                // loader marks this position ready. dataReady is indexed by list position, so it
                // needs at least getCount() entries.
                if ((tmpBitmap1 == null || tmpBitmap1.isRecycled()) && act.contentLoader.dataReady[position]) {
                    // inSampleSize 8 decodes at 1/8 width and height, so a 1600x1200 source
                    // becomes 200x150. RGB_565 uses 2 bytes per pixel and has no alpha.
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inPurgeable = true;
                    decodeOptions.inSampleSize = 8;
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    tmpBitmap1 = LoggingUtils.decodeObfuscatedBitmap(key, decodeOptions);
                    // Only successful decodes are cached, so a failed decode is tried again on the
                    // next bind.
                    if (tmpBitmap1 != null) {
                        BitmapCache.putBitmap(key, tmpBitmap1);
                    }
                }

                // Falls back to one shared "loading" bitmap that is decoded from resources once
                // and then cached under that key. If decoding it throws, including
                // OutOfMemoryError, the recycled view keeps its previous image.
                if (tmpBitmap1 != null && !tmpBitmap1.isRecycled()) {
                    holderL.thumbnailView.setImageBitmap(tmpBitmap1);
                } else {
                    Bitmap localTmpBitmap = BitmapCache.getBitmap("loading");
                    if (localTmpBitmap != null && !localTmpBitmap.isRecycled()) {
                        holderL.thumbnailView.setImageBitmap(localTmpBitmap);
                    } else {
                        try {
                            localTmpBitmap = BitmapFactory.decodeResource(act.getResources(), 2131230890);
                            BitmapCache.putBitmap("loading", localTmpBitmap);
                            holderL.thumbnailView.setImageBitmap(localTmpBitmap);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An iconResId of 0, the ThumbnailItem default, leaves the icon empty.
                holderL.iconView.setImageResource(itemLocal.iconResId);
                return rowViewL;
            }
            case 1: {
                View scrapItemView = null;
                ScrapItemViewHolder scrapHolder = null;
                ScrapListAct act = (ScrapListAct) this.activity;
                if (convertView == null) {
                    // Inflating with a null parent drops the root's XML layout params. The new
                    // holder is also recorded in items.
                    scrapItemView = this.inflater.inflate(this.layoutResId, null);
                    scrapHolder = new ScrapItemViewHolder();
                    scrapHolder.thumbnail = (ImageView) scrapItemView.findViewById(2131296685);
                    scrapHolder.title = (TextView) scrapItemView.findViewById(2131296686);
                    scrapHolder.date = (TextView) scrapItemView.findViewById(2131296676);
                    scrapHolder.summary = (TextView) scrapItemView.findViewById(2131296677);
                    scrapHolder.selectIcon = (ImageView) scrapItemView.findViewById(2131296661);
                    scrapItemView.setTag(scrapHolder);
                    this.items.add(scrapHolder);
                } else {
                    scrapItemView = convertView;
                    scrapHolder = (ScrapItemViewHolder) convertView.getTag();
                }

                // The position is written to the tag on every bind because recycled rows move
                // between positions, and the ClickDispatcher created here reads which row was hit.
                scrapHolder.selectIcon.setTag(Integer.valueOf(position));
                ClickDispatcher selectAllListener = new ClickDispatcher(26, this);
                scrapHolder.selectIcon.setOnClickListener(selectAllListener);

                ScrapData data = (ScrapData) this.getItem(position);
                // Re-tagged on every bind so the thumbnail's tag always names the current item's
                // image path.
                scrapHolder.thumbnail.setTag(data.imagePath);

                String paper = data.title;
                // Removes newlines and every space, so "Morning\n News" becomes "MorningNews".
                paper = paper.replaceAll("\n", "");
                paper = paper.replaceAll(" ", "");
                scrapHolder.title.setText(paper);

                scrapHolder.date.setText(data.mediaName + " " + data.publishDate + " " + data.kizimenName);

                long timestamp = data.scrapTimestamp;
                // scrapTimestamp is read as milliseconds since the epoch and formatted in the
                // default time zone, so 0 shows as "1970/01/01 00:00:00" in UTC.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String dateString = dateFormat.format(Long.valueOf(timestamp));
                scrapHolder.summary.setText(dateString);

                // setCompoundDrawables needs explicit bounds. Each icon is a square as wide as the
                // text size, for example 42x42 for 42 px text.
                Drawable calIconDrawable = act.getResources().getDrawable(android.R.drawable.ic_menu_info_details);
                calIconDrawable.setBounds(0, 0, (int) scrapHolder.date.getTextSize(),
                        (int) scrapHolder.date.getTextSize());
                scrapHolder.date.setCompoundDrawables(calIconDrawable, null, null, null);

                Drawable scrapIconDrawable = act.getResources().getDrawable(2131230856);
                scrapIconDrawable.setBounds(0, 0, (int) scrapHolder.title.getTextSize(),
                        (int) scrapHolder.title.getTextSize());
                scrapHolder.summary.setCompoundDrawables(scrapIconDrawable, null, null, null);
                // The cache key is only the file name, so "/sdcard/s/a.jpg" looks up "a.jpg". On a
                // miss the row shows a placeholder, and an ImageLoadTask starts with the path and
                // URL.
                Bitmap itemScrapThumbBitmap = BitmapCache.getBitmap((new File(data.imagePath)).getName());
                if (itemScrapThumbBitmap != null && !itemScrapThumbBitmap.isRecycled()) {
                    scrapHolder.thumbnail.setImageBitmap(itemScrapThumbBitmap);
                } else {
                    scrapHolder.thumbnail.setImageResource(2131230890);
                    ImageLoadTask itemScrapThumb = new ImageLoadTask(act, scrapHolder.thumbnail);
                    String[] astring = new String[]{data.imagePath, data.imageUrl};
                    itemScrapThumb.execute(astring);
                }

                // INVISIBLE keeps the icon's space, so the row layout does not shift when
                // hasFilter changes.
                if (act.hasFilter) {
                    scrapHolder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    scrapHolder.selectIcon.setVisibility(View.INVISIBLE);
                }

                return scrapItemView;
            }
            case 2: {
                View newsItemView = null;
                final MyNewsViewHolder newsHolder;
                // Click listeners are attached once, at inflation. They find their row through the
                // position tags that each bind sets.
                if (convertView == null) {
                    newsItemView = this.inflater.inflate(this.layoutResId, null);
                    newsHolder = new MyNewsViewHolder();
                    newsHolder.title = (TextView) newsItemView.findViewById(2131296584);
                    newsHolder.thumbnail = (ImageView) newsItemView.findViewById(2131296576);
                    newsHolder.thumbnail.setOnClickListener(new ClickAction(2));
                    newsHolder.container = (LinearLayout) newsItemView.findViewById(2131296579);
                    newsHolder.iconFirst = (ImageView) newsItemView.findViewById(2131296577);
                    newsHolder.iconFirst.setOnClickListener(new MyNewsItemClickListener(this, 0));
                    newsHolder.iconSecond = (ImageView) newsItemView.findViewById(2131296578);
                    newsHolder.iconSecond.setOnClickListener(new MyNewsItemClickListener(this, 1));
                    newsItemView.setTag(newsHolder);
                    this.items.add(newsHolder);
                } else {
                    newsItemView = convertView;
                    newsHolder = (MyNewsViewHolder) convertView.getTag();
                }

                SearchWordItem wordItem = (SearchWordItem) this.getItem(position);
                // All three tags are set to the current position on every bind, because the holder
                // may be serving a different item.
                newsHolder.thumbnail.setTag(Integer.valueOf(position));
                newsHolder.iconFirst.setTag(Integer.valueOf(position));
                newsHolder.iconSecond.setTag(Integer.valueOf(position));
                String searchWord = wordItem.word;
                newsHolder.title.setText(searchWord);
                // setTextSize(float) uses sp, so titles are 18 sp.
                newsHolder.title.setTextSize(18.0F);
                newsHolder.title.setTextColor(-16777216);
                newsHolder.thumbnail.setVisibility(View.VISIBLE);
                // Clears any animation left on a recycled container before its visibility follows
                // footerAttached.
                newsHolder.container.clearAnimation();
                if (((MyNewsAct) this.activity).footerAttached) {
                    newsHolder.container.setVisibility(View.VISIBLE);
                } else {
                    newsHolder.container.setVisibility(View.INVISIBLE);
                }

                newsHolder.thumbnail.setImageDrawable(null);
                // The first icon is hidden for the item whose index is 0 and shown for every other
                // item.
                if (wordItem.index == 0) {
                    newsHolder.iconFirst.setVisibility(View.INVISIBLE);
                } else {
                    newsHolder.iconFirst.setVisibility(View.VISIBLE);
                }

                return newsItemView;
            }
            // viewType 3: news search words. Header rows and word rows share one holder type.
            default: {
                View wordItemView = null;
                SearchItemViewHolder wordHolder = null;
                if (convertView == null) {
                    wordItemView = this.inflater.inflate(this.layoutResId, null);
                    wordHolder = new SearchItemViewHolder();
                    wordHolder.title = (TextView) wordItemView.findViewById(2131296601);
                    wordHolder.container = (LinearLayout) wordItemView.findViewById(2131296600);
                    wordHolder.icon = (ImageView) wordItemView.findViewById(2131296599);
                    wordHolder.icon.setOnClickListener(new SearchClickListener(1, this));
                    wordItemView.setTag(wordHolder);
                    this.items.add(wordHolder);
                } else {
                    wordItemView = convertView;
                    wordHolder = (SearchItemViewHolder) convertView.getTag();
                }


                SearchWordItem2 wordItem = (SearchWordItem2) this.getItem(position);
                wordHolder.icon.setTag(Integer.valueOf(position));
                // Headers get their own background and text colour, and their container is always
                // hidden. Word rows show it only while initialized is set.
                if (wordItem.isHeader) {
                    String searchWord = wordItem.word;
                    wordHolder.title.setText(searchWord);
                    wordItemView.setBackgroundColor(-7829368);
                    wordHolder.title.setTextSize(18.0F);
                    wordHolder.title.setTextColor(-1);
                    wordHolder.container.clearAnimation();
                    wordHolder.container.setVisibility(View.INVISIBLE);
                } else {
                    String searchWord = wordItem.word;
                    wordHolder.title.setText(searchWord);
                    wordHolder.title.setTextSize(18.0F);
                    wordHolder.title.setTextColor(-16777216);
                    wordHolder.container.clearAnimation();
                    if (((NewsSearchAct) this.activity).initialized) {
                        wordHolder.container.setVisibility(View.VISIBLE);
                    } else {
                        wordHolder.container.setVisibility(View.INVISIBLE);
                    }

                    // Both branches pass opaque white, so history and other rows look the same.
                    if (wordItem.isHistory) {
                        this.setHighlightBackground(wordItemView, 0xFFFFFFFF);
                    } else {
                        // The colour string was lost (parseColor(null) threw for every such row);
                        // plain white keeps the row readable.
                        this.setHighlightBackground(wordItemView, Color.parseColor("#FFFFFF"));
                    }
                }

                return wordItemView;
            }
        }
    }

    /**
     * viewType 2 disables every row while footerAttached is set. viewType 3 always disables
     * headers, and disables all rows while initialized is set. Types 0 and 1 use ArrayAdapter's
     * default, which is true.
     */
    @Override
    public boolean isEnabled(int position) {
        switch (this.viewType) {
            case 2: {
                MyNewsAct act = (MyNewsAct) this.activity;
                SearchWordItem item = (SearchWordItem) this.getItem(position);
                return !act.footerAttached;
            }
            case 3: {
                NewsSearchAct act3 = (NewsSearchAct) this.activity;
                SearchWordItem2 item3 = (SearchWordItem2) this.getItem(position);
                return !(item3.isHeader || act3.initialized);
            }
            default:
                break;
        }

        return super.isEnabled(position);
    }
}
