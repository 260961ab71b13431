package app.news.ui;

/**
 * A row of the My News list: the keyword and its index in MyNewsAct.entries.
 */
public class SearchWordItem {
    public String word;
    public int index;
}
