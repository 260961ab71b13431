/*
 * Maps a page slot's bounds into screen pixels using the translation of a Matrix and a separate
 * scale factor, the same math OverlayView.drawItems applies inline. mapRect handles slots placed
 * directly on the page. mapRectInBitmap handles slots inside an asset that is fitted into a
 * content region. A null matrix or slot yields an empty Rect.
 */
package app.overlay;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import app.api.ContentAsset;
import app.contents.ContentRegion;
import app.contents.PageSlot;

public abstract class OverlayRectUtils {

    public static Rect mapRectInBitmap(Matrix matrix, float scale, PageSlot slot, float offsetX, ContentRegion region, ContentAsset contentAsset) {
        if (matrix == null || slot == null) {
            return new Rect(0, 0, 0, 0);
        }

        float[] values = new float[9];
        // Index 2 holds the matrix's X translation and index 5 its Y translation. The matrix's own
        // scale is not read; the scale argument is applied instead.
        matrix.getValues(values);

        // fit the asset into the region's width and center it vertically
        float rw = (float) (region.bounds.right - region.bounds.left);
        float scaleFactor = rw / (float) (contentAsset.width);
        scaleFactor *= contentAsset.scale;
        float radial = (region.bounds.bottom - region.bounds.top - scaleFactor * (contentAsset.height) / contentAsset.scale) / 2;

        float x1 = (slot.bounds.left * scaleFactor + offsetX + region.bounds.left) * scale + values[2];
        float x2 = (slot.bounds.right * scaleFactor + offsetX + region.bounds.left) * scale + values[2];
        float y1 = (slot.bounds.top * scaleFactor + region.bounds.top + radial) * scale + values[5];
        float y2 = (slot.bounds.bottom * scaleFactor + region.bounds.top + radial) * scale + values[5];

        return new Rect((int) x1, (int) y1, (int) x2, (int) y2);
    }
    public static Rect mapRect(Matrix transformMatrix, float factor, PageSlot slot, float dx) {
        if (transformMatrix == null || slot == null) {
            return new Rect(0, 0, 0, 0);
        }

        float[] values = new float[9];
        transformMatrix.getValues(values);

        // Example: left 10, dx 100, factor 2 and X translation 30 give (10 + 100) * 2 + 30 = 250.
        // dx shifts only horizontally.
        float left = (slot.bounds.left + dx) * factor + values[2];
        float right = (slot.bounds.right + dx) * factor + values[2];
        float top = slot.bounds.top * factor + values[5];
        float bottom = slot.bounds.bottom * factor + values[5];

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }


}
