package selronix.jp.papers.search;



import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.database.AppDatabaseHelper;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.viewer.ImageViewerAct;

/** The user's way to the search screens: start, agree, open a media's issue in the viewer. */
final class SearchHost {
    private SearchHost() {
    }

    /** Starts the app, opens each media's current issue in turn and waits until its article index is stored; gives the last viewer. */
    static ImageViewerAct openIssue(String... mediaCodes) throws Exception {
        StoreAct2 home = AppHost.home();
        ImageViewerAct viewer = null;
        for (String code : mediaCodes) {
            home.startDownload(code);
            viewer = Robolectric.buildActivity(ImageViewerAct.class, AppHost.nextStarted()).setup().get();
            AppHost.runUntil(() -> rows("SELECT data_id FROM tbl_kiji_info WHERE media_code = '" + code + "'").length > 0);
        }
        return viewer;
    }

    static String[][] rows(String sql) {
        return new AppDatabaseHelper(RuntimeEnvironment.getApplication(), 1).querySelect(sql);
    }

    /** Rows of keyword_db (AppDatabaseHelper kind 3). */
    static String[][] rows3(String sql) {
        return new AppDatabaseHelper(RuntimeEnvironment.getApplication(), 3).querySelect(sql);
    }
}
