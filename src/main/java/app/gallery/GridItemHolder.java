/*
 * Holder for a grid cell's thumbnail, label and badge views.
 */
package app.gallery;

import android.widget.ImageView;
import android.widget.TextView;

public final class GridItemHolder {
   public ImageView thumbnail;
   public TextView label;
   public ImageView badge;
}
