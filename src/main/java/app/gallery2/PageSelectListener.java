/*
 * Page-change listener whose kind picks the target: kind 0 drives a ViewerFragment, any other kind
 * a ViewIndicator. For the viewer it writes one action row to the AdDataDatabase for each selected
 * page, then records the new index and re-highlights and centres the matching thumbnail. For the
 * indicator it updates the page count and position and forwards the current page to its listener.
 */
package app.gallery2;

import android.content.Context;

import java.util.TimeZone;

import app.legacy.LoggingUtils;
import androidx.viewpager.widget.ViewPager;
import app.util.CommonUtils;
import selronix.jp.papers.home.ViewIndicator;
import storage.AdDataDatabase;

public final class PageSelectListener implements ViewPager.OnPageChangeListener {
    public final int kind;
    public final Object target;

    public PageSelectListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    // Doubles single quotes so a value cannot end the SQL string literal it is placed in.
    private static String escapeSql(String value) {
        // A null value stays null, and String.format then writes it as the text null inside the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int i) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                ViewerFragment viewerFragment = (ViewerFragment) obj;
                Context applicationContext = viewerFragment.requireActivity().getApplicationContext();
                String str = viewerFragment.mediaCode;
                String str2 = viewerFragment.contentDate;
                String str3 = viewerFragment.contentVersion;
                String str4 = viewerFragment.pages.get(i).code;
                // Both the date and the date-time strings are formatted in Asia/Tokyo time, not
                // the device zone.
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
                String date = CommonUtils.formatDate(System.currentTimeMillis(), timeZone);
                String dateTime = CommonUtils.formatDateTime(System.currentTimeMillis(), timeZone);
                AdDataDatabase database = AdDataDatabase.getInstance(applicationContext);
                int pageNumber = LoggingUtils.toOneBasedIndex(i, false);
                // The row has 20 placeholders after the null id: 16 quoted strings, the page
                // number, the page code, an empty string and 0. Only the media code, content date,
                // version and page code go through escapeSql; the other strings are fixed
                // literals.
                database.execWrite(String.format("INSERT INTO tbl_app_action_data values(null, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', %d, '%s', '%s', %d)", date, "91", dateTime, "", "", "", "", "", "", "", "", "", "", escapeSql(str), escapeSql(str2), escapeSql(str3), Integer.valueOf(pageNumber), escapeSql(str4), "", 0));
                viewerFragment.currentIndex = i;
                viewerFragment.viewPager.setCurrentItem(i);
                // scrollToCurrent reads currentIndex, so it must be set first.
                viewerFragment.scrollToCurrent();
                return;
            default:
                ViewIndicator viewIndicator = (ViewIndicator) obj;
                int i3 = ViewIndicator.DEFAULT_COUNT;
                // pageCount is 0 while the pager has no adapter, and 5 otherwise.
                if (viewIndicator.viewPager.getAdapter() == null) {
                    viewIndicator.pageCount = 0;
                } else {
                    viewIndicator.pageCount = 5;
                }
                viewIndicator.setPosition(i);
                // The position is handed on only when the indicator has a listener.
                if (viewIndicator.listener != null) {
                    viewIndicator.listener.onPositionChanged(viewIndicator.currentPage);
                    return;
                }
                return;
        }
    }
}
