/*
 * owner holds whatever the chosen constructor stores: AlertParams, an Entry array, an
 * ImageViewerAct, or nothing. Each method casts it back, so buildDialog works only after a Context
 * constructor, and the ViewController callbacks only after the ImageViewerAct one. Most callbacks
 * first post a UI update and then check whether the current page is marked paid. A paid page only
 * shows an auth error, finishes or posts a finish task, while an unpaid page also redraws itself
 * through changePage(current, current, 0). onAuthRetry instead resets the content loader and posts
 * a deferred action to the viewer's UI handler.
 */
package app.gallelor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import app.actionbar.AlertParams;
import app.clock.DeferredAction;
import app.database.ContentCache;
import app.download.ViewController;
import app.support.Entry;

import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Depending on the constructor used, either builds an {@link AlertDialog} from
 * {@link AlertParams} or reacts to viewer callbacks on behalf of an {@link ImageViewerAct}.
 */
public final class ViewerActionDialog implements ViewController {
    /**
     * Its type depends on the constructor, and a wrong cast in any method throws
     * ClassCastException.
     */
    public Object owner;
    /**
     * Handed unchanged to AlertDialog.Builder.
     */
    public int themeResId;

    /**
     * Passes theme 0, which AlertDialog.Builder resolves to the context's default dialog theme.
     */
    public ViewerActionDialog(Context context) {
        this(context, 0);
    }

    /**
     * Passes the code "0" and the paid flag. For unpaid pages it also redraws the current page.
     */
    @Override
    public void onBack() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            ImageViewerAct.showAuthError(act, "0", true);
        } else {
            ImageViewerAct.showAuthError(act, "0", false);
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    /**
     * Same flow as onBack, with the given message in place of a fixed code.
     */
    @Override
    public void showError(String message) {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            ImageViewerAct.showAuthError(act, message, true);
        } else {
            ImageViewerAct.showAuthError(act, message, false);
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    /**
     * Same flow as onBack, with code "-1004".
     */
    @Override
    public void onFinish() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            ImageViewerAct.showAuthError(act, "-1004", true);
        } else {
            ImageViewerAct.showAuthError(act, "-1004", false);
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    @Override
    public void onAuthRetry() {
        // Switches the viewer to single-page mode and makes the loader include everything with
        // zero pending. The DeferredAction runs later on the viewer's UI handler, after these
        // fields are set.
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        act.isSinglePage = true;
        ContentCache mCache = act.contentLoader;
        mCache.includeAll = true;
        mCache.pendingCount = 0;
        act.uiHandler.post(new DeferredAction(7, this));
    }

    /**
     * Needs owner to be the AlertParams set by the Context constructors. Copies each supplied
     * param into an AlertDialog.Builder, which creates the dialog.
     */
    public AlertDialog buildDialog() {
        AlertParams mParams = (AlertParams) this.owner;
        AlertDialog.Builder mAlert = new AlertDialog.Builder(mParams.context, this.themeResId);
        View customView = mParams.customTitleView;
        // A custom title view takes the place of both the title text and the icon. Neither is
        // applied when it is set.
        if (customView != null) {
            mAlert.setCustomTitle(customView);
        } else {
            CharSequence title = mParams.title;
            if (title != null) {
                mAlert.setTitle(title);
            }

            Drawable icon = mParams.icon;
            // The icon view is shown only when an icon is supplied.
            if (icon != null) {
                mAlert.setIcon(icon);
            }
        }

        if (mParams.message != null) {
            CharSequence message = mParams.message;
            mAlert.setMessage(message);
        }

        // A button is added only when its text is non-null, and its listener is passed as given.
        if (mParams.positiveText != null) {
            CharSequence text = mParams.positiveText;
            mAlert.setPositiveButton(text, mParams.positiveListener);
        }

        if (mParams.negativeText != null) {
            CharSequence text2 = mParams.negativeText;
            mAlert.setNegativeButton(text2, mParams.negativeListener);
        }

        if (mParams.adapter != null) {
            int layout;
            // The single-choice layout differs from the plain item layout only in having a check
            // mark.
            if (mParams.singleChoice) {
                layout = androidx.appcompat.R.layout.select_dialog_singlechoice_material;
            } else {
                layout = androidx.appcompat.R.layout.select_dialog_item_material;
            }

            Object adapterSource = mParams.adapter;
            ListAdapter adapter;
            if (adapterSource == null) {
                adapter = new ArrayAdapter<CharSequence>(mParams.context, layout, android.R.id.text1);
            } else {
                adapter = (ListAdapter) adapterSource;
            }

            // The builder wires item clicks only when a click listener is supplied, and a
            // single-choice list gets ListView.CHOICE_MODE_SINGLE with the checked item.
            if (mParams.singleChoice) {
                mAlert.setSingleChoiceItems(adapter, mParams.checkedItem, mParams.onClickListener);
            } else {
                mAlert.setAdapter(adapter, mParams.onClickListener);
            }
        }

        // The cancel and dismiss listeners are set to null, so any listener the builder holds is
        // cleared.
        mAlert.setCancelable(mParams.cancelable);
        mAlert.setOnCancelListener(null);
        mAlert.setOnDismissListener(null);
        DialogInterface.OnKeyListener mOnKeyListener = mParams.onKeyListener;
        if (mOnKeyListener != null) {
            mAlert.setOnKeyListener(mOnKeyListener);
        }
        // create() turns touch-outside cancelling on only for cancelable dialogs. Otherwise it
        // keeps the dialog default.
        AlertDialog dialog = mAlert.create();
        return dialog;
    }

    @Override
    public void onRefresh() {
        // A paid page ends the viewer activity. Any other page is redrawn in place.
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            act.finish();
        } else {
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    @Override
    public void onHide() {
        // postFinishTask gets the paid flag, and only unpaid pages are also redrawn.
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            ImageViewerAct.postFinishTask(act, true);
        } else {
            ImageViewerAct.postFinishTask(act, false);
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    @Override
    public void showEmpty() {
        // Same flow as onRefresh: finish when the page is paid, otherwise redraw the current page.
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            act.finish();
        } else {
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    @Override
    public void showLoading() {
        // Also the same flow as onRefresh.
        ImageViewerAct act = (ImageViewerAct) owner;
        act.postUiUpdate();
        if (act.contentInfo.pages.get(act.currentPage).paid) {
            act.finish();
        } else {
            act.pageView.changePage(act.currentPage, act.currentPage, 0);
        }
    }

    /**
     * AlertDialog.Builder wraps the context with the resolved theme when buildDialog runs, and the
     * dialog receives the caller's themeResId as given.
     */
    public ViewerActionDialog(Context context, int themeResId) {
        // owner becomes the params object that buildDialog reads, so its fields must be set before
        // buildDialog runs.
        AlertParams mParams = new AlertParams(
                context);
        this.owner = mParams;
        this.themeResId = themeResId;
    }

    /**
     * owner here is an Entry array, which neither buildDialog nor the callbacks can use.
     */
    public ViewerActionDialog(int themeResId, Entry[] owner) {
        this.themeResId = themeResId;
        this.owner = owner;
    }

    /**
     * The only constructor the ViewController callbacks can use.
     */
    public ViewerActionDialog(ImageViewerAct owner, int themeResId) {
        this.owner = owner;
        this.themeResId = themeResId;
    }

    /**
     * Leaves owner null and themeResId 0.
     */
    public ViewerActionDialog() {
    }
}
