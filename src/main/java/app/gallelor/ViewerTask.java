/*
 * Runnable that does one of five viewer jobs, chosen by kind and driven by four untyped fields
 * whose meaning depends on that kind. Kind 0 and the default show an info dialog tied to an action
 * callback. Kind 1 loads agreement text and reports to a PageCallback. Kind 2 closes a popup menu
 * and may run a submenu item. Kind 3 shows a one-button alert. Each branch casts the fields, so a
 * caller must pass objects of the types its branch expects or run throws ClassCastException.
 */
package app.gallelor;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contents.AgreementTextResponse;
import app.api.ApiRequest;
import app.download.ActionCallback;
import app.download.BaseActivity;
import app.download.InfoDialogFragment;
import app.download.DialogClickListener;
import app.factory.MultiWrapper;
import app.menu.popup.MenuBuilderItem;
import app.menu.popup.MenuPresenter;
import app.net.TaskHolder;
import app.overlay.PageCallback;
import app.util.CommonUtils;

import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;

public final class ViewerTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object target;

    /**
     * Fixes kind at 1. The agreement load then reads the context from third, the two request
     * strings from first and second, and the callback from target.
     */
    public ViewerTask(Context context, String str, String str2, PageCallback pageCallback) {
        this.kind = 1;
        this.third = context;
        this.first = str;
        this.second = str2;
        this.target = pageCallback;
    }

    /**
     * Arguments arrive in the order target, first, second, third, kind. This differs from the
     * field order used by the constructor above.
     */
    public ViewerTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ImageViewerAct imageViewerAct = (ImageViewerAct) this.target;
                // A finishing activity gets no dialog. commitAllowingStateLoss lets the add
                // proceed after the activity state is saved, where commit would throw, at the cost
                // of the dialog not being restored with that state.
                if (!imageViewerAct.isFinishing()) {
                    InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
                    infoDialogFragment.title = (String) this.first;
                    infoDialogFragment.message = (String) this.second;
                    infoDialogFragment.setCancelable(false);
                    infoDialogFragment.setDefaultButtons();
                    infoDialogFragment.callback = (ActionCallback) this.third;
                    FragmentManager fragmentManager = imageViewerAct.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(infoDialogFragment, null);
                    transaction.commitAllowingStateLoss();
                }
                return;
            case 1:
                PageCallback pageCallback = (PageCallback) this.target;
                ApiRequest apiRequest = new ApiRequest((Context) this.third, (String) this.first, (String) this.second, CommonUtils.shiftCharsBack("jflobTovcnjiT"));
                try {
                    AgreementTextResponse agreementTextResponse = (AgreementTextResponse) apiRequest.load();
                    // Success needs a non-null response whose status equals "1". A null status
                    // throws inside the try, so that case, any other status and any load exception
                    // all end in refresh().
                    if (agreementTextResponse != null && agreementTextResponse.resultStatus.equals("1")) {
                        pageCallback.onLoaded(agreementTextResponse);
                    } else {
                        pageCallback.refresh();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    pageCallback.refresh();
                    return;
                }
            case 2:
                MenuPresenter menuPopup = (MenuPresenter) ((MultiWrapper) this.target).delegate;
                MenuItemImpl menuEntry = (MenuItemImpl) this.second;
                MenuBuilderItem menuBuilderItem = (MenuBuilderItem) this.first;
                // With no item, the popup is not closed, but the submenu step below still runs.
                // The closing flag is true only while close(false) runs.
                if (menuBuilderItem != null) {
                    menuPopup.closing = true;
                    menuBuilderItem.menu.close(false);
                    menuPopup.closing = false;
                }
                // Only an enabled item with a submenu is performed, with flag 4, through the
                // MenuBuilder held in third. Any other item does nothing further.
                if (menuEntry.isEnabled() && menuEntry.hasSubMenu()) {
                    ((MenuBuilder) this.third).performItemAction(menuEntry, null, 4);
                    return;
                }
                return;
            case 3:
                Activity activity = (BaseActivity) this.target;
                if (!activity.isFinishing()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme_Dark);
                    String str = (String) this.first;
                    AlertDialog.Builder alertParams = alertBuilder;
                    alertParams.setTitle(str);
                    alertParams.setMessage((String) this.second);
                    alertParams.setCancelable(false);
                    // OK goes to DialogClickListener kind 0 holding this task. The negative button
                    // has an empty label and no listener, and the dialog cannot be cancelled, so
                    // OK is the only way out.
                    DialogClickListener storeDialogListener = new DialogClickListener(0, this);
                    alertParams.setPositiveButton("OK", storeDialogListener);
                    alertParams.setNegativeButton("", null);
                    alertBuilder.create().show();
                }
                return;
            default:
                // The host activity comes from the TaskHolder's slot. The dialog is shown with
                // show(), an ordinary commit, rather than with commitAllowingStateLoss as in kind
                // 0.
                FragmentManager fragmentManager2 = ((FragmentActivity) ((TaskHolder) this.target).slot).getSupportFragmentManager();
                InfoDialogFragment infoDialogFragment2 = new InfoDialogFragment();
                infoDialogFragment2.title = (String) this.first;
                infoDialogFragment2.message = (String) this.second;
                infoDialogFragment2.setCancelable(false);
                infoDialogFragment2.setDefaultButtons();
                infoDialogFragment2.callback = (ActionCallback) this.third;
                infoDialogFragment2.show(fragmentManager2, null);
                return;
        }
    }
}
