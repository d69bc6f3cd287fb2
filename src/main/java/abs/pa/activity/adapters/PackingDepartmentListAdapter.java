/*
 * Shows plant departments as radio buttons inside a dialog and saves the one the user picks. Each
 * bind checks the row whose id matches the stored current department id. Each bind also enables
 * only rows whose workstation is usable. Picking a row writes its id to device preferences and
 * refreshes the host activity when it is a NavigationActivity. It then dismisses the dialog, so
 * each opening of the dialog handles one choice.
 */
package abs.pa.activity.adapters;

import abs.pa.R;
import abs.pa.activity.NavigationActivity;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.webservices.ErrorCodes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PackingDepartmentListAdapter extends RecyclerView.Adapter<PackingDepartmentListAdapter.PackingDepartmentViewHolder> {
    private List<PlantDepartmentDTO> packingDepartmentList;
    private DialogFragment dialogFragment;
    /**
     * Radio button of the selected row, shared across binds: set when the matching row is first
     * bound and replaced on each user change.
     */
    private RadioButton lastChecked = null;

    public PackingDepartmentListAdapter(DialogFragment dialogFragment, List<PlantDepartmentDTO> packingDepartmentList){
        this.packingDepartmentList = packingDepartmentList;
        this.dialogFragment = dialogFragment;
    }

    @NonNull
    @Override
    public PackingDepartmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_packing_departments_rb, viewGroup, false);
        return new PackingDepartmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return packingDepartmentList != null ? packingDepartmentList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PackingDepartmentViewHolder packingDepartmentViewHolder, int position) {
        // Throws IndexOutOfBoundsException if the list shrank without a notify, because
        // getItemCount reads the same list.
        PlantDepartmentDTO plantDepartmentDTO = packingDepartmentList.get(position);
        packingDepartmentViewHolder.rbPackingDepartment.setText(plantDepartmentDTO.getDescription());
        // A recycled holder keeps the listener and checked state of its previous row: the listener
        // goes first, so setChecked below does not fire it.
        packingDepartmentViewHolder.rbPackingDepartment.setOnCheckedChangeListener(null);
        packingDepartmentViewHolder.rbPackingDepartment.setChecked(false);
        if(plantDepartmentDTO.getId() == Long.valueOf(PackingAssistantApp.getCurrentSelectedDepartmentId())){
            packingDepartmentViewHolder.rbPackingDepartment.setChecked(true);
            if(lastChecked == null){
                lastChecked = packingDepartmentViewHolder.rbPackingDepartment;
            }
        }

        // A null code and an empty code both count as no workstation, so either one leaves the row
        // disabled.
        boolean isWorkstationRegistered = plantDepartmentDTO.getWorkstationCode() != null && !"".equals(plantDepartmentDTO.getWorkstationCode());
        boolean hasWorkstationError = plantDepartmentDTO.getErrorCode() != null && ErrorCodes.CODE_INVALID_WS.equals(plantDepartmentDTO.getErrorCode());

        // Only departments with a registered workstation and no workstation error can be selected
        packingDepartmentViewHolder.rbPackingDepartment.setEnabled(isWorkstationRegistered && !hasWorkstationError);

        // Attached only after the checked state is set, so it fires on user changes alone; the new
        // state b is not examined, and the dialog closes right after the first change.
        packingDepartmentViewHolder.rbPackingDepartment.setOnCheckedChangeListener((compoundButton, b) -> {
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID, String.valueOf(plantDepartmentDTO.getId()));
            lastChecked = packingDepartmentViewHolder.rbPackingDepartment;
            // getActivity returns null once the fragment is detached, and instanceof is then
            // false, so no refresh happens.
            if(dialogFragment.getActivity() instanceof NavigationActivity){
                ((NavigationActivity) dialogFragment.getActivity()).refreshData();
            }
            dialogFragment.dismiss();
        });
    }

    static class PackingDepartmentViewHolder extends RecyclerView.ViewHolder{
        private RadioButton rbPackingDepartment;

        PackingDepartmentViewHolder(View itemView){
            super(itemView);
            rbPackingDepartment = itemView.findViewById(R.id.rbPackingDepartment);
        }
    }
}
