package app.dialog;

import app.download.ActionCallback;
import app.gallery2.ResultPagerFragment;
import store.IndicatorListener;

/**
 * Kinds 0 and 1 pick the entry type in MultiWrapper's font match. Kinds 1-5 are dialog button
 * callbacks that only close the dialog. Kind 6 keeps the card pager's region.
 */
public final class RetryListener implements ActionCallback, IndicatorListener {
    public final int kind;

    public RetryListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onPositionChanged(int position) {
        switch (kind) {
            case 6:
                ResultPagerFragment.defaultRegion = position;
                break;
            default:
                break;
        }
    }
}
