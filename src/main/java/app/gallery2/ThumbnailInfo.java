/*
 * Serializable pair of a keyword's text and its measured pixel width.
 */
package app.gallery2;

import java.io.Serializable;

public final class ThumbnailInfo implements Serializable {
    public String text;
    public int width;
}
