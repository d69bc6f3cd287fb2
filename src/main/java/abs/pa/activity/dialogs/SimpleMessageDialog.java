/*
 * Builds an alert showing the title and message that newInstance stored in the arguments Bundle,
 * with one OK button that dismisses the fragment. Because the text lives in the arguments,
 * onCreateDialog rebuilds it from them each time it runs.
 */
package abs.pa.activity.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import abs.pa.R;

/**
 * Shows a message with an OK button.
 */
public class SimpleMessageDialog extends DialogFragment {

    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    private static final String PARAM_TITLE = "PARAM_TITLE";

    public static SimpleMessageDialog newInstance(String message, String title) {
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        Bundle args = new Bundle();
        args.putString(PARAM_MESSAGE, message);
        args.putString(PARAM_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike QuestionYesNoDialog, this dialog keeps the default cancelable setting, so back
        // also closes it.
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AppDialogTheme)
                .setTitle(requireArguments().getString(PARAM_TITLE))
                .setMessage(requireArguments().getString(PARAM_MESSAGE))
                .setPositiveButton(R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
