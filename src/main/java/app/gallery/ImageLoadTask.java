/*
 * Loads one bitmap off the main thread for a single ImageView, with mode choosing both the host
 * type and the strategy. Mode 0 (ThumbnailGridFragment) and mode 2 (MediaGridFragment) download a
 * missing file and then decode it. Mode 1 (TextPageFragment) keeps each image as a separate .abe
 * copy, mode 3 (MediaCardFragment) only decodes local files after a BitmapCache check, and mode 4
 * (ScrapListAct) decodes at one eighth scale. onPostExecute applies the result only if the view's
 * tag still equals key, so a view reused for another item keeps its newer image.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.legacy.LoggingUtils;
import app.overlay.BitmapCache;
import app.util.CommonUtils;
import app.util.HttpUtils;

import java.io.File;

import selronix.jp.papers.scrap.ScrapListAct;

import app.gallery2.MediaCardFragment;
import app.gallery2.MediaGridFragment;
import app.gallery2.TextPageFragment;

public final class ImageLoadTask extends AsyncTask {
   /**
    * The three-argument constructor takes mode from the caller, while the two-argument
    * constructors fix it at 1 or 4.
    */
   public final int mode;
   /**
    * Each doInBackground branch casts host to the type its mode expects; a mismatch throws
    * ClassCastException there.
    */
   public final Object host;
   /**
    * Identity of the requested image, compared with the view's tag in onPostExecute; modes 0, 2
    * and 3 overwrite it from params[0] in doInBackground, while modes 1 and 4 take it from the tag
    * at construction.
    */
   public String key;
   public final ImageView imageView;

   /**
    * key starts empty and is only filled in doInBackground, so a call with too few params leaves
    * it empty and the tag check then fails for any non-empty tag.
    */
   public ImageLoadTask(Fragment fragment, ImageView view, int mode) {
      this.mode = mode;
      this.host = fragment;
      this.key = "";
      this.imageView = view;
   }

   private final void placeholder() {
   }

   @Override
   public final Object doInBackground(Object[] args) {
      switch(this.mode) {
      case 0: {
         // execute must be called with String arguments in the order local path, then download
         // URL; with fewer than two the result is null.
         String[] params = (String[])args;
         ThumbnailGridFragment fragment = (ThumbnailGridFragment)this.host;
         if(params != null && params.length >= 2) {
            this.key = params[0];
            String url = params[1];

            try {
               // An existing file at key is reused; otherwise it is downloaded there, and no
               // network or any exception during the download gives a null result.
               if(!(new File(this.key)).exists()) {
                  if(!HttpUtils.isNetworkConnected(fragment.requireActivity().getApplicationContext())) {
                     return null;
                  }

                  fragment.requireActivity().getApplicationContext();
                  CommonUtils.downloadFile(url, this.key, fragment.settings.platformPath);
               }
            } catch (Exception e) {
               return null;
            }

            // RGB_565 uses two bytes per pixel and inSampleSize 2 halves each side, so a 1000x800
            // image decodes to 500x400 at 400 KB instead of 3.2 MB as full-size ARGB_8888.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;
            return LoggingUtils.decodeObfuscatedBitmap(this.key, options);
         }

         return null;
      }
      case 1: {
         String[] params = (String[])args;
         TextPageFragment fragment = (TextPageFragment)this.host;
         Bitmap bitmap;
         // With fewer than two params a fixed fallback resource is returned without touching disk
         // or network.
         if(params.length < 2) {
            bitmap = BitmapFactory.decodeResource(fragment.context.getResources(), 2131230890);
         } else {
            String path = params[0];
            // Example: "/p/page1.png" has ".png" replaced, giving "/p/page1.abe"; a path with no
            // dot tries to replace ".jpg" instead and so stays unchanged.
            int dotIndex = path.lastIndexOf(".");
            // Cached images are stored under the same name with an ".abe" extension.
            String encodedPath = path.replace(dotIndex != -1 ? "." + path.substring(dotIndex + 1) : ".jpg", ".abe");
            String url = params[1];
            File file = new File(encodedPath);
            // An existing .abe copy is decoded and cached under its file name, such as
            // "page1.abe"; a null or recycled decode falls back to a placeholder resource.
            if(file.exists()) {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inSampleSize = 2;
               bitmap = LoggingUtils.decodeObfuscatedBitmap(encodedPath, options);
               if(bitmap != null && !bitmap.isRecycled()) {
                  BitmapCache.putBitmap(file.getName(), bitmap);
               } else {
                  bitmap = BitmapFactory.decodeResource(fragment.getResources(), 2131230885);
               }
            } else {
               Context context = fragment.context;
               // A fragment without a context yields null rather than the placeholder.
               if(context == null) {
                  bitmap = null;
               } else if(HttpUtils.isNetworkConnected(context)) {
                  try {
                     // The download lands at the plain path; unless that path already names an
                     // .abe file, it is copied to encodedPath through LoggingUtils and the plain
                     // file is deleted.
                     CommonUtils.downloadFile(url, path, fragment.app.platformPath);
                     if(!path.contains(".abe")) {
                        LoggingUtils.copyObfuscatedFile(path, encodedPath);
                        (new File(path)).delete();
                     }

                     // A half-second pause comes before decoding the new copy; an exception
                     // anywhere in download, copy, sleep or decode gives the placeholder.
                     Thread.sleep(500L);
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     options.inSampleSize = 2;
                     bitmap = LoggingUtils.decodeObfuscatedBitmap(encodedPath, options);
                     if(bitmap != null && !bitmap.isRecycled()) {
                        BitmapCache.putBitmap(file.getName(), bitmap);
                     } else {
                        bitmap = BitmapFactory.decodeResource(fragment.getResources(), 2131230885);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                     bitmap = BitmapFactory.decodeResource(fragment.getResources(), 2131230885);
                  }
               } else {
                  bitmap = BitmapFactory.decodeResource(fragment.getResources(), 2131230885);
               }
            }
         }

         return bitmap;
      }
      case 2: {
         String[] params = (String[])args;
         // Same flow as mode 0, except the download gets an empty third argument and only the
         // download sits in the try, printing its exception before returning null.
         Fragment fragment = (MediaGridFragment)this.host;
         Bitmap bitmap = null;
         if(params != null && params.length >= 2) {
            this.key = params[0];
            String url = params[1];
            if(!(new File(this.key)).exists()) {
               if(!HttpUtils.isNetworkConnected(fragment.requireActivity().getApplicationContext())) {
                  return bitmap;
               }

               try {
                  fragment.requireActivity().getApplicationContext();
                  CommonUtils.downloadFile(url, this.key, "");
               } catch (Exception e) {
                  e.printStackTrace();
                  return bitmap;
               }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;
            bitmap = LoggingUtils.decodeObfuscatedBitmap(this.key, options);
         }

         return bitmap;
      }
      case 3: {
         String[] params = (String[])args;
         // This branch never downloads and reads params[0] without a length check; the cache
         // lookup uses the view's tag, while the decode reads params[0].
         this.key = params[0];
         Bitmap bitmap = BitmapCache.getBitmap((String)this.imageView.getTag());
         if(bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // On a large screen the image is decoded at full resolution, otherwise at half width
            // and height.
            if(((MediaCardFragment)this.host).largeScreen) {
               options.inSampleSize = 1;
            } else {
               options.inSampleSize = 2;
            }

            bitmap = LoggingUtils.decodeObfuscatedBitmap(params[0], options);
         }

         return bitmap;
      }
      default: {
         String[] params = (String[])args;
         // Mode 1's shape without the .abe step: the file at params[0] is used as is and decoded
         // at inSampleSize 8, so 1600x1200 becomes 200x150; every failure path returns the same
         // resource as a missing URL.
         ScrapListAct activity = (ScrapListAct)this.host;
         Bitmap bitmap;
         if(params.length < 2) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), 2131230890);
         } else {
            String path = params[0];
            String url = params[1];
            File file = new File(params[0]);
            if(file.exists()) {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inSampleSize = 8;
               bitmap = LoggingUtils.decodeObfuscatedBitmap(path, options);
               if(bitmap != null && !bitmap.isRecycled()) {
                  BitmapCache.putBitmap(file.getName(), bitmap);
               } else {
                  bitmap = BitmapFactory.decodeResource(activity.getResources(), 2131230890);
               }
            } else if(HttpUtils.isNetworkConnected(activity.getApplicationContext())) {
               try {
                  activity.getApplicationContext();
                  CommonUtils.downloadFile(url, path, activity.appComponent.platformPath);
                  Thread.sleep(500L);
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inSampleSize = 8;
                  bitmap = LoggingUtils.decodeObfuscatedBitmap(path, options);
                  if(bitmap != null && !bitmap.isRecycled()) {
                     BitmapCache.putBitmap(file.getName(), bitmap);
                  } else {
                     bitmap = BitmapFactory.decodeResource(activity.getResources(), 2131230890);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  bitmap = BitmapFactory.decodeResource(activity.getResources(), 2131230890);
               }
            } else {
               bitmap = BitmapFactory.decodeResource(activity.getResources(), 2131230890);
            }
         }

         return bitmap;
      }
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      switch(this.mode) {
      case 0: {
         // Modes 0, 2 and 3 touch only a view whose tag still equals key; a usable bitmap is
         // cached under that tag and shown, a null or recycled one is replaced by a placeholder,
         // and a mismatched tag leaves the view as it is.
         Bitmap bitmap = (Bitmap)result;
         super.onPostExecute(bitmap);
         String key = this.key;
         ImageView view = this.imageView;
         if(key.equals((String)view.getTag())) {
            if(bitmap != null && !bitmap.isRecycled()) {
               BitmapCache.putBitmap((String)view.getTag(), bitmap);
               view.setImageBitmap(bitmap);
            } else {
               view.setImageResource(2131230890);
            }
         }
         return;
      }
      case 1: {
         Bitmap bitmap = (Bitmap)result;
         String key = this.key;
         ImageView view = this.imageView;
         // Modes 1 and 4 set the image only when the tag matches and the bitmap is usable,
         // otherwise leaving the view untouched; exceptions from setImageBitmap are printed, and
         // here a null tag throws NullPointerException.
         if(key.equals(view.getTag().toString()) && bitmap != null && !bitmap.isRecycled()) {
            try {
               view.setImageBitmap(bitmap);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            key.equals(view.getTag());
         }
         return;
      }
      case 2: {
         Bitmap bitmap = (Bitmap)result;
         super.onPostExecute(bitmap);
         String key = this.key;
         ImageView view = this.imageView;
         if(key.equals((String)view.getTag())) {
            if(bitmap != null && !bitmap.isRecycled()) {
               BitmapCache.putBitmap((String)view.getTag(), bitmap);
               view.setImageBitmap(bitmap);
            } else {
               view.setImageResource(2131230890);
            }
         }
         return;
      }
      case 3: {
         Bitmap bitmap = (Bitmap)result;
         super.onPostExecute(bitmap);
         String key = this.key;
         ImageView view = this.imageView;
         if(key.equals((String)view.getTag())) {
            if(bitmap != null && !bitmap.isRecycled()) {
               BitmapCache.putBitmap((String)view.getTag(), bitmap);
               view.setImageBitmap(bitmap);
            } else {
               view.setImageResource(2131230890);
            }
         }
         return;
      }
      default: {
         Bitmap bitmap = (Bitmap)result;
         String key = this.key;
         ImageView view = this.imageView;
         // key is compared with the tag object itself, so a tag that is not a String never
         // matches.
         if(key.equals(view.getTag()) && bitmap != null && !bitmap.isRecycled()) {
            try {
               view.setImageBitmap(bitmap);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            key.equals(view.getTag());
         }
         return;
      }
      }

   }

   @Override
   public void onPreExecute() {
      switch(this.mode) {
      // Only mode 3 skips the superclass call.
      case 3:
         break;
      default:
         super.onPreExecute();
         break;
      }
   }

   /**
    * Builds a mode 4 task; key comes from the view's tag now, so the tag must already be set and
    * non-null or toString throws.
    */
   public ImageLoadTask(ScrapListAct activity, ImageView view) {
      this.mode = 4;
      this.host = activity;
      this.imageView = view;
      this.key = view.getTag().toString();
   }

   /**
    * Builds a mode 1 task with the same tag requirement as the ScrapListAct constructor.
    */
   public ImageLoadTask(TextPageFragment fragment, ImageView view) {
      this.mode = 1;
      this.host = fragment;
      this.imageView = view;
      this.key = view.getTag().toString();
   }
}
