/*
 * Builds the login dialog from the dialog_login layout, which has an id field and a password
 * field. The buttons report to callback, a public field the caller must set before the dialog is
 * shown. If callback is null, either button only dismisses the dialog.
 */
package app.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import selronix.jp.papers.R;

/**
 * Login dialog: OK hands the entered id and password to callback.onLogin, cancel calls
 * callback.onIdle.
 */
public class RetryDialogFragment extends DialogFragment {
    public StatusListener callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent through setView.
        final View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
        final EditText idText = (EditText) view.findViewById(R.id.login_id);
        final EditText passwordText = (EditText) view.findViewById(R.id.login_password);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.login_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Both fields are read at click time, so they hold what was typed, and empty
                    // fields arrive as empty strings.
                    callback.onLogin(idText.getText().toString(), passwordText.getText().toString());
                }
            }
        });
        builder.setNegativeButton(R.string.login_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Cancel carries no field values.
                    callback.onIdle();
                }
            }
        });
        return builder.create();
    }
}
