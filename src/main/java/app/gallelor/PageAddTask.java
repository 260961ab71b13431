/*
 * Appends a page number to the viewer's page adapter and refreshes it. The kind passed to the
 * constructor chooses between two branches that do exactly the same thing.
 */
package app.gallelor;

import selronix.jp.papers.viewer.ImageViewerAct;

public final class PageAddTask implements Runnable {
    public final int kind;
    public final ImageViewerAct viewer;
    public final int page;

    public PageAddTask(ImageViewerAct imageViewerAct, int i, int i2) {
        this.kind = i2;
        this.viewer = imageViewerAct;
        this.page = i;
    }

    private final void addPage() {
        MultiTypeListAdapter multiTypeListAdapter = this.viewer.pageAdapter;
        Integer value = Integer.valueOf(this.page);
        // Appending while holding the list's own lock keeps it from interleaving with other code
        // that synchronizes on items. The adapter is notified after the lock is released.
        synchronized (multiTypeListAdapter.items) {
            multiTypeListAdapter.items.add(value);
        }
        multiTypeListAdapter.notifyDataSetChanged();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                addPage();
                return;
            default:
                MultiTypeListAdapter multiTypeListAdapter = this.viewer.pageAdapter;
                Integer value = Integer.valueOf(this.page);
                synchronized (multiTypeListAdapter.items) {
                    multiTypeListAdapter.items.add(value);
                }
                multiTypeListAdapter.notifyDataSetChanged();
                return;
        }
    }
}
