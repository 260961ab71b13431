/*
 * One image part: full URL, checksum, pixel size and the file name cut from the URL.
 */
package app.contents;

public final class ImageSource {
    public String fileName;
    public int height;
    public String md5;
    public String url;
    public int width;
}
