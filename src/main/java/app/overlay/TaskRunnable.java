/*
 * Runs one of two deferred actions chosen by kind, with target cast to match. A nonzero kind moves
 * a ViewerFragment's pager to position, printing any failure, and then scrolls to the current item
 * either way. Kind 0 gives the activity's download controller its callback and sorts by position.
 * It does nothing when no controller is set and ignores any exception.
 */
package app.overlay;

import app.database.DownloadController;
import app.gallery2.ViewerFragment;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;

    public TaskRunnable(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }


    @Override
    public final void run() {
        if (kind != 0) {
            ViewerFragment vf = (ViewerFragment) target;
            try {
                vf.viewPager.setCurrentItem(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            vf.scrollToCurrent();
            return;
        }
        BookViewerActivity activity = (BookViewerActivity) target;
        DownloadController controller = activity.downloadService;
        if (controller == null) {
            return;
        }
        try {
            activity.downloadService.setCallback(activity.viewerCallback);
            activity.downloadService.sortByFlag(position);
        } catch (Exception ignored) {
        }
    }
}
