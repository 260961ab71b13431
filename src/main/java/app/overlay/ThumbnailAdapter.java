/*
 * Adapter for the PageDialog list: each row is one ItemGroup from owner.pages, drawn as a
 * horizontal strip with one cell per MediaEntry. getView builds a new row on every call and never
 * reuses the view passed in. Each enabled cell shows a cached or freshly decoded thumbnail, a
 * status icon taken from the dialog listener's partsComplete flags and the entry's title, and a
 * click on it goes to PageClickListener with the entry's position.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.legacy.LoggingUtils;
import app.util.CommonUtils;

import selronix.jp.papers.R;

public final class ThumbnailAdapter extends BaseAdapter {
    public final PageDialog owner;

    public ThumbnailAdapter(PageDialog publicationDialog) {
        super();
        this.owner = publicationDialog;
    }

    @Override
    public final int getCount() {
        return this.owner.pages.size();
    }

    @Override
    public final Object getItem(int i3) {
        return this.owner.pages.get(i3);
    }

    @Override
    public final long getItemId(int i3) {
        // The row position doubles as its id.
        return i3;
    }

    @Override
    public final boolean isEnabled(int i3) {
        // Rows themselves are never enabled, so taps reach only the clickable cells inside them.
        return false;
    }

    @Override
    public final View getView(int i3, View view, ViewGroup viewGroup) {
        PageDialog pageDialog = this.owner;
        LinearLayout linearLayout = new LinearLayout(
                pageDialog.requireActivity().getApplicationContext());
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        ItemGroup itemGroup = (ItemGroup) getItem(i3);
        LayoutInflater layoutInflater = (LayoutInflater) pageDialog.requireActivity()
                .getApplicationContext()
                .getSystemService("layout_inflater");
        for (int i4 = 0; i4 < itemGroup.items.size(); i4++) {
            View inflate = layoutInflater.inflate(2131492952, (ViewGroup) null);
            // Cells are itemSize + 20 wide with 10 on each side, e.g. itemSize 200 gives a
            // 220-wide cell taking 240 of the row; the image inside is itemSize by listHeight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    pageDialog.itemSize + 20, -2);
            layoutParams.setMargins(10, 0, 10, 0);
            inflate.setLayoutParams(layoutParams);
            inflate.setBackgroundDrawable(
                    pageDialog.getResources().getDrawable(2131230914));
            inflate.setOnClickListener(
                    new PageClickListener(this, ((MediaEntry) itemGroup.items.get(i4)).position));
            ImageView imageView = inflate.findViewById(R.id.img_media);
            imageView.setLayoutParams(
                    new LinearLayout.LayoutParams(pageDialog.itemSize, pageDialog.listHeight));
            TextView textView = inflate.findViewById(R.id.txt_name);
            textView.setLayoutParams(
                    new LinearLayout.LayoutParams(-1, -2));
            ImageView imageView2 = inflate.findViewById(R.id.img_yes);
            // Disabled entries keep their slot but show nothing and do not respond to clicks.
            if (((MediaEntry) itemGroup.items.get(i4)).disabled) {
                imageView.setImageDrawable(null);
                textView.setText("");
                inflate.setClickable(false);
                imageView2.setVisibility(View.GONE);
            } else {
                boolean z = ((MediaEntry) itemGroup.items.get(i4)).selected;
                // The cache key is the dialog title followed by the entry path, and the same
                // string is handed to the decoder.
                String str = pageDialog.title + ((MediaEntry) itemGroup.items.get(i4)).path;
                Bitmap bitmap = BitmapCache.getBitmap(str);
                // Decoding happens only when the cache has no live bitmap and listener.dataReady
                // marks this position ready; position must be a valid index into both dataReady
                // and partsComplete.
                if ((bitmap == null || bitmap.isRecycled()) && pageDialog.listener.dataReady[
                    ((MediaEntry) itemGroup.items.get(i4)).position]) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    // Sample size 4 keeps one pixel in 4 along each side (1/16 of the pixels) on
                    // screens whose shorter side exceeds 1000, and 8 (1/64) elsewhere; RGB_565
                    // uses 2 bytes per pixel.
                    if (CommonUtils.getScreenMinSide(pageDialog.requireActivity()) > 1000) {
                        options.inSampleSize = 4;
                    } else {
                        options.inSampleSize = 8;
                    }
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap decodeObfuscatedBitmap = LoggingUtils.decodeObfuscatedBitmap(str, options);
                    // A failed decode leaves the image view as inflated and caches nothing, so the
                    // next getView tries again.
                    if (decodeObfuscatedBitmap != null) {
                        imageView.setImageBitmap(decodeObfuscatedBitmap);
                        BitmapCache.putBitmap(str, decodeObfuscatedBitmap);
                    }
                } else if (bitmap == null || bitmap.isRecycled()) {
                    imageView.setImageResource(pageDialog.imageRes);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                imageView2.setVisibility(View.VISIBLE);
                if (pageDialog.listener.partsComplete[
                    ((MediaEntry) itemGroup.items.get(i4)).position]) {
                    imageView2.setImageResource(2131230829);
                } else {
                    imageView2.setImageResource(2131230828);
                }
                textView.setText(((MediaEntry) itemGroup.items.get(i4)).title);
                inflate.setClickable(true);
            }
            linearLayout.addView(inflate);
        }
        return linearLayout;
    }
}
