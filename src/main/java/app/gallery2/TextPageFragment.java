/*
 * Shows one page's article sections as rows in a ListView backed by MultiViewAdapter. onCreateView
 * reads the page data and search words from the arguments once, caches the root view and groups
 * the sections into rows with buildRows. The row layout depends on isWide and orientation. Cell
 * sizes come from the display in computeSizes, which runs on start and again, with a full row
 * rebuild, when the orientation changes. openPageList builds a PageViewerDialog with one entry per
 * section from the same page data and shows it.
 */
package app.gallery2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.common.FileUtils;
import app.settings.AppComponent;
import app.download.PageEntry;
import app.download.PageViewerDialog;
import app.download.ResultDispatcher;
import app.gallelor.MultiViewAdapter;
import jp.renrerel.viewer.viewer.base.CustamApplication;
import selronix.jp.papers.R;

public class TextPageFragment extends Fragment {
    /**
     * Set in onAttach; null until then.
     */
    public Context context;
    public AppComponent app;
    public View rootView;
    public boolean isWide = false;
    public ListView listView = null;
    /**
     * The SelectionState rows that buildRows produces and the adapter displays.
     */
    public ArrayList rows = null;
    /**
     * The display side chosen by orientation in computeSizes; the other size fields are fixed
     * fractions of it.
     */
    public int minSide;
    public int minSideAlt;
    public int halfMinSide;
    public int quarterMinSide;
    public int smallSize;
    public int halfSmallSize;
    public int quarterSmallSize;
    public int largeSize;
    public int halfLargeSize;
    public int quarterLargeSize;
    public PageData pageData = null;
    public ArrayList searchWords;
    public MultiViewAdapter adapter = null;
    /**
     * The last orientation seen. onCreateView reads it and onConfigurationChanged updates it, and
     * it chooses both the side used in computeSizes and the row layout in buildRows.
     */
    public int orientation;

    public TextPageFragment() {
    }

    @Override
    public final void onAttach(Context c) {
        super.onAttach(c);
        context = c;
    }

    @Override
    public final void onStart() {
        super.onStart();
        computeSizes();
    }

    public final void computeSizes() {
        // Portrait takes the shorter display side and landscape the longer one, which in both
        // cases is the display width once the display matches the orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            minSide = Math.min(requireActivity().getWindowManager().getDefaultDisplay().getWidth(), requireActivity().getWindowManager().getDefaultDisplay().getHeight());
        } else {
            minSide = Math.max(requireActivity().getWindowManager().getDefaultDisplay().getWidth(), requireActivity().getWindowManager().getDefaultDisplay().getHeight());
        }
        // One unit is a twentieth of the base side; large is 18 units, small is 10, and halves and
        // quarters are truncated. For a base of 1080: unit 54, large 972, small 540, half large
        // 486, half small 270, quarter large 243, quarter small 135, and half and quarter side 540
        // and 270.
        float unit = minSide / 20.0f;
        float large = 18.0f * unit;
        largeSize = (int) large;
        float small = unit * 10.0f;
        smallSize = (int) small;
        minSideAlt = minSide;
        halfLargeSize = (int) (large / 2.0f);
        halfSmallSize = (int) (small / 2.0f);
        halfMinSide = minSide/2;
        quarterLargeSize = (int) (large / 4.0f);
        quarterSmallSize = (int) (small / 4.0f);
        quarterMinSide = minSide/4;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change with a built adapter triggers the rebuild; before
        // onCreateView the adapter is null and the new orientation is just recorded.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            if (null != adapter) {
                // Sizes are recomputed before the rows are rebuilt; then the adapter's contents
                // are replaced with the new rows and the list is redrawn.
                computeSizes();
                rows = new ArrayList();
                buildRows();
                adapter.clear();
                adapter.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Groups the sections into list rows; wide screens and landscape put up to four sections in a row.
    public final void buildRows() {
        // pageData must be set first; an empty section list gives no rows.
        rows = new ArrayList();
        for (int i = 0; i <= pageData.sections.size() - 1; i++) {
            SelectionState selectionState = new SelectionState();
            if (isWide || orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In wide or landscape mode the first row holds sections 0 and 1, the second holds
                // 2 and 3, and each later row has four slots padded with null; 7 sections give
                // [0,1], [2,3], [4,5,6,null]. The i++ and i += 3 here, plus the loop's own i++,
                // step past the sections already placed.
                if (i == 0) {
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                    i++;
                    if (i <= pageData.sections.size() - 1) {
                        section = (ArticleSection) pageData.sections.get(i);
                        selectionState.items.add(section);
                        selectionState.loaded = false;
                    } else {
                        // loaded is true only for a first row holding a single section.
                        selectionState.loaded = true;
                    }
                } else if (i == 2) {
                    selectionState.loaded = false;
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                    i++;
                    if (i <= pageData.sections.size() - 1) {
                        section = (ArticleSection) pageData.sections.get(i);
                        selectionState.items.add(section);
                    }
                } else {
                    selectionState.loaded = false;
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                    int index = i + 1;
                    if (index <= pageData.sections.size() - 1) {
                        section = (ArticleSection) pageData.sections.get(index);
                        selectionState.items.add(section);
                    } else {
                        selectionState.items.add(null);
                    }
                    index = i + 2;
                    if (index <= pageData.sections.size() - 1) {
                        section = (ArticleSection) pageData.sections.get(index);
                        selectionState.items.add(section);
                    } else {
                        selectionState.items.add(null);
                    }
                    index = i + 3;
                    if (index <= pageData.sections.size() - 1) {
                        section = (ArticleSection) pageData.sections.get(index);
                        selectionState.items.add(section);
                    } else {
                        selectionState.items.add(null);
                    }
                    i += 3;
                }
            } else {
                // In portrait the first three rows hold one section each and later rows hold pairs
                // with no padding; 6 sections give [0], [1], [2], [3,4], [5], and only the first
                // row is loaded.
                if (i == 0) {
                    selectionState.loaded = true;
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                } else if (i == 1) {
                    selectionState.loaded = false;
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                } else if (i == 2) {
                    selectionState.loaded = false;
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                } else {
                    selectionState.loaded = false;
                    ArticleSection section = (ArticleSection) pageData.sections.get(i);
                    selectionState.items.add(section);
                    i++;
                    if (i <= pageData.sections.size() - 1) {
                        section = (ArticleSection) pageData.sections.get(i);
                        selectionState.items.add(section);
                    }
                }
            }
            rows.add(selectionState);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater li, ViewGroup vg, Bundle savedInstanceState) {
        // The host application must be a CustamApplication, or the cast throws.
        app = ((CustamApplication) requireActivity().getApplication()).appComponent;
        // isWide and orientation are refreshed on every call, even when the existing view is
        // reused below.
        // A bool resource (true on sw600dp), not the colour id read as a bool, which was always true.
        if (requireContext().getResources().getBoolean(R.bool.is_wide)) {
            isWide = true;
        } else {
            isWide = false;
        }
        orientation = getResources().getConfiguration().orientation;

        // The view and its rows are built only on the first call; later calls return the same root
        // view without reading the arguments again.
        if (rootView == null) {
            // The arguments bundle is required; without it getArguments returns null and the first
            // read throws.
            Bundle arg = getArguments();
            String mediaCode = arg.getString("media_code");
            String contentDate = arg.getString("content_date");
            String contentVer = arg.getString("content_ver");
            int pageIndex = arg.getInt("page_index");
            pageData = (PageData) arg.getSerializable("kiji_text_page_data");
            searchWords = (ArrayList) arg.getSerializable("search_word_data_array");
            boolean from_viewer = arg.getBoolean("from_viewer");

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = li.inflate(R.layout.multi_viewer_page, vg, false);

            buildRows();
            listView = (ListView) rootView.findViewById(R.id.pages);
            buildRows();
            adapter = new MultiViewAdapter(this, requireContext(), rows);
            listView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Every entry copies the page-level fields and takes its own section's title, subtitle and
     * date into mediaCode, contentDate and version. The entry that matches the given section's
     * title is then selected.
     */
    public static void openPageList(final TextPageFragment frag, final ArticleSection section) {
        PageViewerDialog dlg = new PageViewerDialog();
        dlg.setCancelable(true);
        dlg.loader = frag.pageData;
        dlg.entries = new ArrayList();
        // With no page data the dialog gets an empty list, but selectEntry still runs with the
        // section's title.
        if (null != dlg.loader) {
            for (int i = 0; i < dlg.loader.sections.size(); i++) {
                PageEntry ent = new PageEntry();
                PageData data = dlg.loader;
                ent.contentPath = data.mediaName;
                ent.contentId = data.mediaCode;
                ent.contentUrl = data.contentName;
                ent.contentType = data.contentDate;
                ent.heading = data.text;
                ent.pageIndex = data.pageIndex;
                ent.mediaCode = ((ArticleSection) data.sections.get(i)).title;
                ent.contentDate = ((ArticleSection) dlg.loader.sections.get(i)).subtitle;
                ent.version = ((ArticleSection) dlg.loader.sections.get(i)).date;
                dlg.entries.add(ent);
            }
        }
        dlg.selectEntry(section.title);
        dlg.counter = 2;
        // Results from the dialog go to a ResultDispatcher of type 4 that holds this fragment.
        dlg.listener = new ResultDispatcher(4, frag);

        // getParentFragmentManager throws IllegalStateException when the fragment is not attached.
        // The commit allows state loss, so a saved state does not block showing the dialog.
        FragmentManager fm = frag.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dlg, null);
        ft.commitAllowingStateLoss();
    }
}
