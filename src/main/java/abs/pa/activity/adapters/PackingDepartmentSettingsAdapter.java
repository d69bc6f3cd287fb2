/*
 * Lists departments, each with an editable workstation code, and writes each edit straight back
 * into that department's DTO in the adapter's list. Each holder owns one TextWatcher that is
 * pointed at the holder's current row on every bind. This lets edits in a recycled row land in the
 * right DTO, and getPackingDepartmentList then returns the edited data. Codes are forced to upper
 * case. Rows whose DTO carries the invalid-workstation error code show the code in red.
 */
package abs.pa.activity.adapters;

import abs.pa.R;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.webservices.ErrorCodes;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PackingDepartmentSettingsAdapter extends RecyclerView.Adapter<PackingDepartmentSettingsAdapter.PackingDepartmentSettingsViewHolder> {
    private List<PlantDepartmentDTO> packingDepartmentList;

    public PackingDepartmentSettingsAdapter(List<PlantDepartmentDTO> packingDepartmentList){
        this.packingDepartmentList = packingDepartmentList;
    }

    @NonNull
    @Override
    public PackingDepartmentSettingsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_packing_departments_settings, viewGroup, false);
        // One watcher per holder, made with the holder, so a single instance follows that holder
        // through every row it is bound to.
        return new PackingDepartmentSettingsViewHolder(view, new WorkstationCodeEditTextListener());
    }

    @Override
    public int getItemCount() {
        return packingDepartmentList != null ? packingDepartmentList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PackingDepartmentSettingsViewHolder packingDepartmentViewHolder, int position) {
        packingDepartmentViewHolder.itemView.setLongClickable(true);
        // Uses the bound position: the holder's adapter position is NO_POSITION (-1) while a
        // layout change is pending.
        PlantDepartmentDTO plantDepartmentDTO = packingDepartmentList.get(position);
        // Must run before the setText below: setText fires the watcher, and with the old position
        // it would copy this row's code into the previously bound row's DTO.
        packingDepartmentViewHolder.workstationCodeEditTextListener.updatePosition(position);
        packingDepartmentViewHolder.txtPackingDepartment.setText(plantDepartmentDTO.getDescription());
        packingDepartmentViewHolder.etWorkstationCode.setText(plantDepartmentDTO.getWorkstationCode());

        // Red text marks a workstation code with error ERR_WS_001; other rows get the field's own
        // color back, so a recycled row does not stay red.
        if(plantDepartmentDTO.getErrorCode() != null && ErrorCodes.CODE_INVALID_WS.equals(plantDepartmentDTO.getErrorCode())){
            packingDepartmentViewHolder.etWorkstationCode.setTextColor(Color.RED);
        } else {
            packingDepartmentViewHolder.etWorkstationCode.setTextColor(packingDepartmentViewHolder.defaultTextColors);
        }
    }

    /**
     * Does not notify the adapter; the caller has to refresh the view, while the watcher already
     * reads whichever list is current.
     */
    public void setPackingDepartmentList(List<PlantDepartmentDTO> packingDepartmentList) {
        this.packingDepartmentList = packingDepartmentList;
    }

    public List<PlantDepartmentDTO> getPackingDepartmentList() {
        return packingDepartmentList;
    }

    public static class PackingDepartmentSettingsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPackingDepartment;
        private EditText etWorkstationCode;
        private WorkstationCodeEditTextListener workstationCodeEditTextListener;
        private ColorStateList defaultTextColors;

        public PackingDepartmentSettingsViewHolder(View itemView, WorkstationCodeEditTextListener workCodeTextListener){
            super(itemView);
            txtPackingDepartment = itemView.findViewById(R.id.txtPackingDepartment);
            etWorkstationCode = itemView.findViewById(R.id.etWorkstationCode);
            // Read before any red is applied, so the else branch in onBindViewHolder can restore
            // the field's original colors.
            defaultTextColors = etWorkstationCode.getTextColors();
            // Filters also run on setText, so codes set at bind are upper-cased too, and the
            // watcher stores the upper-cased text.
            etWorkstationCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

            this.workstationCodeEditTextListener = workCodeTextListener;
            etWorkstationCode.addTextChangedListener(workCodeTextListener);
        }

    }

    /**
     * Non-static so it reads the adapter's current packingDepartmentList on each change rather
     * than a list captured at creation.
     */
    private class WorkstationCodeEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Stores the whole current text on each keystroke; a cleared field stores an empty
            // string.
            packingDepartmentList.get(position).setWorkstationCode(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
    }
}
