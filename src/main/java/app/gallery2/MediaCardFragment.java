/*
 * Builds one page with up to two media cards, upper and lower, from the MediaDataList in the
 * "mediadata_list" argument. Each non-null entry gets a thumbnail sized from the screen's shorter
 * side, title and subtitle texts, a download button and an importance icon. A null entry hides its
 * column instead. Thumbnails come from BitmapCache when usable, otherwise from an asynchronous
 * load keyed by the entry's imageKey. Clicks go to CardClickListener with type codes 0 to 6, which
 * reads mediaList and host from this fragment.
 */
package app.gallery2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.ScrapHelper;
import app.gallery.ImageLoadTask;
import app.overlay.BitmapCache;
import app.util.CommonUtils;
import androidx.fragment.app.Fragment;
import selronix.jp.papers.R;

public class MediaCardFragment extends Fragment {
    /**
     * Set in onCreateView when the shorter screen side exceeds 1000 pixels; otherwise it stays
     * false.
     */
    public boolean largeScreen = false;
    /**
     * Attached activity, kept only when it implements AlertBuilder. CardClickListener casts it to
     * StoreAct2 on every click.
     */
    public AlertBuilder host = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that isn't an AlertBuilder leaves host untouched, so host may stay null.
        if (!(activity instanceof AlertBuilder)) {
            return;
        }
        host = (AlertBuilder) activity;
    }

    /**
     * Two-slot list read in onCreateView. Slot 0 feeds the upper card and slot 1 the lower card,
     * and either slot may be null.
     */
    public MediaDataList mediaList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // UIの構築
        mediaList = (MediaDataList) getArguments().getSerializable("mediadata_list");

        // アイテムのサイズを決定
        final Point displaySize = CommonUtils.getRealScreenSize(getActivity());
        // Sizes come from the shorter side, so they are the same in portrait and landscape.
        final int min = Math.min(displaySize.x, displaySize.y);
        if (min > 1000) {
            largeScreen = true;
        }
        // Division comes first: a 1080-pixel short side gives 1080/25 = 43, times 10 = 430 pixels
        // for each column.
        final int squareSize = min / 25 * 10;

        View view = inflater.inflate(R.layout.card_for_medialist, null);
        View grid = view.findViewById(R.id.card_spacer);
        // The spacer is a tenth of the column width and 10 pixels tall; for a 430 column that is
        // 43 by 10.
        grid.setLayoutParams(new LinearLayout.LayoutParams(squareSize / 10, 10));
        // Height is 2.6 times half the width: 430/2 = 215, times 2.6 = 559.
        final int thumbnailHeight = (int) (squareSize / 2 * 2.6f);

        // 上段
        LinearLayout left0 = (LinearLayout) view.findViewById(R.id.left0);
        left0.setLayoutParams(new LinearLayout.LayoutParams(squareSize,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout right0 = (LinearLayout) view.findViewById(R.id.right0);
        right0.setLayoutParams(new LinearLayout.LayoutParams(squareSize,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null first entry, as when no matching item was found, hides the left column; INVISIBLE
        // keeps its width in the layout.
        if (null == mediaList.entries.get(0)) {
            left0.setVisibility(View.INVISIBLE);
        } else {
            View upperCard = view.findViewById(R.id.medialist_upper_card);
            upperCard.setBackgroundDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.square_button));
            // Type 0 makes a tap on the card start a download of entry 0's id.
            upperCard.setOnClickListener(new CardClickListener(this, 0));

            ImageView upperThumbnail = (ImageView) upperCard.findViewById(R.id.thumbnail);
            upperThumbnail.setImageResource(R.drawable.no_image);
            upperThumbnail.setLayoutParams(new FrameLayout.LayoutParams(squareSize, thumbnailHeight));
            upperThumbnail.setPadding(1, 1, 10, 10);
            upperThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag carries the image key, the same key used for the cache lookup just below.
            upperThumbnail.setTag(mediaList.entries.get(0).imageKey);
            Bitmap bitmap = BitmapCache.getBitmap(mediaList.entries.get(0).imageKey);
            // A recycled cached bitmap can't be drawn, so it counts as a cache miss and a fresh
            // load starts.
            if (null == bitmap || bitmap.isRecycled()) {
                ImageLoadTask task = new ImageLoadTask(this, upperThumbnail, 3);
                // Passed as a String array, which doInBackground casts its arguments to.
                task.execute(new String[]{mediaList.entries.get(0).imageKey});
            } else
                upperThumbnail.setImageBitmap(bitmap);

            ImageView importanceMark = (ImageView) upperCard.findViewById(R.id.card_mark);
            importanceMark.setImageResource(R.drawable.high);

            TextView upperTitle = (TextView) upperCard.findViewById(R.id.dayon);
            upperTitle.setText(mediaList.entries.get(0).title);

            TextView diaryTitle = (TextView) upperCard.findViewById(R.id.diary_subtitle);
            diaryTitle.setText(mediaList.entries.get(0).subtitle);
            // The id in this tag is the String passed to openBacknumber when a downloadable
            // entry's subtitle is tapped.
            diaryTitle.setTag(mediaList.entries.get(0).id);

            {
                ImageView upperDownloadButton = (ImageView) upperCard.findViewById(R.id.download_button);
                upperDownloadButton.setTag(mediaList.entries.get(0).id);
                // Type 1 takes CardClickListener's default branch and opens the id stored in this
                // button's tag.
                upperDownloadButton.setOnClickListener(new CardClickListener(this, 1));
                // Only a downloadable entry shows the button and makes the subtitle clickable
                // (type 2, also the default branch). Otherwise the button is INVISIBLE but keeps
                // its space, and the subtitle has no listener.
                if (mediaList.entries.get(0).downloadable) {
                    upperDownloadButton.setVisibility(View.VISIBLE);
                    diaryTitle.setOnClickListener(new CardClickListener(this, 2));
                } else {
                    upperDownloadButton.setVisibility(View.INVISIBLE);
                }
            }

            ScrapHelper.getPurchaseStatus(getActivity(), mediaList.entries.get(0).id);
            ImageView sliderIcon = (ImageView) upperCard.findViewById(R.id.importance);
            // markHidden removes the icon with GONE, freeing its space; otherwise the flag icon is
            // shown.
            if (mediaList.entries.get(0).markHidden) {
                sliderIcon.setVisibility(View.GONE);
            } else {
                sliderIcon.setImageResource(R.drawable.blockicon_mecab_flag_on);

                sliderIcon.setVisibility(View.VISIBLE);
            }

        }

        // 下段
        if (null == mediaList.entries.get(1)) {
            // A null second entry hides the right column while keeping its width.
            right0.setVisibility(View.INVISIBLE);
        } else {
            View lowerCard = view.findViewById(R.id.medialist_lower_card);
            if (mediaList.entries.size() == 1) {
                // 一つしかなかったときは非表示にする
                lowerCard.setVisibility(View.INVISIBLE);
                ImageView grayCenterImage = (ImageView) lowerCard.findViewById(R.id.thumbnail);
                grayCenterImage.setImageResource(R.drawable.no_image);
                grayCenterImage.setLayoutParams(new FrameLayout.LayoutParams(squareSize, thumbnailHeight));
                return view;
            }

            lowerCard.setBackgroundDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.square_button));
            // Type 3 makes a tap on the card start a download of entry 1's id.
            lowerCard.setOnClickListener(new CardClickListener(this, 3));

            ImageView lowerThumbnail = ((ImageView) lowerCard.findViewById(R.id.thumbnail));
            lowerThumbnail.setImageResource(R.drawable.no_image);
            lowerThumbnail.setLayoutParams(new FrameLayout.LayoutParams(squareSize, thumbnailHeight));
            lowerThumbnail.setPadding(1, 1, 10, 10);
            lowerThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // Same key tagging and cache check as the upper card, for entry 1.
            lowerThumbnail.setTag(mediaList.entries.get(1).imageKey);
            Bitmap bitmap = BitmapCache.getBitmap(mediaList.entries.get(1).imageKey);
            if (null == bitmap || bitmap.isRecycled()) {
                ImageLoadTask task = new ImageLoadTask(this, lowerThumbnail, 3);
                task.execute(new String[]{mediaList.entries.get(1).imageKey});
            } else
                lowerThumbnail.setImageBitmap(bitmap);

            ((ImageView) lowerCard.findViewById(R.id.card_mark)).setImageResource(R.drawable.low);

            TextView lowerTitle = (TextView) lowerCard.findViewById(R.id.dayon);
            lowerTitle.setText(mediaList.entries.get(1).title);

            lowerTitle = (TextView) lowerCard.findViewById(R.id.diary_subtitle);
            lowerTitle.setText(mediaList.entries.get(1).subtitle);
            lowerTitle.setTag(mediaList.entries.get(1).id);
            // Type 4 opens the lower entry's id from this tag. For downloadable entries, type 6
            // replaces it below and takes the same default branch.
            lowerTitle.setOnClickListener(new CardClickListener(this, 4));

            {
                ImageView lowerDownloadButton = (ImageView) lowerCard.findViewById(R.id.download_button);
                lowerDownloadButton.setTag(mediaList.entries.get(1).id);
                // Type 5, like type 1, opens the id held in the button's tag.
                lowerDownloadButton.setOnClickListener(new CardClickListener(this, 5));
                // Same rule as the upper card: the button shows, and type 6 is attached, only for
                // downloadable entries.
                if (mediaList.entries.get(1).downloadable) {
                    lowerDownloadButton.setVisibility(View.VISIBLE);
                    lowerTitle.setOnClickListener(new CardClickListener(this, 6));
                } else {
                    lowerDownloadButton.setVisibility(View.INVISIBLE);
                }
            }
            ScrapHelper.getPurchaseStatus(getActivity(), mediaList.entries.get(1).id);
            ImageView lowerSliderIcon = (ImageView) lowerCard.findViewById(R.id.importance);
            // Same icon rule as the upper card.
            if (mediaList.entries.get(1).markHidden) {
                lowerSliderIcon.setVisibility(View.GONE);
            } else {
                lowerSliderIcon.setImageResource(R.drawable.blockicon_mecab_flag_on);
                lowerSliderIcon.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}
