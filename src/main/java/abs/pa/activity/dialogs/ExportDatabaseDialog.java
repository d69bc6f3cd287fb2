/*
 * Asks for a password before exporting the database. An empty password marks the field with an
 * error and keeps the dialog open. A non-empty one is passed to the host SettingsActivity's
 * startExportingDatabase, and the dialog then closes.
 */
package abs.pa.activity.dialogs;

import abs.pa.R;
import abs.pa.activity.SettingsActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class ExportDatabaseDialog extends DialogFragment {
    private EditText etPassword;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment has no host activity when the dialog is built.
        LayoutInflater inflater = Objects.requireNonNull(getActivity()).getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_export_database, null);

        initComponents(contentView);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setView(contentView)
                .setTitle(getString(R.string.titleInfo))
                .setMessage(R.string.txtInsertPassForDB)
                .setPositiveButton(R.string.txtExport, (dialog, which) -> {})
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismiss())
                .create();

        alertDialog.show();

        // Replaced after show() so the dialog stays open while the password is empty
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(v -> {
            boolean readyToExport = true;

            // Only the exact empty string is rejected, so a password made of spaces is passed on.
            if("".equals(etPassword.getText().toString())) {
                etPassword.setError(getResources().getString(R.string.msgEnterPassword));
                readyToExport = false;
            }
            // Assumes the dialog is hosted by SettingsActivity; any other host throws
            // ClassCastException on the cast.
            if(readyToExport) {
                ((SettingsActivity) getActivity()).startExportingDatabase(etPassword.getText().toString());
                dismiss();
            }
        });
        return alertDialog;
    }

    private void initComponents(View contentView) {
        etPassword = contentView.findViewById(R.id.etPassword);
    }
}
