package app.widget;

import android.database.DataSetObserver;

import selronix.jp.papers.PageListView;

/**
 * Data set observer whose work is chosen by kind. Kind 3 rebuilds a PageListView's page strip when
 * its adapter changes.
 */
public final class ListChangeObserver extends DataSetObserver {

    public final int kind;
    public final Object target;

    public ListChangeObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch (kind) {
            case 3:
                ((PageListView) target).populate();
                return;
            default:
                return;
        }
    }
}
