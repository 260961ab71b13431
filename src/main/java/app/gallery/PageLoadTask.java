/*
 * Fills a ThumbnailGridFragment's grid in two steps. Mode 0 downloads the media's page list, turns
 * each content of each group into a PageItem, records a cache state per item and builds the
 * MultiViewAdapter. It then posts a mode 1 task to the fragment's handler, and that task attaches
 * the adapter to gridView. The fragment starts mode 0 on a new Thread, so the post moves the
 * attach onto the thread that created the handler in onCreateView.
 */
package app.gallery;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import app.contents.ContentGroup;
import app.contents.ContentItem;
import app.database.ContentCache;
import app.database.ContentFile;
import app.gallelor.MultiViewAdapter;
import app.overlay.ImageDownloader;
import app.settings.AppComponent;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class PageLoadTask implements Runnable {
   /**
    * Mode 0 loads and builds everything; any other value only attaches the adapter.
    */
   public final int mode;
   public final ThumbnailGridFragment owner;

   public PageLoadTask(ThumbnailGridFragment fragment, int mode) {
      this.mode = mode;
      this.owner = fragment;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         ThumbnailGridFragment fragment = this.owner;
         fragment.requireActivity().getApplicationContext();
         String mediaCode = fragment.mediaCode;
         AppComponent settings = fragment.settings;
         // A null list finishes the host activity instead of showing an empty grid.
         if((fragment.pageList = (new ImageDownloader(mediaCode, settings)).download(fragment.requireActivity().getApplicationContext())) == null) {
            fragment.requireActivity().finish();
         } else {
            // Items are appended group by group in list order, and itemStates is indexed by this
            // same flattened order.
            fragment.items = new ArrayList();
            for(int groupIndex = 0; groupIndex < fragment.pageList.contentGroups.size(); ++groupIndex) {
               for(int contentIndex = 0; contentIndex < ((ContentGroup)fragment.pageList.contentGroups.get(groupIndex)).contents.size(); ++contentIndex) {
                  ContentItem content = (ContentItem)((ContentGroup)fragment.pageList.contentGroups.get(groupIndex)).contents.get(contentIndex);
                  PageItem item = new PageItem();
                  item.title = content.contentName;
                  item.date = content.contentDate;
                  // settings.tablet picks which of the two content JSON URLs is kept.
                  item.summary = fragment.settings.tablet ? content.contentJsonUrl : content.sdContentJsonUrl;
                  item.imagePath = content.imageUrl;
                  item.mediaKey = content.contentId;
                  // contentVersion must be a decimal integer string; anything else throws
                  // NumberFormatException and ends the load on this thread.
                  item.pageNumber = Integer.valueOf(content.contentVersion);
                  // thumbUrl is a local path made of the storage directory plus the last segment
                  // of imageUrl, so "a/b/p3.jpg" gives ".../top_thumb/p3.jpg".
                  String thumbDir = CommonUtils.getStoragePath(fragment.requireActivity().getApplicationContext(), false)
                        + "selronix_jp_papers_admin/contents/top_thumb/";
                  item.thumbUrl = thumbDir + content.imageUrl.split("/")[content.imageUrl.split("/").length - 1];
                  fragment.items.add(item);
               }
            }

            Context appContext = fragment.requireActivity().getApplicationContext();
            if(fragment.items == null) {
               fragment.itemStates = new int[0];
            } else {
               // Mark each page as 2 when its cached file has state 1, otherwise 1 when it is cached at all.
               ContentFile[] files = ContentCache.findByMedia(appContext, fragment.mediaCode);
               int count = fragment.items.size();
               fragment.itemStates = new int[count];

               // Items with no matching file keep state 0, and when several files match one item
               // the last of them sets its state.
               for(int itemIndex = 0; itemIndex < count; ++itemIndex) {
                  for(int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
                     ContentFile file = files[fileIndex];
                     if(((PageItem)fragment.items.get(itemIndex)).mediaKey.equals(file.publishDate)) {
                        if(file.fileComp == 1) {
                           fragment.itemStates[itemIndex] = 2;
                        } else {
                           fragment.itemStates[itemIndex] = 1;
                        }
                     }
                  }
               }
            }

            FragmentActivity activity = fragment.requireActivity();
            ArrayList list = fragment.items;
            fragment.adapter = new MultiViewAdapter(fragment, activity, list);
            Handler handler = fragment.handler;
            // With no handler the adapter is built but never attached to the grid.
            if(handler != null) {
               handler.post(new PageLoadTask(fragment, 1));
            }
         }
         break;
      }
      default: {
         ThumbnailGridFragment fragment = this.owner;
         // Relies on mode 0 having set adapter first.
         fragment.gridView.setAdapter(fragment.adapter);
      }
      }

   }
}
