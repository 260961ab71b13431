package app.keywords;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row of tbl_keyword (data_id, word, color, excludemediacd). The exclude column is a
 * comma-separated list of media codes the colour is not applied to.
 */
public class ColorRule {
    public String id;
    public String keyword;
    public String color;
    public ArrayList<String> excludeWords;

    public ColorRule(String id, String keyword, String color, String excludeCsv) {
        this.id = id;
        this.keyword = keyword;
        this.color = color;
        this.excludeWords = new ArrayList<String>();
        if (excludeCsv != null && excludeCsv.length() > 0) {
            this.excludeWords.addAll(Arrays.asList(excludeCsv.split(",")));
        }
    }
}
