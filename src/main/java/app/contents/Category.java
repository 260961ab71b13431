/*
 * Plain holder pairing a title with its list of ChapterInfo entries.
 */
package app.contents;

import java.util.ArrayList;

public final class Category {
    public ArrayList<ChapterInfo> entries;
    public String title;
}
