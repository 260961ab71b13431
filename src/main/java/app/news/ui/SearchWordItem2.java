/*
 * Holds one search list row: a header, a history word indexing into history, or a keyword indexing
 * into emptyList.
 */
package app.news.ui;

public final class SearchWordItem2 {
    public boolean isHeader;
    public boolean isHistory;
    public int index;
    public String word;
}
