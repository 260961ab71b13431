package app.compat;

import android.view.View;

/**
 * Callbacks of DownloadUtils' view-dispatch role.
 */
public interface ViewDispatchCallback {

    void onAttach(View view);

    void onDetach();

    void onConfirm();
}
