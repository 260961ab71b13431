/*
 * Serializable list of ListItem values, one wrapping each ContentItem of the given list in the
 * same order, so the group can travel in a Bundle.
 */
package app.gallery2;

import java.io.Serializable;
import java.util.ArrayList;

import app.contents.ContentItem;
import app.settings.AppComponent;

/**
 * メディアグループ情報を保持するクラス
 */
public final class MediaGroup implements Serializable {
    public ArrayList<ListItem> items = new ArrayList<>();

    public MediaGroup (ArrayList<ContentItem> list, AppComponent appComponent) {
        items = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            boolean developer = appComponent.debug;
            items.add(new ListItem(list.get(index)));
        }
    }
}
