/*
 * Stores title and message on the activity, then calls showDialog with dialogId. The fields are
 * assigned first so they already hold this task's text when showDialog runs.
 */
package app.overlay;

public final class ShowDialogTask implements Runnable {
    public final BookViewerActivity owner;
    public final String title;
    public final String message;
    public final int dialogId;

    public ShowDialogTask(BookViewerActivity owner, String title, String message, int dialogId) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.dialogId = dialogId;
    }


    @Override
    public final void run() {
        BookViewerActivity activity = owner;
        activity.dialogTitle = title;
        activity.dialogMessage = message;
        activity.showDialog(dialogId);
    }
}
