/*
 * Shows a full-screen dialog without a title that lays out the pages of a ContentInfo as rows of
 * thumbnails in a ListView. onCreateDialog sizes each thumbnail from the shorter screen side,
 * works out the column count, builds the row data and attaches a ThumbnailAdapter built on this
 * fragment. buildPages turns the pages into ItemGroup rows of exactly columns MediaEntry items
 * each, filling the last row with disabled blanks. On a configuration change the columns are
 * recomputed and the rows rebuilt before the adapter is notified. magazine must be set before the
 * dialog is created, because its title fields are read there.
 */
package app.overlay;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.contents.ContentInfo;
import app.database.ContentCache;
import app.factory.MultiWrapper;
import selronix.jp.papers.R;

public class PageDialog extends DialogFragment {

    /**
     * Holds ItemGroup rows; each buildPages call replaces it with a new list.
     */
    public ArrayList pages;
    public ThumbnailAdapter adapter;

    // パラメータ。
    public boolean prepend = true;                   // trueなら各行の先頭に追加する。

    /**
     * Only a starting value, since updateColumns overwrites it in onCreateDialog.
     */
    public int columns = 3;                            // 一行あたりのサムネイル数。

    public ContentCache listener = null;
    public MultiWrapper tracker = null;
    public ContentInfo magazine = null;          //表示する雑誌。
    public String title = "";
    public int imageRes = 2131230802;    // 画像リソース。

    public int itemSize;
    public int orientation;
    public ListView listView;
    public int listHeight;

    // 初期処理。
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ダイアログ生成。
        final Dialog dialog = new Dialog(requireActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_page_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 項目数計算。
        orientation = this.getResources().getConfiguration().orientation;
        // The column count is computed below, once itemSize is set.

        // 項目サイズ計算。
        int width = Math.min(requireActivity().getWindowManager().getDefaultDisplay().getWidth(), requireActivity().getWindowManager().getDefaultDisplay().getHeight());
        // On a 1080x1920 screen the shorter side is 1080, 1080/3 gives 360, and the compound
        // assignment then truncates 360*0.7 to 252.
        int widthSize = width / 3;
        widthSize *= 0.7;
        itemSize = widthSize;
        // updateColumns reads itemSize, so it has to run after itemSize is set, and buildPages
        // below depends on the resulting columns.
        updateColumns();
        // listHeight is one and a half item sizes using integer division, so 252/2*3 gives 378.
        listHeight = widthSize / 2 * 3;

        // ListView。
        listView = (ListView)dialog.findViewById(R.id.thumbnail_list);

        // データ作成。
        buildPages();

        // ListViewのアダプター。
        adapter = new ThumbnailAdapter(this);
        // buildPages has already filled pages by the time the adapter is created and attached.
        listView.setAdapter(adapter);

        // タイトルを表示。
        ((TextView)dialog.findViewById(R.id.page_dialog_title)).setText(magazine.mediaName);
        ((TextView)dialog.findViewById(R.id.page_dialog_title2)).setText(magazine.contents);

        return dialog;
    }

    // ItemGroup/MediaEntryでコレクションを構成。
    public void buildPages() {

        // 古いコレクションを削除。
        pages = new ArrayList();

        // With no magazine set, the list stays empty.
        if (magazine == null) return;

        // 対象雑誌のページ数。
        int pagesCnt      = magazine.pages.size();
        // The number of rows is the page count divided by columns, rounded up. For example, 10
        // pages in 3 columns make 4 rows, and the last row holds one page and two blanks.
        int groupCnt      = (int) Math.ceil(pagesCnt / ((double) columns));

        // 通し番号(1始まり)。
        int thumbnailIndex = 1;

        for (int j = 0; j < groupCnt; j++) {

            int i;

            // アイテムグループ。
            ItemGroup mute = new ItemGroup();

            // 列数分アイテムを積む。
            for (i = 0; i < columns; i++, thumbnailIndex++) {
                // thumbnailIndex keeps counting across rows, so each page appears exactly once,
                // and positions past pagesCnt become disabled blanks.
                MediaEntry group = new MediaEntry();

                // サムネイルを生成。
                if (thumbnailIndex <= pagesCnt) {
                    group.position = thumbnailIndex - 1;                                        // ページ番号。
                    group.disabled = false;                                                     // 無効項目。
                    group.title = magazine.pages.get(thumbnailIndex - 1).title;           // タイトル。
                    // The thumbnail path is the file name of the first image in the page's thumb
                    // image set.
                    group.path = magazine.pages.get(thumbnailIndex - 1).imageSet.thumb.images.get(0).fileName;                    // 画像ファイル。
                    String kind = magazine.pages.get(thumbnailIndex - 1).type;

                    // Any page type other than "0" marks the entry as selected.
                    group.selected = kind.equals("0") ? false : true;            // 選択状態。
                }

                // サムネイルを生成しない。
                else {
                    group.disabled = true;
                    group.title = "";
                    group.path = "";
                    group.selected = false;
                }

                // item追加する。
                if (prepend) mute.items.add(0, group);
                else         mute.items.add(group);
            }

            // With prepend true each entry was inserted at index 0, which reverses the row: pages
            // 1, 2 and 3 are stored as 3, 2, 1, and a last row of page 10 plus two blanks is
            // stored with the blanks first.
            pages.add(mute);
        }
    }

    // 向きにしたがって一行あたりのサムネイル数を制御。画面横幅も参照。
    public void updateColumns() {

        // 縦向きは3。
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait always uses 3 columns, whatever the width.
            columns = 3;
            return;
        }

        // 使用可能な幅。
        int room = requireActivity().getWindowManager().getDefaultDisplay().getWidth() / 20 * 17;
        // Landscape fits items plus a 10-pixel gap into 17/20 of the screen width. A 1920-wide
        // screen gives a room of 1632, and with itemSize 252 that is 1632/262 = 6, which the cap
        // below reduces to 5.
        columns = (int)Math.floor(room / (itemSize + 10));  // 余白込み。
        columns = Math.min(columns, 5);                     // 最大5。
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // 向きに合わせて列数を再計算。
        orientation = config.orientation;
        // itemSize keeps the value computed at creation, so only the column count follows the new
        // orientation.
        updateColumns();

        // アイテムをクリア。やり直し。
        buildPages();

        // アダプターにイベント通知。
        adapter.notifyDataSetChanged();
    }
}
