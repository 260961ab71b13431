/*
 * Supplies pager pages in one of two modes, fixed by the constructor. Kind 0, built from a
 * StoreAct2, has two pages. Page 0 is a ResultPagerFragment given the first and second media
 * groups of the activity's content list, and page 1 is a MediaGridFragment given the third; a
 * missing list or group becomes an empty MediaGroup. Kind 1, built from a MediaGroup, reports 500
 * pages that cycle through five slots by position modulo 5. Each of these pages is a
 * MediaCardFragment holding the items whose ids match that slot's main and side codes.
 */
package app.gallery2;

import android.os.Bundle;

import java.util.ArrayList;

import app.contents.ContentItem;
import app.contents.MediaGroupInfo;
import app.settings.AppComponent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import selronix.jp.papers.home.StoreAct2;

public final class MediaPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Either the StoreAct2 or the MediaGroup; getItem casts it back according to kind.
     */
    public final Object source;
    /**
     * 0 for the activity form, 1 for the group form.
     */
    public final int kind;

    public MediaPagerAdapter(StoreAct2 parent, FragmentManager fm) {
        super(fm);
        kind = 0;
        source = parent;
    }

    public MediaPagerAdapter(FragmentManager fm, MediaGroup list, AppComponent comp) {
        super(fm);
        kind = 1;
        source = list;
        @SuppressWarnings("unused")
        boolean dev = comp.debug;
    }

    @Override
    public int getCount() {
        switch (kind) {
            case 0:
            return 2;
            default:
            // ResultPagerFragment opens this form at page 50 plus the saved region. Because of
            // position % 5, every run of five pages repeats the same five cards.
            return  500;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (kind) {
            case 0: {
                StoreAct2 manto = (StoreAct2) source;
                Fragment thisFragment = null;
                MediaGroup regionalMedia;
                // Position 0 gets the two-group result page, and every other position gets the
                // grid.
                if (position == 0) {
                    thisFragment = new ResultPagerFragment();
                    MediaGroup prefecturalMedia;
                    // Each group index is guarded by a null and size check, so a short or missing
                    // list yields empty groups instead of an exception.
                    if (null != manto.contentList && null != manto.contentList.mediaGroups
                            && manto.contentList.mediaGroups.size() >= 1) {
                        prefecturalMedia = new MediaGroup(((MediaGroupInfo) manto.contentList.mediaGroups.get(0)).items, manto.appComponent);
                    } else {
                        prefecturalMedia = new MediaGroup(new ArrayList<ContentItem>(), manto.appComponent);
                    }
                    MediaGroup specialMedia;
                    if (null != manto.contentList && null != manto.contentList.mediaGroups
                            && manto.contentList.mediaGroups.size() >= 2) {
                        specialMedia = new MediaGroup(((MediaGroupInfo) manto.contentList.mediaGroups.get(1)).items, manto.appComponent);
                    } else {
                        specialMedia = new MediaGroup(new ArrayList<ContentItem>(), manto.appComponent);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("first", prefecturalMedia);
                    bundle.putSerializable("second", specialMedia);
                    thisFragment.setArguments(bundle);
                } else {
                    thisFragment = new MediaGridFragment();
                    // The grid page needs a third group, so it needs at least three entries.
                    if (null != manto.contentList && null != manto.contentList.mediaGroups
                            && manto.contentList.mediaGroups.size() >= 3) {
                        regionalMedia = new MediaGroup(((MediaGroupInfo) manto.contentList.mediaGroups.get(2)).items, manto.appComponent);
                    } else {
                        regionalMedia = new MediaGroup(new ArrayList<ContentItem>(), manto.appComponent);
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("media_group", regionalMedia);
                    thisFragment.setArguments(args);
                }
                return thisFragment;
            }
            default: {
                MediaGroup group = (MediaGroup) source;
                // Example: position 53 gives n = 3, which selects the fourth pair of codes.
                int n = position % 5;
                MediaCardFragment fragment = new MediaCardFragment();
                Bundle args = new Bundle();
                // ページ位置ごとにメインと副の版コードを選ぶ
                String mainUrl = null;
                String sideUrl = null;
                switch (n) {
                    case 0:
                        mainUrl = "MTM";
                        sideUrl = "MTE";
                        break;
                    case 1:
                        mainUrl = "MOM";
                        sideUrl = "MOE";
                        break;
                    case 2:
                        mainUrl = "MSM";
                        sideUrl = "MSE";
                        break;
                    case 3:
                        mainUrl = "MCM";
                        sideUrl = "MCE";
                        break;
                    case 4:
                        mainUrl = "MHM";
                        sideUrl = "";
                        break;
                }
                // -1 means no item with that id was seen. A later match overwrites an earlier one,
                // so the last duplicate wins.
                int index0 = -1;
                int index1 = -1;
                for (int index = 0; index < group.items.size(); index++) {
                    // An item that matches the main code is never also tested against the side
                    // code.
                    if (group.items.get(index).id.equals(mainUrl)) {
                        index0 = index;
                    } else if (group.items.get(index).id.equals(sideUrl)) {
                        index1 = index;
                    }
                }
                // Neither code found: the one-argument constructor with null gives two null slots,
                // so the card page hides both columns.
                if (-1 == index0 && -1 == index1) {
                    args.putSerializable("mediadata_list", new MediaDataList(null));
                } else if (-1 == index1) {
                    args.putSerializable("mediadata_list", new MediaDataList(group.items.get(index0)));
                } else if (-1 == index0) {
                    args.putSerializable("mediadata_list", new MediaDataList(null, group.items.get(index1)));
                } else {
                    args.putSerializable("mediadata_list", new MediaDataList(group.items.get(index0), group.items.get(index1)));
                }
                fragment.setArguments(args);
                return fragment;
            }
        }
    }
}
