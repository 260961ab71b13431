/*
 * Loads a thumbnail for one ImageView off the UI thread. The background step returns the cached
 * bitmap under the view's tag, or else decodes the given path at half size (inSampleSize 2, so
 * 800x600 becomes 400x300) in RGB_565 through LoggingUtils. The UI step then caches and shows the
 * result.
 */
package app.gallery2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.legacy.LoggingUtils;
import app.overlay.BitmapCache;
import selronix.jp.papers.R;

public final class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

    public String url = "";

    public final ImageView target;

	public ImageLoadTask(ImageView imageView) {
		target = imageView;
	}

	@Override
	public void onPreExecute() {
	}
	@Override
	public Bitmap doInBackground(String... params) {
		this.url = params[0];
		// キャッシュから読み出す
		Bitmap bitmap = BitmapCache.getBitmap((String) target.getTag());
		if( null == bitmap ) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inSampleSize = 2;
			bitmap = LoggingUtils.decodeObfuscatedBitmap(params[0], opt);
		}
		return bitmap;
	}

	@Override
	public void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// The view's tag may have moved to another key while decoding ran; a result for a key the
		// view no longer carries is dropped so it can't show a stale image.
		if(!this.url.equals((String)target.getTag()))
			return;
		if(null == result || result.isRecycled()) {
			target.setImageResource(R.drawable.no_image);
		}
		else {
			BitmapCache.putBitmap((String)target.getTag(), result);
			target.setImageBitmap(result);
		}
	}
}
