/*
 * Pager adapter that makes one TextPageFragment per entry of the owning ViewerFragment's pages
 * list, reading the shared viewer state (codes, date, version, thumbnail infos) at the moment each
 * page is created. Every fragment it creates is recorded in addedFragments, which getItemPosition
 * consults.
 */
package app.gallery2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class PageAdapter extends FragmentStatePagerAdapter {
    public final ViewerFragment fragment;
    public final PageFragmentList addedFragments = new PageFragmentList();

    public PageAdapter(ViewerFragment viewerFragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragment = viewerFragment;
    }

    @Override
    public final int getCount() {
        // A null pages list counts as zero pages rather than throwing.
        if (this.fragment.pages == null) {
            return 0;
        }
        return this.fragment.pages.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        // -1 is PagerAdapter.POSITION_UNCHANGED and -2 is POSITION_NONE; since getItem records
        // every fragment it returns, those keep their position, and any other object is reported
        // as gone.
        return this.addedFragments.contains((Fragment) obj) ? -1 : -2;
    }

    @Override
    public final Fragment getItem(int i) {
        ViewerFragment viewerFragment = this.fragment;
        String str = viewerFragment.mediaCode;
        String str2 = viewerFragment.contentDate;
        String str3 = viewerFragment.contentVersion;
        // i must be a valid position in pages; both the page index and the PageData itself come
        // from that entry.
        int i2 = viewerFragment.pages.get(i).pageIndex;
        PageData pageData = viewerFragment.pages.get(i);
        ArrayList<ThumbnailInfo> arrayList = viewerFragment.thumbnailInfos;
        Fragment textPageFragment = new TextPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media_code", str);
        bundle.putString("content_date", str2);
        bundle.putString("content_ver", str3);
        bundle.putInt("page_index", i2);
        bundle.putSerializable("kiji_text_page_data", pageData);
        bundle.putSerializable("search_word_data_array", arrayList);
        bundle.putBoolean("from_viewer", true);
        textPageFragment.setArguments(bundle);
        this.fragment.thumbnailInfos.size();
        this.addedFragments.add(textPageFragment);
        return textPageFragment;
    }
}
