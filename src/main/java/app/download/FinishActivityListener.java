package app.download;

import selronix.jp.papers.top.TopAct;

/**
 * mode 0 calls closeScreen on confirm, and other modes ignore confirm. onCancel always finishes the
 * activity, and mode 0 calls clearState first.
 */
public class FinishActivityListener implements ActionCallback {

    public final BaseActivity activity;
    public final int mode;

    public FinishActivityListener(TopAct parent, int mode) {
        this.mode = mode;
        activity = parent;
    }

    @Override
    public void onConfirm() {
        switch (mode) {
            case 0:
                closeScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel() {
        switch (mode) {
            case 0:
                clearState();
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }

    private void closeScreen() {

    }

    private void clearState() {

    }

}
