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

/**
 * Asks for a password and passes it to SettingsActivity to export the database; an empty password
 * keeps the dialog open with an error.
 */
public class ExportDatabaseDialog extends DialogFragment {
    private EditText etPassword;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = Objects.requireNonNull(getActivity()).getLayoutInflater();
        View dialog_enter_password = inflater.inflate(R.layout.dialog_export_database, null);

        initComponents(dialog_enter_password);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setView(dialog_enter_password)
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

            if("".equals(etPassword.getText().toString())) {
                etPassword.setError(getResources().getString(R.string.msgEnterPassword));
                readyToExport = false;
            }
            if(readyToExport) {
                ((SettingsActivity) getActivity()).startExportingDatabase(etPassword.getText().toString());
                dismiss();
            }
        });
        return alertDialog;
    }

    private void initComponents(View dialog_enter_password) {
        etPassword = dialog_enter_password.findViewById(R.id.etPassword);
    }
}
