/*
 * Shows one media's pages in a GridView. onCreateView reads media_code, sizes the cells from the
 * smaller screen side and picks a column count. It then starts PageLoadTask on a new thread unless
 * items already holds data. PageLoadTask writes pageList, items, itemStates and adapter back into
 * the public fields and later attaches the adapter. onConfigurationChanged recomputes the columns
 * only when the orientation actually changes.
 */
package app.gallery;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.contents.ContentListResponse;
import app.gallelor.ItemClickHandler;
import app.gallelor.MultiViewAdapter;
import app.settings.AppComponent;

import java.util.ArrayList;

import jp.renrerel.viewer.viewer.base.CustamApplication;

public class ThumbnailGridFragment extends Fragment {
   public String mediaCode;
   public Handler handler;
   public int itemSize;
   public int itemHeight;
   /**
    * Starts at 0, so the first configuration change that reports a nonzero orientation is applied.
    */
   public int lastOrientation;
   public AppComponent settings = null;
   public ContentListResponse pageList = null;
   public ArrayList items = null;
   public int[] itemStates = null;
   public GridView gridView = null;
   public MultiViewAdapter adapter = null;
   /**
    * Fixed at 3; it is both the portrait column count and the divisor for the cell size.
    */
   public final int columnCount;

   public ThumbnailGridFragment() {
      this.columnCount = 3;
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      int orientation = configuration.orientation;
      if(orientation != this.lastOrientation) {
         this.lastOrientation = orientation;
         GridView gridView = this.gridView;
         if(gridView != null) {
            if(orientation == 2) {
               // Landscape: fit as many cells as the width allows, at most 5.
               int columns = (int)Math.floor(this.requireActivity().getWindowManager().getDefaultDisplay().getWidth() / 20 * 17 / (this.itemSize + 10));
               gridView.setNumColumns(Math.min(columns, 5));
            } else {
               gridView.setNumColumns(this.columnCount);
            }

            MultiViewAdapter adapter = this.adapter;
            if(adapter != null) {
               // notifyDataSetChanged makes the grid rebind its cells under the new column count.
               adapter.notifyDataSetChanged();
            }
         }
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, android.os.Bundle savedInstanceState) {
      this.handler = new Handler();
      this.settings = ((CustamApplication)this.requireActivity().getApplication()).appComponent;
      // The fragment must be created with arguments, as BacknumberTask does; without them
      // getArguments returns null and this line throws.
      this.mediaCode = this.getArguments().getString("media_code");
      int min = Math.min(this.requireActivity().getWindowManager().getDefaultDisplay().getWidth(), this.requireActivity().getWindowManager().getDefaultDisplay().getHeight());
      int columns = this.columnCount;
      // min / columns is an int division before widening, so a 1080-wide screen gives 360, size
      // 324 and itemHeight (324 / 2) * 2.6 truncated to 421.
      double cellWidth = min / columns;
      int size = (int)(cellWidth * 0.9D);
      this.itemSize = size;
      this.itemHeight = (int)((float)(size / 2) * 2.6F);
      View view = inflater.inflate(2131492899, group, false);
      this.gridView = (GridView)view.findViewById(2131296363);
      if(this.requireActivity().getWindowManager().getDefaultDisplay().getWidth() > this.requireActivity().getWindowManager().getDefaultDisplay().getHeight()) {
         // Every division here is on ints, so Math.floor receives a whole number: width 1920 with
         // itemSize 324 gives 1920 / 20 * 17 = 1632, and 1632 / 334 = 4 columns, within the cap of
         // 5.
         int landscapeColumns = (int)Math.floor(this.requireActivity().getWindowManager().getDefaultDisplay().getWidth() / 20 * 17 / (this.itemSize + 10));
         this.gridView.setNumColumns(Math.min(landscapeColumns, 5));
      } else {
         this.gridView.setNumColumns(columns);
      }

      this.gridView.setOnItemClickListener(new ItemClickHandler(4, this));
      ArrayList list = this.items;
      // Existing items skip the reload; otherwise PageLoadTask mode 0 runs on a new thread and the
      // grid stays empty until it posts the adapter.
      if(list != null && !list.isEmpty()) {
         return view;
      } else {
         (new Thread(new PageLoadTask(this, 0))).start();
         return view;
      }
   }
}
