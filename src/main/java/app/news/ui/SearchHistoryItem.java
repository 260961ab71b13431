/*
 * Holds one history row: headers show genre and subtitle, other rows show label.
 */
package app.news.ui;

public final class SearchHistoryItem {
    public String genre;
    public String subtitle;
    public boolean isHeader;
    public String label;
    public String value;
}
