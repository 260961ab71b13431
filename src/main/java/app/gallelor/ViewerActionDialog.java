package app.gallelor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

import app.actionbar.AlertDialogCompat;
import app.actionbar.AlertListClickListener;
import app.actionbar.AlertParams;
import app.actionbar.ChoiceItemAdapter;
import app.actionbar.DialogController;
import app.clock.DeferredAction;
import app.contents.ContentPage;
import app.database.ContentCache;
import app.download.ViewController;
import app.menu.popup.MenuDialogController;
import app.support.Entry;

import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Depending on the constructor used, either builds an {@link AlertDialogCompat} from
 * {@link AlertParams} or reacts to viewer callbacks on behalf of an {@link ImageViewerAct}.
 */
public final class ViewerActionDialog implements ViewController {
    /**
     * Holds an AlertParams, an Entry array or an ImageViewerAct, depending on the constructor.
     * Each method casts it to the one type it expects, so calling a method meant for another role
     * throws ClassCastException.
     */
    public Object owner;
    public int themeResId;

    /**
     * Resolves the default theme here, so themeResId stores a resolved id. The two-argument
     * constructor then resolves it again for the context wrapper.
     */
    public ViewerActionDialog(Context context) {
        this(context, AlertDialogCompat.resolveTheme(context, 0));
    }

    /**
     * Paid pages only show the error. Free pages also reload the current page by changing from
     * pageIndex to itself. showError and onFinish follow the same pattern with a different code
     * string.
     */
    @Override
    public void onBack() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        // pageIndex must be a valid index into pageSet.pages, or get throws.
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            ImageViewerAct.showPermissionError(act, "0", true);
        } else {
            ImageViewerAct.showPermissionError(act, "0", false);
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    @Override
    public void showError(String message) {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            ImageViewerAct.showPermissionError(act, message, true);
        } else {
            ImageViewerAct.showPermissionError(act, message, false);
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    @Override
    public void onFinish() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            ImageViewerAct.showPermissionError(act, "-1004", true);
        } else {
            ImageViewerAct.showPermissionError(act, "-1004", false);
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    /**
     * The reloading flag and the cache reset are set before posting, so the deferred action sees
     * includeAll true and a zero pending count.
     */
    @Override
    public void onAuthRetry() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        act.reloading = true;
        ContentCache mCache = act.contentCache;
        mCache.includeAll = true;
        mCache.pendingCount = 0;
        // Posted to the UI handler rather than run inline, so it executes after this callback
        // returns.
        act.uiHandler.post(new DeferredAction(7, this));
    }

    /**
     * Needs owner to be the AlertParams set by the Context constructors. Copies each supplied
     * param into a new dialog's controller.
     */
    public AlertDialogCompat buildDialog() {
        AlertParams mParams = (AlertParams) this.owner;
        AlertDialogCompat dialog = new AlertDialogCompat(mParams.context, this.themeResId);
        DialogController mAlert = dialog.controller;
        View customView = mParams.customTitleView;
        // A custom title view replaces both the title text and the icon, and neither is applied
        // while it is set.
        if (customView != null) {
            mAlert.customTitleView = customView;
        } else {
            CharSequence title = mParams.title;
            if (title != null) {
                mAlert.title = title;
                // The field is always stored, but the view is updated only if it already exists.
                TextView tv = mAlert.titleView;
                if (tv != null) {
                    tv.setText(title);
                }
            }

            Drawable icon = mParams.icon;
            if (icon != null) {
                mAlert.icon = icon;
                ImageView iv = mAlert.iconView;
                if (iv != null) {
                    // 0 is View.VISIBLE, so the icon view is shown only when an icon is supplied.
                    iv.setVisibility(0);
                    mAlert.iconView.setImageDrawable(icon);
                }
            }
        }

        if (mParams.message != null) {
            CharSequence message = mParams.message;
            mAlert.message = message;
            TextView tv = mAlert.messageView;
            if (tv != null) {
                tv.setText(message);
            }
        }

        if (mParams.positiveText != null) {
            CharSequence text = mParams.positiveText;
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
            mAlert.setButton(-1, text, mParams.positiveListener);
        }

        if (mParams.negativeText != null) {
            CharSequence text2 = mParams.negativeText;
            mAlert.setButton(-2, text2, mParams.negativeListener);
        }

        if (mParams.adapter != null) {
            AlertController$RecycleListView listView = (AlertController$RecycleListView) mParams.inflater
                    .inflate(mAlert.listLayout, null);

            int layout;
            if (mParams.singleChoice) {
                layout = mAlert.singleChoiceItemLayout;
            } else {
                layout = mAlert.listItemLayout;
            }

            Object adapterSource = mParams.adapter;
            ListAdapter adapter;
            if (adapterSource == null) {
                adapter = new ChoiceItemAdapter(mParams.context, layout);
            } else {
                adapter = (ListAdapter) adapterSource;
            }

            mAlert.adapter = adapter;
            mAlert.checkedItem = mParams.checkedItem;
            // Item clicks are wired only when a click listener is supplied.
            if (mParams.onClickListener != null) {
                listView.setOnItemClickListener(new AlertListClickListener(mParams, mAlert));
            }

            if (mParams.singleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE.
                listView.setChoiceMode(1);
            }

            mAlert.listView = listView;
        }

        dialog.setCancelable(mParams.cancelable);
        // Touch-outside cancelling is turned on only for cancelable dialogs. Otherwise it keeps
        // the dialog default.
        if (mParams.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        MenuDialogController mOnKeyListener = mParams.onKeyListener;
        if (mOnKeyListener != null) {
            dialog.setOnKeyListener(mOnKeyListener);
        }
        return dialog;
    }

    /**
     * Paid pages close the viewer, and free pages reload the current page. showEmpty and
     * showLoading behave identically.
     */
    @Override
    public void onRefresh() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            act.finish();
        } else {
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    @Override
    public void onHide() {
        // The flag passed to postRefresh is true only for paid pages. Free pages are also reloaded
        // in place.
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            ImageViewerAct.postRefresh(act, true);
        } else {
            ImageViewerAct.postRefresh(act, false);
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    @Override
    public void showEmpty() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            act.finish();
        } else {
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    @Override
    public void showLoading() {
        ImageViewerAct act = (ImageViewerAct) owner;
        act.dismissProgress();
        if (((ContentPage) act.pageSet.pages.get(act.pageIndex)).paid) {
            act.finish();
        } else {
            act.pageController.changePage(act.pageIndex, act.pageIndex, 0);
        }
    }

    /**
     * The context is wrapped with the resolved theme for AlertParams, but the dialog receives the
     * caller's themeResId as given.
     */
    public ViewerActionDialog(Context context, int themeResId) {
        AlertParams mParams = new AlertParams(
                new ContextThemeWrapper(context, AlertDialogCompat.resolveTheme(context, themeResId)));
        this.owner = mParams;
        this.themeResId = themeResId;
    }

    public ViewerActionDialog(int themeResId, Entry[] owner) {
        this.themeResId = themeResId;
        this.owner = owner;
    }

    public ViewerActionDialog(ImageViewerAct owner, int themeResId) {
        this.owner = owner;
        this.themeResId = themeResId;
    }

    /**
     * owner stays null until assigned, and every method dereferences it.
     */
    public ViewerActionDialog() {
    }
}
