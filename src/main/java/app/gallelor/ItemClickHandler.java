/*
 * Dispatches an item click to one of twelve branches chosen by kind: kinds 0 to 10 each have a
 * branch, and any other value runs the default. Each branch casts target to the owner type it
 * expects and takes the clicked row by position from that owner's data or from the adapter. It
 * then updates the owner, starts an activity, or shows a PageViewerDialog. No state is kept beyond
 * kind and target, so a kind paired with the wrong target type fails with a ClassCastException
 * only when a row is clicked.
 */
package app.gallelor;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.clock.DispatchRunnable;
import app.download.PageViewerDialog;
import app.download.ResultDispatcher;
import app.gallery.PageItem;
import app.gallery.ThumbnailGridFragment;
import app.gallery2.ListItem;
import app.gallery2.MediaGridFragment;
import app.news.ui.KeywordAddDialogListener;
import app.news.ui.NewsArticleInfo;
import app.news.ui.SearchHistoryItem;
import app.news.ui.SearchWordItem;
import app.news.ui.SearchWordItem2;
import app.newslist.ListRow;
import app.scrap.ScrapData;
import app.widget.DropdownPopup;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.newslist.NewsListAct;
import selronix.jp.papers.scrap.ScrapImageViewAct;
import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.search.MyNewsAct;
import selronix.jp.papers.search.MyNewsResultAct;
import selronix.jp.papers.search.NewsSearchAct;
import selronix.jp.papers.search.SearchResultAct;
import selronix.jp.papers.viewer.CustomMenuView;
import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Item click listener shared by several lists; {@link #kind} selects the
 * handling and {@link #target} is the object that owns the list.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    /** Type of click-handling logic to delegate to. */
    public final int kind;

    /** Reference to outer/target object. */
    public final Object target;

    /**
     * Creates a new item click handler.
     *
     * @param kind   type of handling
     * @param target object that owns the list
     */
    public ItemClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Negative kinds and kinds above 10 also land in the default branch, which treats target
        // as a SearchResultAct.
        switch (kind) {
            case 0:
                CustomMenuView menuView = (CustomMenuView) target;
                // Clicks are dropped when no listener is set; otherwise the row must be a
                // MenuEntry, and the listener receives its menuId, not the position.
                if (menuView.listener != null) {
                    MenuEntry item = (MenuEntry) menuView.getItemAtPosition(position);
                    menuView.listener.onMenuItemSelected(item.menuId);
                    return;
                }
                return;
            case 1:
                ImageViewerAct imageViewerAct = (ImageViewerAct) target;
                // The dialog is cancelled before the page change. changePage receives the current
                // page, the clicked position as the new page, and 2 when binding equals "1" or 1
                // for any other binding; a null binding throws.
                imageViewerAct.mainDialog.cancel();
                if (imageViewerAct.contentInfo.binding.equals("1")) {
                    imageViewerAct.pageView.changePage(imageViewerAct.currentPage, position, 2);
                    return;
                } else {
                    imageViewerAct.pageView.changePage(imageViewerAct.currentPage, position, 1);
                    return;
                }
            case 2:
                DropdownPopup dropdownPopup = (DropdownPopup) target;
                AdapterView adapterView2 = dropdownPopup.E;
                // Selection moves to position on E first. The click is replayed on E only if E has
                // its own click listener, using B's item id for that position, and the popup is
                // dismissed either way.
                adapterView2.setSelection(position);
                if (adapterView2.getOnItemClickListener() != null) {
                    adapterView2.performItemClick(view, position, dropdownPopup.B.getItemId(position));
                }
                dropdownPopup.dismiss();
                return;
            // The suggestion row's cursor is turned into text by the suggestions adapter, and
            // passing true makes setQuery submit that text at once.
            case 3:
                ((SearchView) target).setQuery(((SearchView) target).getSuggestionsAdapter().convertToString((android.database.Cursor) ((SearchView) target).getSuggestionsAdapter().getItem(position)), true);
                return;
            case 4:
                ThumbnailGridFragment thumbnailGridFragment = (ThumbnailGridFragment) target;
                PageItem pageItem = (PageItem) thumbnailGridFragment.items.get(position);
                // The page item goes to a DispatchRunnable with code 24 on a new thread, so the
                // click returns without waiting for that work.
                new Thread(new DispatchRunnable(this, pageItem, 24)).start();
                return;
            case 5:
                MediaGridFragment mediaGridFragment = (MediaGridFragment) target;
                // Without a host the click does nothing. The id comes from the item at position in
                // mediaGroup, and the host must be a StoreAct2.
                if (mediaGridFragment.host != null) {
                    String str = ((ListItem) mediaGridFragment.mediaGroup.items.get(position)).id;
                    ((StoreAct2) mediaGridFragment.host).startDownload(str);
                    return;
                }
                return;
            case 6:
                NewsListAct newsListAct = (NewsListAct) target;
                int i = NewsListAct.DEFAULT_VALUE;
                ListRow listRow = (ListRow) newsListAct.items.get(position);
                newsListAct.getSupportFragmentManager();
                // The dialog is fully configured before it is added: the activity's catalog, the
                // row's mediaCode as the selected entry, counter 2, and a ResultDispatcher with
                // code 6 pointing back at the activity. commitAllowingStateLoss lets the add go
                // through even after the activity has saved its state, at the cost that it can be
                // lost if that state is restored.
                PageViewerDialog pageViewerDialog = new PageViewerDialog();
                pageViewerDialog.setCancelable(true);
                pageViewerDialog.setCatalog(newsListAct.catalog);
                pageViewerDialog.selectEntry(listRow.mediaCode);
                pageViewerDialog.counter = 2;
                pageViewerDialog.listener = new ResultDispatcher(6, newsListAct);
                FragmentManager fragmentActivity = newsListAct.getSupportFragmentManager();
                FragmentTransaction beginTransaction = fragmentActivity.beginTransaction();
                beginTransaction.add(pageViewerDialog, null);
                beginTransaction.commitAllowingStateLoss();
                return;
            case 7:
                ScrapListAct scrapListAct = (ScrapListAct) target;
                // Clicks are ignored while hasFilter is true. Otherwise the scrap's dataId and the
                // status bar height travel as extras, and a garbage collection is requested just
                // before the image activity starts.
                if (!scrapListAct.hasFilter) {
                    Intent intent = new Intent(scrapListAct.getApplicationContext(), (Class<?>) ScrapImageViewAct.class);
                    intent.putExtra("statusBarHeight", scrapListAct.statusBarHeight);
                    intent.putExtra("scrapId", ((ScrapData) scrapListAct.items.get(position)).dataId);
                    System.gc();
                    scrapListAct.startActivity(intent);
                    return;
                }
                return;
            case 8:
                MyNewsAct myNewsAct = (MyNewsAct) target;
                // Rows at positions beyond the last saved word fall here: with 3 saved words,
                // positions 0 to 2 open results and position 3 opens the dialog.
                if (position > myNewsAct.items.size() - 1) {
                    // The row past the saved words adds a new search word.
                    EditText editText = new EditText(myNewsAct);
                    editText.setHint("登録する単語を入力してください。");
                    editText.setSingleLine(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(myNewsAct);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("検索語の登録");
                    builder.setView(editText);
                    // The positive button carries the cancel label and the negative one the
                    // register label. The register press therefore goes to
                    // KeywordAddDialogListener, which is given the activity and the EditText
                    // holding the typed word.
                    builder.setPositiveButton("キャンセル",
                            new DialogDismissListener(17));
                    builder.setNegativeButton("登録する",
                            new KeywordAddDialogListener(myNewsAct, editText));
                    builder.show();
                    return;
                }
                // The word is read through the adapter rather than from items and stored in
                // lastKeyword. It is then sent with the media code to the results screen under
                // request code 0, so the result comes back to this activity's onActivityResult.
                myNewsAct.lastKeyword = ((SearchWordItem) adapterView.getAdapter().getItem(position)).word;
                Intent intent2 = new Intent(myNewsAct.getApplicationContext(), (Class<?>) MyNewsResultAct.class);
                intent2.putExtra("media_code", myNewsAct.mediaCode);
                intent2.putExtra("search_word", myNewsAct.lastKeyword);
                myNewsAct.startActivityForResult(intent2, 0);
                return;
            case 9:
                MyNewsResultAct myNewsResultAct = (MyNewsResultAct) target;
                int i2 = MyNewsResultAct.defaultValue;
                SearchHistoryItem rowVar = (SearchHistoryItem) myNewsResultAct.rows.get(position);
                myNewsResultAct.getSupportFragmentManager();
                // Same dialog flow as kind 6, but the catalog is resultData, the entry is the
                // row's value, counter is 4 and the ResultDispatcher code is 10.
                PageViewerDialog pageViewerDialog2 = new PageViewerDialog();
                pageViewerDialog2.setCancelable(true);
                pageViewerDialog2.setCatalog(myNewsResultAct.resultData);
                pageViewerDialog2.selectEntry(rowVar.value);
                pageViewerDialog2.counter = 4;
                pageViewerDialog2.listener = new ResultDispatcher(10, myNewsResultAct);
                FragmentManager fragmentActivity2 = myNewsResultAct.getSupportFragmentManager();
                FragmentTransaction beginTransaction2 = fragmentActivity2.beginTransaction();
                beginTransaction2.add(pageViewerDialog2, null);
                beginTransaction2.commitAllowingStateLoss();
                return;
            case 10:
                // The suggestion word replaces the search box text before submitSearch is called
                // on the same activity.
                String str2 = ((SearchWordItem2) adapterView.getAdapter().getItem(position)).word;
                ((NewsSearchAct) target).searchInput.setText(str2);
                NewsSearchAct.submitSearch((NewsSearchAct) target);
                return;
            default:
                SearchResultAct searchResultAct = (SearchResultAct) target;
                int i3 = SearchResultAct.DEFAULT_SEARCH_MODE;
                NewsArticleInfo articleInfo = (NewsArticleInfo) searchResultAct.items.get(position);
                searchResultAct.getSupportFragmentManager();
                // Same dialog flow as kinds 6 and 9, with searchResult as the catalog, the
                // article's imageUrl as the entry, counter 3 and dispatcher code 11.
                PageViewerDialog pageViewerDialog3 = new PageViewerDialog();
                pageViewerDialog3.setCancelable(true);
                pageViewerDialog3.setCatalog(searchResultAct.searchResult);
                pageViewerDialog3.selectEntry(articleInfo.imageUrl);
                pageViewerDialog3.counter = 3;
                pageViewerDialog3.listener = new ResultDispatcher(11, searchResultAct);
                FragmentManager fragmentActivity3 = searchResultAct.getSupportFragmentManager();
                FragmentTransaction beginTransaction3 = fragmentActivity3.beginTransaction();
                beginTransaction3.add(pageViewerDialog3, null);
                beginTransaction3.commitAllowingStateLoss();
                return;
        }
    }
}
