/*
 * Builds a non-cancelable yes/no alert whose title and message come from the arguments Bundle set
 * in newInstance, and whose buttons call the hosting activity back through
 * QuestionYesNoDialogListener. The button labels fall back to the yes and no string resources
 * unless the setters ran before the dialog was built.
 */
package abs.pa.activity.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import abs.pa.R;

/**
 * Asks a yes/no question; the answer goes to the hosting activity, which implements
 * QuestionYesNoDialogListener.
 */
public class QuestionYesNoDialog extends DialogFragment {

    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    private static final String PARAM_TITLE = "PARAM_TITLE";

    /**
     * Optional labels kept only in fields, not in the arguments Bundle with the title and message,
     * so they must be set before onCreateDialog runs; null selects the default string resource.
     */
    private String btnYesMessage;
    private String btnNoMessage;

    public interface QuestionYesNoDialogListener {
        void actionYes();

        void actionNo();
    }

    public static QuestionYesNoDialog newInstance(String message, String title) {
        QuestionYesNoDialog dialog = new QuestionYesNoDialog();
        Bundle args = new Bundle();
        args.putString(PARAM_MESSAGE, message);
        args.putString(PARAM_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setBtnYesMessage(String btnYesMessage) {
        this.btnYesMessage = btnYesMessage;
    }

    public void setBtnNoMessage(String btnNoMessage) {
        this.btnNoMessage = btnNoMessage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the activity does not implement the listener, and
        // it does so when the dialog is built, not on the click.
        QuestionYesNoDialogListener listener = (QuestionYesNoDialogListener) getActivity();
        // Not cancelable, so back or a tap outside cannot close the dialog without one of the two
        // callbacks running.
        setCancelable(false);
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AppDialogTheme)
                .setTitle(requireArguments().getString(PARAM_TITLE))
                .setMessage(requireArguments().getString(PARAM_MESSAGE))
                .setPositiveButton(btnYesMessage != null ? btnYesMessage : getString(R.string.yes), (dialog, which) -> listener.actionYes())
                .setNegativeButton(btnNoMessage != null ? btnNoMessage : getString(R.string.no), (dialog, which) -> listener.actionNo())
                .create();
    }
}
