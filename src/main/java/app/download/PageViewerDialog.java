/*
 * A full-screen dialog fragment that pages through text entries built from a catalog. setCatalog
 * flattens the catalog into PageEntry objects, and selectEntry picks the starting index by media
 * code. onCreateDialog then builds the window and shows the entry at that index, or shows one
 * static page when title is preset. nextPage and previousPage wrap the index and redraw through
 * showEntry. Title touches go to a GestureDetector that onStart builds around gestureListener. The
 * paged layout needs a non-empty entries list and an in-range index before the dialog is created.
 */
package app.download;

import android.app.Dialog;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.settings.AppComponent;
import app.gallery2.PageData;
import app.database.CatalogSection;
import app.database.ContentRequest;
import app.database.LinkCollection;
import app.settings.Catalog;
import app.common.FileUtils;
import app.ui.ViewRunnable;
import jp.renrerel.viewer.viewer.base.CustamApplication;

public class PageViewerDialog extends DialogFragment
{
  public Catalog catalog;
  /**
   * Position in entries of the page on screen. nextPage and previousPage keep it in the range 0 to
   * size-1 by wrapping.
   */
  public int index;
  public SelectionListener listener;
  public GestureDetector gestureDetector;
  public AppComponent appState;
  public int counter;
  public PageData loader;
  public Dialog dialog;
  public TextView bodyView;
  public TextView titleView;
  /**
   * Raw list of PageEntry objects. It is empty until setCatalog replaces it.
   */
  public ArrayList entries = new ArrayList();
  public final GestureHandler gestureListener = new GestureHandler(this);
  /**
   * When non-null, onCreateDialog shows this title and body as a single page instead of the entry
   * list.
   */
  public String title = null;
  public String body = null;
  /**
   * Only applyTextSize uses this value. onCreateDialog sizes the body from
   * DownloadUtils.getTextSize instead.
   */
  public int fontSize = 20;

  /**
   * Wraps forward: with three entries and index 2, index becomes 3, which exceeds 2, so it resets
   * to 0. entries must be non-empty, because get is still called.
   */
  public static void nextPage(PageViewerDialog paramPageViewerDialog)
  {
    paramPageViewerDialog.index = (1 + paramPageViewerDialog.index);
    if (paramPageViewerDialog.index > -1 + paramPageViewerDialog.entries.size())
      paramPageViewerDialog.index = 0;
    PageEntry localPageEntry = (PageEntry)paramPageViewerDialog.entries.get(paramPageViewerDialog.index);
    paramPageViewerDialog.showEntry(localPageEntry);
  }

  /**
   * Wraps backward: from index 0 the value becomes -1 and moves to size-1, which is 2 for three
   * entries.
   */
  public static void previousPage(PageViewerDialog paramPageViewerDialog)
  {
    paramPageViewerDialog.index = (-1 + paramPageViewerDialog.index);
    if (paramPageViewerDialog.index < 0)
      paramPageViewerDialog.index = (-1 + paramPageViewerDialog.entries.size());
    PageEntry localPageEntry = (PageEntry)paramPageViewerDialog.entries.get(paramPageViewerDialog.index);
    paramPageViewerDialog.showEntry(localPageEntry);
  }

  /**
   * setTextSize(float) takes scaled pixels. Invalidating makes the body redraw at the new size.
   */
  public static void applyTextSize(PageViewerDialog paramPageViewerDialog)
  {
    paramPageViewerDialog.bodyView.setTextSize(paramPageViewerDialog.fontSize);
    paramPageViewerDialog.bodyView.invalidate();
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // With no preset title, this branch builds the paged layout and shows entries.get(index).
    if (this.title == null)
    {
      this.dialog = new Dialog(requireActivity());
      // Window features must be requested before setContentView, so this call comes first in both
      // branches.
      this.dialog.getWindow().requestFeature(1);
      this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.dialog.setContentView(2131492935);
      this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
      this.dialog.findViewById(2131296607).setClickable(false);
      this.bodyView = ((TextView)this.dialog.findViewById(2131296620));
      this.bodyView.setTextSize(DownloadUtils.getTextSize(requireActivity()));
      this.titleView = ((TextView)this.dialog.findViewById(2131296619));
      this.titleView.setTextSize(20.0F);
      // Mode 1 routes title touches into the gesture detector that onStart creates.
      this.titleView.setOnTouchListener(new DialogTouchListener(this, 1));
      ((TextView)this.dialog.findViewById(2131296608)).setText("©サンプル出版　無断転載、複製を禁止します。");
      ((FrameLayout)this.dialog.findViewById(2131296615)).setOnClickListener(new ButtonClickListener(this, 8));
      ((FrameLayout)this.dialog.findViewById(2131296610)).setOnClickListener(new ButtonClickListener(this, 9));
      ((FrameLayout)this.dialog.findViewById(2131296618)).setOnClickListener(new ButtonClickListener(this, 10));
      ((FrameLayout)this.dialog.findViewById(2131296613)).setOnClickListener(new ButtonClickListener(this, 0));
      ((FrameLayout)this.dialog.findViewById(2131296614)).setOnClickListener(new ButtonClickListener(this, 1));
      ((FrameLayout)this.dialog.findViewById(2131296612)).setOnClickListener(new ButtonClickListener(this, 2));
      ((FrameLayout)this.dialog.findViewById(2131296621)).setOnClickListener(new ButtonClickListener(this, 3));
      ((FrameLayout)this.dialog.findViewById(2131296617)).setOnClickListener(new ButtonClickListener(this, 4));
      // Fills the title and body from the current entry before the dialog is returned.
      PageEntry localPageEntry = (PageEntry)this.entries.get(this.index);
      showEntry(localPageEntry);
      return this.dialog;
    }
    // A preset title and body show a single static page instead of the entry list
    this.dialog = new Dialog(requireActivity());
    this.dialog.getWindow().requestFeature(1);
    this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.dialog.setContentView(2131492958);
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
    this.dialog.findViewById(2131296687).setClickable(false);
    this.bodyView = ((TextView)this.dialog.findViewById(2131296696));
    this.bodyView.setTextSize(DownloadUtils.getTextSize(requireActivity()));
    // Here the body and title are set once from the preset strings, and showEntry is never called.
    this.bodyView.setText(this.body);
    this.titleView = ((TextView)this.dialog.findViewById(2131296695));
    this.titleView.setTextSize(20.0F);
    this.titleView.setText(this.title);
    // Mode 0 forwards title touches to the same gesture detector as the paged layout.
    this.titleView.setOnTouchListener(new DialogTouchListener(this, 0));
    ((TextView)this.dialog.findViewById(2131296688)).setText("©サンプル出版　無断転載、複製を禁止します。");
    ((FrameLayout)this.dialog.findViewById(2131296692)).setOnClickListener(new ButtonClickListener(this, 5));
    ((FrameLayout)this.dialog.findViewById(2131296690)).setOnClickListener(new ButtonClickListener(this, 6));
    ((FrameLayout)this.dialog.findViewById(2131296694)).setOnClickListener(new ButtonClickListener(this, 7));
    return this.dialog;
  }

  // Falls back to the first entry when no media code matches
  public final void selectEntry(String paramString)
  {
    int i = 0;
    if (this.entries != null)
    {
      for (int j = 0; j < this.entries.size(); j++)
      {
        PageEntry localPageEntry = (PageEntry)this.entries.get(j);
        // The first match wins, so duplicate media codes resolve to the lowest index. Calling
        // equals on the argument makes a null argument throw once the list is non-empty.
        if (paramString.equals(localPageEntry.mediaCode))
        {
          i = j;
          break;
        }
      }
    }
    // Only the index changes and nothing is redrawn. To affect the first page shown, this must run
    // before onCreateDialog reads index.
    this.index = i;
  }

  // Flattens the catalog into one entry per link
  public final void setCatalog(Catalog paramCatalog)
  {
    this.catalog = paramCatalog;
    // A fresh list replaces the old one, so a null catalog leaves no entries.
    this.entries = new ArrayList();
    if (this.catalog != null)
      for (int i1 = 0; i1 < this.catalog.contents.size(); i1++)
        for (int i2 = 0; i2 < ((ContentRequest)this.catalog.contents.get(i1)).items.size(); i2++)
        {
          CatalogSection localCatalogSection = (CatalogSection)((ContentRequest)this.catalog.contents.get(i1)).items.get(i2);
          for (int i3 = 0; i3 < localCatalogSection.collections.size(); i3++)
          {
            LinkCollection localLinkCollection = (LinkCollection)localCatalogSection.collections.get(i3);
            // Each entry takes the path, id, URL and type from its request, the heading,
            // subheading and page index from its section, and the media code, date and version
            // from its collection. For example, one request with two sections of three collections
            // each yields six entries in that nesting order.
            PageEntry localPageEntry = new PageEntry();
            localPageEntry.contentPath = ((ContentRequest)this.catalog.contents.get(i1)).contentPath;
            localPageEntry.contentId = ((ContentRequest)this.catalog.contents.get(i1)).contentId;
            localPageEntry.contentUrl = ((ContentRequest)this.catalog.contents.get(i1)).contentUrl;
            localPageEntry.contentType = ((ContentRequest)this.catalog.contents.get(i1)).contentType;
            localPageEntry.heading = localCatalogSection.heading;
            localPageEntry.subheading = localCatalogSection.subheading;
            localPageEntry.pageIndex = localCatalogSection.pageIndex;
            localPageEntry.mediaCode = localLinkCollection.mediaCode;
            localPageEntry.contentDate = localLinkCollection.contentDate;
            localPageEntry.version = localLinkCollection.version;
            this.entries.add(localPageEntry);
          }
        }
  }

  public final void showEntry(PageEntry paramPageEntry)
  {
    // The title is built as path, URL and heading, joined through FileUtils.concat with space,
    // space and newline separators. The content date is then appended, trimmed and with its line
    // breaks removed.
    String str = FileUtils.concat(new StringBuilder(), paramPageEntry.contentPath, " ");
    str = FileUtils.concat(new StringBuilder().append(str), paramPageEntry.contentUrl, " ");
    str = FileUtils.concat(new StringBuilder().append(str), paramPageEntry.heading, "\n") + paramPageEntry.contentDate.trim().replace("\n", "");
    this.titleView.setText(str);
    // This enlarges the title to 24, overriding the 20 set in onCreateDialog.
    this.titleView.setTextSize(24.0F);
    // The body shows the entry's version text, trimmed.
    this.bodyView.setText(paramPageEntry.version.trim());
    this.titleView.invalidate();
    this.bodyView.invalidate();
    ScrollView localScrollView = (ScrollView)this.dialog.findViewById(2131296616);
    // post queues the ViewRunnable on the UI thread to run after this call returns, so it acts on
    // the scroll view after the text change.
    localScrollView.post(new ViewRunnable(1, localScrollView));
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    // The touch listeners read owner.gestureDetector, which exists from this point on, after
    // onCreateDialog has run.
    this.gestureDetector = new GestureDetector(requireActivity(), this.gestureListener);
    // The cast requires the activity's application to be a CustamApplication.
    this.appState = ((CustamApplication)requireActivity().getApplication()).appComponent;
  }
}
