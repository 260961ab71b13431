/*
 * Shows the MediaGroup from the "media_group" argument in a GridView fed by MultiViewAdapter, with
 * item clicks handled by ItemClickHandler. Item width is nine tenths of a third of the shorter
 * screen side, and item height is 2.6 times half of that. The grid has 3 columns in portrait. In
 * landscape it has as many items, each plus a 10-pixel gap, as fit in 17/20 of the width, capped
 * at 5. onConfigurationChanged recomputes the count once the grid exists.
 */
package app.gallery2;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.gallelor.ItemClickHandler;
import app.gallelor.MultiViewAdapter;
import androidx.fragment.app.Fragment;
import selronix.jp.papers.R;

@SuppressWarnings("deprecation")
public class MediaGridFragment extends Fragment {

	public int itemWidth;
	public int itemHeight;
	public GridView gridView = null;
	public MultiViewAdapter gridAdapter = null;
	public MediaGroup mediaGroup;
	/**
	 * Last orientation handled. It starts at 0, which matches neither portrait nor landscape, so
	 * the first real orientation is treated as new.
	 */
	public int orientation;
	public final int columnCount = 3;
	public AlertBuilder host = null;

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

		final int newOrientation = newConfig.orientation;
		if (orientation == newOrientation) {
			return;
		}
		orientation = newOrientation;

		// Before onCreateView has run there is no grid, but the new orientation is already
		// recorded.
		if (null == gridView) {
			return;
		}
		if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Example: a 1920-pixel width with 324-pixel items gives 1920/20 = 96, times 17 =
			// 1632, divided by 334 = 4 columns.
			gridView.setNumColumns(Math.min((int)Math.floor(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 20 * 17 / (itemWidth + 10)), 5));
		} else {
			gridView.setNumColumns(columnCount);
		}
		// Redraws the items under the new column count.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		// UIの構築
		mediaGroup = (MediaGroup) getArguments().getSerializable("media_group");

		View view = inflater.inflate(R.layout.mediagrid_fragment, null);
		gridView = (GridView) view.findViewById(R.id.central_viewer_grid);

		// アイテムのサイズを決定
		itemWidth = Math.min(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
				getActivity().getWindowManager().getDefaultDisplay().getHeight()) / columnCount;
		// The compound assignment truncates back to int: a 1080 short side gives 360, times 0.9 =
		// 324.
		itemWidth *= 0.9;
		// Continuing the example: 324/2 = 162, times 2.6 = 421.
		itemHeight = (int) (itemWidth/2*2.6f);

		if (getActivity().getWindowManager().getDefaultDisplay().getWidth()
				> getActivity().getWindowManager().getDefaultDisplay().getHeight()) {
			// Same landscape formula as onConfigurationChanged, chosen here by comparing width and
			// height.
			gridView.setNumColumns(Math.min((int)Math.floor(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 20 * 17 / (itemWidth + 10)), 5));
		} else {
			gridView.setNumColumns(columnCount);
		}

		gridAdapter = new MultiViewAdapter(this, getActivity().getApplicationContext(), mediaGroup.items);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new ItemClickHandler(5, this));
		return view;
	}
}
