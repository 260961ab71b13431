/*
 * Holds ArticleSection items and a loaded flag that starts false.
 */
package app.gallery2;

import java.util.ArrayList;

public final class SelectionState {
    public final ArrayList<ArticleSection> items = new ArrayList<>();
    public boolean loaded = false;

    public SelectionState() {
    }
}
