package model;

/**
 * One row of tbl_searchword (data_id, word).
 */
public class SearchWordRecord {
    public String id;
    public String word;

    public SearchWordRecord(String id, String word) {
        this.id = id;
        this.word = word;
    }
}
