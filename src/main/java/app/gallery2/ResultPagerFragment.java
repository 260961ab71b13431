/*
 * Builds a page with a MediaPagerAdapter pager of cards from the "first" group above a vertical
 * list of cards for the "second" group; the scroll view is handed to the pager. Pager height
 * matches the card height used in MediaCardFragment, plus 90 or 116 scaled pixels. Negative page
 * margins of 3/25 of the width in portrait or 7/25 in landscape let neighbouring pages overlap.
 * The first page shown is 50 plus the default region, read from preferences once and then kept in
 * a static field.
 */
package app.gallery2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.renrerel.viewer.viewer.base.CustamApplication;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import app.actionbar.ClickDispatcher;
import app.download.ScrapHelper;
import app.overlay.BitmapCache;
import app.dialog.RetryListener;
import app.util.CommonUtils;
import app.settings.AppComponent;
import selronix.jp.papers.R;
import selronix.jp.papers.home.MyViewPager;
import selronix.jp.papers.home.ViewIndicator;

public class ResultPagerFragment extends Fragment {
	public MyViewPager pager;
	public MediaGroup firstGroup;
	public MediaGroup secondGroup;
	public AlertBuilder host = null;
	/**
	 * Shared by all instances and read from preferences only while it is still -1, so later
	 * preference changes aren't seen while this value stays in memory.
	 */
	public static int defaultRegion = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof AlertBuilder)) {
			return;
		}
		host = (AlertBuilder) activity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int margin = 0;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width  = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Example: a 1080 width gives 1080/25 = 43, times 3 = 129, so the margin is -129.
			margin = -(width / 25) * 3;
		} else {
			int width  = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Example: a 1920 width gives 1920/25 = 76, times 7 = 532, so the margin is -532.
			margin = -(width / 25) * 7;
		}
		// The pager only exists after onCreateView.
		if (null == pager) {
			return;
		}
		pager.setPageMargin(margin);
		final int currentItem = pager.getCurrentItem();
		// Setting the same adapter again rebuilds the pages under the new margin. The current item
		// is saved before and restored after so the visible page stays put.
		pager.setAdapter(pager.getAdapter());
		pager.setCurrentItem(currentItem);

		final PagerAdapter adapter = pager.getAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		// UIの構築
		firstGroup = (MediaGroup) getArguments().getSerializable("first");
		secondGroup = (MediaGroup) getArguments().getSerializable("second");
		// Without both groups, no view is created.
		if (null == firstGroup || null == secondGroup) {
			return null;
		}
		CustamApplication app = (CustamApplication) getActivity().getApplication();
		final AppComponent appComponent = app.appComponent;

		// アイテムのサイズを決定
		Point displaySize = CommonUtils.getRealScreenSize(getActivity());
		// Same height as a MediaCardFragment thumbnail: 1080/25*10 = 430, /2 = 215, *2.6 = 559.
		final int pageHeight = (int)(Math.min(displaySize.x, displaySize.y) / 25*10 /2 * 2.6f);
		// List cards are 0.84 of a third of the short side: 360 * 0.84 = 302 wide, and 151 * 2.6 =
		// 392 high.
		final int squareWidth = (int)(Math.min(displaySize.x, displaySize.y) / 3*0.84f);
		final int squareHeight = (int)(squareWidth / 2 * 2.6f);

		View view = inflater.inflate(R.layout.page_holder, null);

		// 画面サイズに応じた追加の高さ
		WindowManager windowManager = (WindowManager) getActivity()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// A diagonal above 6.6, in whatever unit getScreenDiagonal returns, gets 116 instead of
		// 90.
		int ratio = (CommonUtils.getScreenDiagonal(getActivity().getApplicationContext()) > 6.6) ? 116 : 90;
		final float scale = displayMetrics.scaledDensity;
		// Example: 90 at a scaledDensity of 3.0 gives 270 pixels, which are added to the pager
		// height.
		final int pixel = (int) (ratio * scale);

		final int pageMargin = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				? -(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 25) * 3
				: -(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 25) * 7;

		ScrollView scrollView = (ScrollView)view.findViewById(R.id.medialist_scroll_view);
		pager = (MyViewPager)view.findViewById(R.id.main_pager);
		pager.setScrollView(scrollView);
		// If an exception is thrown here, the pager is left without an adapter and layout
		// continues.
		try {
			if (null != firstGroup && null != firstGroup.items) {
				pager.setAdapter(new MediaPagerAdapter(getFragmentManager(), firstGroup, appComponent));
			}
		} catch (Exception ignored) {
		}
		pager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, pageHeight + pixel));

		ViewIndicator indicator = (ViewIndicator)view.findViewById(R.id.main_indicator);
		indicator.setViewPager(pager);
		indicator.setListener(new RetryListener(6));

		if ( defaultRegion == -1 ) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			// The preference holds a string, parsed to an int, defaulting to "0".
			defaultRegion = Integer.valueOf(pref.getString("default_region", "0"));
		}
		// 50 is a multiple of 5, so region r lands on slot r of MediaPagerAdapter's five-way
		// cycle, with pages available on both sides.
		pager.setCurrentItem(50 + defaultRegion, false);
		pager.setPageMargin(pageMargin);

		ViewGroup samplePagesLayout = (LinearLayout)view.findViewById(R.id.card_for_customized_caa11);
		// Clears any children the layout defines before the cards are added.
		samplePagesLayout.removeAllViews();
		for (int i = 0; i < secondGroup.items.size(); i++) {
			View child = inflater.inflate(R.layout.card_for_customized, null);
			// The index tag identifies which item the card stands for when ClickDispatcher handles
			// the tap.
			child.setTag(i);
			child.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_button));
			child.setOnClickListener(new ClickDispatcher(18, this));

			ImageView thumbnail = (ImageView) child.findViewById(R.id.thumbnail);
			thumbnail.setImageResource(R.drawable.no_image);
			thumbnail.setLayoutParams(new FrameLayout.LayoutParams(squareWidth, squareHeight));
            // ImageLoadTask compares its url against this tag before it shows a result.
            thumbnail.setTag(secondGroup.items.get(i).imageKey);
			Bitmap bitmap = BitmapCache.getBitmap(secondGroup.items.get(i).imageKey);
            // A missing or recycled cached bitmap triggers a background load; a usable one is
            // shown at once.
            if(null == bitmap || bitmap.isRecycled())
            {
            	ImageLoadTask task = new ImageLoadTask(thumbnail);
            	task.execute(secondGroup.items.get(i).imageKey);
            }
            else
                thumbnail.setImageBitmap(bitmap);

			// タイトル
			TextView newIssueText = (TextView) child.findViewById(R.id.dayon);
			newIssueText.setText(secondGroup.items.get(i).title);

			TextView diarySubtitle = (TextView) child.findViewById(R.id.diary_subtitle);
			diarySubtitle.setText(secondGroup.items.get(i).subtitle);

			{
				ImageView downloadButton = (ImageView) child.findViewById(R.id.download_button);
				downloadButton.setTag(secondGroup.items.get(i).id);
				// ClickAction 0 and 1 run onTapPrimary and onTapSecondary, whose bodies are empty.
				downloadButton.setOnClickListener(new ClickAction(0));
				// Non-downloadable items remove the button with GONE, unlike the card page, which
				// uses INVISIBLE.
				if(secondGroup.items.get(i).downloadable) {
					downloadButton.setVisibility(View.VISIBLE);
					// The subtitle gets its id tag and listener only for downloadable items.
					diarySubtitle.setTag(secondGroup.items.get(i).id);
					diarySubtitle.setOnClickListener(new ClickAction(1));
				}
				else
					downloadButton.setVisibility(View.GONE);
			}

			ScrapHelper.getPurchaseStatus(getActivity().getApplicationContext(), secondGroup.items.get(i).id);

			ImageView sliderIcon = (ImageView) child.findViewById(R.id.importance);
			if (secondGroup.items.get(i).markHidden) {
				sliderIcon.setVisibility(View.GONE);
			} else {
				sliderIcon.setVisibility(View.GONE);
			}

			// Cards are appended in the order of secondGroup.items.
			samplePagesLayout.addView(child);
		}
		return view;
	}
}
