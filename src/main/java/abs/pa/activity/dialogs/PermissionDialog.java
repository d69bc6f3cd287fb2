/*
 * Shows an info dialog explaining how to grant a permission, whose name comes from the
 * PARAM_PERMISSION_NAME argument and is inserted into both the message and the fourth step's HTML
 * text.
 */
package abs.pa.activity.dialogs;

import abs.pa.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class PermissionDialog extends DialogFragment {

    public static final String PARAM_PERMISSION_NAME = "PARAM_PERMISSION_NAME";

    private String permissionName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.dialog_permission, null);

        // Without arguments permissionName stays null and is formatted into both texts as it is.
        Bundle args = getArguments();
        if (args != null) {
            permissionName = args.getString(PARAM_PERMISSION_NAME);
        }

        initComponents(contentView);

        // The builder makes the dialog non-cancelable, so back cannot close it, while OK dismisses
        // it.
        final Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setView(contentView)
                .setTitle(getString(R.string.titleInfo))
                .setMessage(getString(R.string.msgPasaPermission, permissionName))
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> dismiss())
                .setCancelable(false)
                .create();

        dialog.show();
        return dialog;
    }

    private void initComponents(View view) {

        TextView txtPoint4 = view.findViewById(R.id.txtPoint4);
        // The string is parsed as HTML so its markup is rendered, with the permission name as its
        // format argument.
        txtPoint4.setText(HtmlCompat.fromHtml(getString(R.string.msgPermissionStep4, permissionName), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
