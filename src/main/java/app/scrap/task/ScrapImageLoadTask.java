/*
 * Loads a scrap image in the background and hands it to ScrapImageViewAct. If the local file at
 * params[0] is missing, it is downloaded from params[1], but only while the network is connected.
 * activity.scrapData.imagePath is then decoded with retries, and the image size and starting scale
 * are stored on the activity. onPostExecute either shows the result or shows an error toast;
 * failures return null.
 */
package app.scrap.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import app.legacy.LoggingUtils;

import app.util.CommonUtils;
import app.util.HttpUtils;

import java.io.File;

import selronix.jp.papers.scrap.ScrapImageViewAct;

public final class ScrapImageLoadTask extends AsyncTask {
    public final ScrapImageViewAct activity;

    public ScrapImageLoadTask(ScrapImageViewAct activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] paths = (String[]) params;
        boolean exists = (new File(paths[0])).exists();
        ScrapImageViewAct activity = this.activity;
        Bitmap bitmap = null;
        // A missing file with no network returns null at once, and a download that throws also
        // returns null.
        if (!exists) {
            if (!HttpUtils.isNetworkConnected(activity.getApplicationContext())) {
                return null;
            }

            try {
                activity.getApplicationContext();
                CommonUtils.downloadFile(paths[1], paths[0], activity.appComponent.platformPath);
            } catch (Exception e) {
                e.printStackTrace();
                return bitmap;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decoded = null;
        int attempt = 0;

        // Retry decoding with a larger sample size when memory runs out
        while (true) {
            // There are at most 15 attempts. Attempts 0–5 decode at full size, 6–10 at half size
            // (inSampleSize 2) and 11–14 at quarter size (4). Only a Throwable that is not an
            // Exception, such as OutOfMemoryError, counts as an attempt; it triggers gc, a 500 ms
            // pause and a retry at the next size.
            if (attempt < 15) {
                if (this.isCancelled()) {
                    break;
                }

                if (attempt > 10) {
                    options.inSampleSize = 4;
                } else if (attempt > 5) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }

                try {
                    decoded = LoggingUtils.decodeObfuscatedBitmap(activity.scrapData.imagePath, options);
                    // A null decode deletes the file and leaves the loop at once, which skips the
                    // size and scale setup below.
                    if (decoded == null) {
                        (new File(activity.scrapData.imagePath)).delete();
                        break;
                    }

                    // On success, control falls through to the size setup. An Exception instead
                    // deletes the file and falls through with bitmap still null, without retrying.
                    bitmap = decoded;
                } catch (Exception e) {
                    (new File(activity.scrapData.imagePath)).delete();
                } catch (Throwable e) {
                    System.gc();

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException interrupted) {
                    }
                    attempt++;
                    continue;
                }
            } else {
                // After 15 failed attempts decoded is still null, so the task ends with a null
                // bitmap.
                bitmap = decoded;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }

            if (bitmap != null) {
                activity.imageWidth = bitmap.getWidth();
                activity.imageHeight = bitmap.getHeight();
            }

            // computeMinScale uses the size just stored, and the viewer starts at that minimum
            // scale.
            activity.computeMinScale();
            activity.scale = activity.minScaleHolder[0];
            break;
        }

        return bitmap;
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        ScrapImageViewAct activity = this.activity;
        // The activity's bitmap is replaced even with null, so a failed load leaves nothing to
        // draw.
        activity.bitmap = bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            // An image wider or taller than 2048 pixels switches the view to a software layer
            // (LAYER_TYPE_SOFTWARE).
            if (activity.imageWidth > 2048 || activity.imageHeight > 2048) {
                activity.imageView.setLayerType(1, null);
            }

            try {
                // layoutPending is set around translateImage(0, 0), so the first placement also
                // gets horizontal clamping and centering.
                activity.layoutPending = true;
                activity.imageView.translateImage(0.0F, 0.0F);
                activity.layoutPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.progressBar.setVisibility(8);
            return;
        }

        activity.progressBar.setVisibility(8);
        // On failure a short toast, centered vertically, says the clipping image has not been
        // downloaded.
        Toast toast = Toast.makeText(activity.getApplicationContext(), "切り抜きイメージがダウンロードされていません", 0);
        toast.setGravity(16, 0, 0);
        toast.show();
    }
}
