/*
 * Runnable that acts on a BacknumberAct, with mode choosing the branch. Mode 0 fetches the media's
 * page list into contentLoader, then either mounts a ThumbnailGridFragment or posts a follow-up
 * DelayedTask. Mode 1 shows the activity's container view, and every other mode hides it. The task
 * reads and writes the activity's public fields directly, so mediaCode, appComponent and handler
 * must be set before it runs.
 */
package app.gallery;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import app.overlay.ImageDownloader;
import app.settings.AppComponent;
import app.tasks.DelayedTask;
import app.util.HttpUtils;

import selronix.jp.papers.backnumber.BacknumberAct;

public final class BacknumberTask implements Runnable {
   /**
    * Values other than 0 and 1 all take the hiding branch in run.
    */
   public final int mode;
   public final BacknumberAct owner;

   public BacknumberTask(BacknumberAct activity, int mode) {
      this.mode = mode;
      this.owner = activity;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         // Load the page list, then show the thumbnail grid or report the failure.
         BacknumberAct activity = this.owner;
         // Uses download when online and downloadInto (the stored copy) otherwise, as StoreAct2
         // does; either way the result lands in contentLoader.
         if(HttpUtils.isNetworkConnected(activity.getApplicationContext())) {
            activity.getApplicationContext();
            String mediaCode = activity.mediaCode;
            AppComponent settings = activity.appComponent;
            activity.contentLoader = (new ImageDownloader(mediaCode, settings)).download(activity.getApplicationContext());
         } else {
            activity.getApplicationContext();
            String mediaCode = activity.mediaCode;
            AppComponent settings = activity.appComponent;
            activity.contentLoader = (new ImageDownloader(mediaCode, settings)).downloadInto(activity.getApplicationContext());
         }

         // A null contentLoader means neither the download nor the stored copy gave a list;
         // progress is hidden in both outcomes, and the failure goes on as a mode 6 DelayedTask
         // wrapping this task.
         if(activity.contentLoader == null) {
            activity.hideProgress();
            activity.handler.post(new DelayedTask(6, this));
         } else {
            activity.hideProgress();
            String mediaCode = activity.mediaCode;
            Fragment fragment = new ThumbnailGridFragment();
            Bundle arguments = new Bundle();
            // ThumbnailGridFragment.onCreateView reads this media_code argument to decide which
            // media to load.
            arguments.putString("media_code", mediaCode);
            fragment.setArguments(arguments);
            FragmentManager manager = activity.getSupportFragmentManager();
            // Add the grid fragment to the container and commit.
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(2131296358, fragment, "");
            transaction.commit();
         }
         break;
      }
      case 1: {
         View container = this.owner.container;
         if(container != null) {
            // 0 is View.VISIBLE; the null check skips the call when no container is bound.
            container.setVisibility(0);
         }
         break;
      }
      default: {
         View container = this.owner.container;
         if(container != null) {
            // 8 is View.GONE, so the container also gives up its layout space.
            container.setVisibility(8);
         }
      }
      }

   }
}
