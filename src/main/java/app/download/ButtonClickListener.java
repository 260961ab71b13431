/*
 * Routes a tap on one article-dialog button to its action, picked by the kind number fixed at
 * construction. The paging kinds call the dialog's static previousPage and nextPage. Kind 2
 * reports the current entry to the dialog's listener and closes the dialog. Kind 3 shares the
 * title and body through a chooser, and the size kinds change fontSize and reapply it. The
 * listener reads and writes the dialog's fields (entries, index, fontSize, the text views)
 * directly, so each tap acts on the dialog's state at that moment.
 */
package app.download;

import android.content.Intent;
import android.view.View;

/**
 * Buttons of the article dialog. Paged layout: 0 previous entry, 1 next entry, 2 open the entry
 * (listener.onSelected), 3 share the entry text, 4 close, 8 larger text, 9 smaller text, 10
 * close. Single page layout: 5 larger text, 6 smaller text, 7 close.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final PageViewerDialog owner;
    public final int kind;

    public ButtonClickListener(PageViewerDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PageViewerDialog dialog = this.owner;
        switch (this.kind) {
            case 0:
                PageViewerDialog.previousPage(dialog);
                return;
            case 1:
                PageViewerDialog.nextPage(dialog);
                return;
            case 2: {
                // entries is a raw list, so the cast is needed, and index must point inside it or
                // get throws.
                PageEntry entry = (PageEntry) dialog.entries.get(dialog.index);
                if (dialog.listener != null) {
                    // The fourth argument is always an empty string from this button.
                    dialog.listener.onSelected(entry.contentId, entry.contentType, entry.pageIndex, "", entry.mediaCode);
                }
                // The dialog closes even when no listener is set.
                dialog.dismiss();
                return;
            }
            case 3: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Title and body are joined by one newline, e.g. "Title\nBody".
                intent.putExtra(Intent.EXTRA_TEXT, dialog.titleView.getText() + "\n" + dialog.bodyView.getText());
                dialog.startActivity(Intent.createChooser(intent, null));
                return;
            }
            case 5:
            case 8:
                // Each press adds 2, e.g. 14 becomes 16, and no bound is checked here.
                dialog.fontSize = dialog.fontSize + 2;
                PageViewerDialog.applyTextSize(dialog);
                return;
            case 6:
            case 9:
                dialog.fontSize = dialog.fontSize - 2;
                PageViewerDialog.applyTextSize(dialog);
                return;
            // Kinds 4, 7 and 10, and any other number, close the dialog.
            default:
                dialog.dismiss();
                return;
        }
    }
}
