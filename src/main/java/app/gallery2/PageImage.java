/*
 * Serializable image entry: file name, local storage path and source URL.
 */
package app.gallery2;

import java.io.Serializable;

public final class PageImage implements Serializable {
    public String fileName;
    public String path;
    public String url;

    public PageImage() {
    }
}
