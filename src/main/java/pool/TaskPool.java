package pool;

import java.util.Comparator;

import app.database.DownloadTask;

/**
 * Default order of the download queue (DownloadBinder.sortItems): by task type (page image,
 * thumbnail, then parts), then by page index.
 */
public final class TaskPool implements Comparator<DownloadTask> {

    public final int kind;

    public TaskPool(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(DownloadTask item1, DownloadTask item2) {
        if (item1.type != item2.type) {
            return item1.type < item2.type ? -1 : 1;
        }
        if (item1.pageIndex != item2.pageIndex) {
            return item1.pageIndex < item2.pageIndex ? -1 : 1;
        }
        return 0;
    }
}
