/*
 * Plain holder for a list of rectangles, one Rect per category.
 */
package app.contents;

import android.graphics.Rect;

import java.util.ArrayList;

public final class CategoryList {
    public ArrayList<Rect> categories;
}
