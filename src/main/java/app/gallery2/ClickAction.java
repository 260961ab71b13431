/*
 * Click handler whose action type picks what runs: 0 calls onTapPrimary and 1 calls
 * onTapSecondary, both empty. Any other type reads the view's tag as an Integer.
 */
package app.gallery2;

import android.view.View;

public final class ClickAction implements View.OnClickListener {
    public final int actionType;

    public ClickAction(int typeIdx) {
        actionType = typeIdx;
    }

    private void onTapPrimary(View span) {
    }

    private void onTapSecondary(View span) {
    }

    @Override
    public final void onClick(View span) {
        switch (actionType) {
            case 0:
            onTapPrimary(span);
            break;
            case 1:
            onTapSecondary(span);
            break;
            default:
            int position = (Integer) span.getTag();
            break;
        }
    }
}
