/*
 * Reads the departments that have a workstation from the database each time the dialog is created,
 * and shows them as a vertical list in an alert that has only a cancel button.
 * PackingDepartmentListAdapter receives this fragment along with the list.
 */
package abs.pa.activity.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import abs.pa.R;
import abs.pa.activity.adapters.PackingDepartmentListAdapter;
import abs.pa.db.DatabaseHelper;

/**
 * Lets the user choose the current department among those with a workstation code.
 */
public class SelectDepartmentDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated with a null parent because AlertDialog.setView attaches the view itself.
		View contentView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_select_department, null);
		RecyclerView listDepartments = contentView.findViewById(R.id.listDepartments);
		listDepartments.setLayoutManager(new LinearLayoutManager(requireActivity()));
		listDepartments.setAdapter(new PackingDepartmentListAdapter(this,
				DatabaseHelper.getInstance().getPlantDepartmentDbManager().getPlantDepartmentListWithWS()));
		// The cancel button has no listener, so tapping it only closes the alert.
		return new AlertDialog.Builder(requireActivity(), R.style.AppDialogTheme)
				.setTitle(R.string.titleSelectDepartment)
				.setView(contentView)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
