/*
 * Shows the current user's settings in a tab and writes the edited values back. onCreateView
 * checks the unique-bundles module once, finds the widgets, then refreshData loads the first
 * stored system user and the department for the selected id and sets the switches and mode radio
 * buttons. saveUserSettingsPreferences copies the widget states into the user record, persists it,
 * records whether the packing mode changed, and stores the container-tracking choice on the
 * department. The widgets must be found before refreshData, and refreshData must run before any
 * save.
 */
package abs.pa.activity.fragments;

import abs.pa.R;
import abs.pa.dao.ConfigurationName;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

public class UserSettingsFragmentActivity extends Fragment {


    private View rootView = null;
    private Switch switchContainerTracking;
    private Switch switchLeftHandOperation;
    private Switch switchShowPiecesNotBundles;
    private Switch switchPrintParkedSheet;
    private RadioButton rbPackingNote;
    private RadioButton rbPaperless;
    private PlantDepartmentDTO currentPlantDepartmentDTO;
    private int initialMode;
    private boolean modeChanged;
    private PASystemUserDTO paSystemUserDTO;
    // UNIQUE BUNDLES MODULE
    private Switch switchScanBundles;
    private boolean hasUniqueBundlesModule;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user_settings_tab, container, false);
        // Read before initializeUserSettingsTab because that method, refreshData and the save all
        // branch on it; when false, switchScanBundles stays null.
        hasUniqueBundlesModule = PackingAssistantApp.hasModule(ConfigurationName.UNIQUEBUNDLES);
        initializeUserSettingsTab();
        refreshData();

        return rootView;
    }

    private void initializeUserSettingsTab()
    {

        switchContainerTracking = rootView.findViewById(R.id.switchContainerTracking);
        switchLeftHandOperation = rootView.findViewById(R.id.switchLeftHandOperation);
        switchShowPiecesNotBundles = rootView.findViewById(R.id.switchShowPiecesNotBundles);
        switchPrintParkedSheet = rootView.findViewById(R.id.switchPrintParkedSheet);
        // UNIQUE BUNDLES MODULE
        if (hasUniqueBundlesModule) {
            // The scan-bundles row is made visible only when the module is present.
            rootView.findViewById(R.id.scanBundles).setVisibility(View.VISIBLE);
            switchScanBundles = rootView.findViewById(R.id.switchScanBundles);
        }
        rbPackingNote = rootView.findViewById(R.id.rbPackingNote);
        rbPaperless = rootView.findViewById(R.id.rbPaperless);
    }

    /**
     * Copies only the user-level switches and packing mode into the loaded record; container
     * tracking and scan bundles are saved by the caller. Needs refreshData to have set
     * paSystemUserDTO.
     */
    public void getUpdatedUserSettings()
    {

        paSystemUserDTO.setLeftHandedOperation(switchLeftHandOperation.isChecked());
        paSystemUserDTO.setPiecesNotBundles(switchShowPiecesNotBundles.isChecked());
        paSystemUserDTO.setPrintParkedSheet(switchPrintParkedSheet.isChecked());
        // Paperless checked gives PAPERLESS_MODE; any other state gives PACKING_MODE.
        paSystemUserDTO.setPackingMode(rbPaperless.isChecked() ? PASystemUserDTO.PAPERLESS_MODE : PASystemUserDTO.PACKING_MODE);

    }

    private void refreshData()
    {

        // Takes the first user row only; an empty table makes get(0) throw
        // IndexOutOfBoundsException.
        paSystemUserDTO = DatabaseHelper.getInstance().getPASystemUserDbManager().queryForAll().get(0);
        // A non-numeric selected id makes parseLong throw NumberFormatException; a missing
        // department leaves currentPlantDepartmentDTO null, which the next lines handle.
        currentPlantDepartmentDTO = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId()));
        switchContainerTracking.setEnabled(currentPlantDepartmentDTO != null && currentPlantDepartmentDTO.isServerContainerTracking());
        // Checked only when enabled and the user chose tracking: server on and user off gives
        // enabled but unchecked, while server off gives disabled and unchecked whatever the user
        // chose.
        switchContainerTracking.setChecked(switchContainerTracking.isEnabled() && (currentPlantDepartmentDTO != null && currentPlantDepartmentDTO.isUserContainerTracking()));
        switchLeftHandOperation.setChecked(paSystemUserDTO.isLeftHandedOperation());
        switchShowPiecesNotBundles.setChecked(paSystemUserDTO.isPiecesNotBundles());
        switchPrintParkedSheet.setChecked(paSystemUserDTO.isPrintParkedSheet());
        // UNIQUE BUNDLES MODULE
        if (hasUniqueBundlesModule) {
            switchScanBundles.setChecked(PackingAssistantApp.isScanBundlesActive());
        }
        // Baseline that saveUserSettingsPreferences compares against; it is not reset after a
        // save, so later saves still compare with the mode loaded here.
        initialMode = paSystemUserDTO.getPackingMode();
        // Any mode other than PACKING_MODE selects the paperless button.
        if (paSystemUserDTO.getPackingMode() == PASystemUserDTO.PACKING_MODE) rbPackingNote.setChecked(true);
        else rbPaperless.setChecked(true);


    }

    public void updateContainerTracking()
    {

        // A switch that the server disabled shows unchecked but keeps the user's stored choice.
        if(currentPlantDepartmentDTO == null || !switchContainerTracking.isEnabled()) return;
        currentPlantDepartmentDTO.setUserContainerTracking(switchContainerTracking.isChecked());
        // Persists the department with the user's choice, while the server flag stays unchanged.
        DatabaseHelper.getInstance().getPlantDepartmentDbManager().createOrUpdate(currentPlantDepartmentDTO);

    }

    public void saveUserSettingsPreferences()
    {

        // Must come before createOrUpdate so the stored record carries the widget states.
        getUpdatedUserSettings();
        // UNIQUE BUNDLES MODULE
        if (hasUniqueBundlesModule) PackingAssistantApp.setScanBundlesActive(switchScanBundles.isChecked());
        DatabaseHelper.getInstance().getPASystemUserDbManager().createOrUpdate(paSystemUserDTO);
        // For example, loaded as PACKING_MODE and saved with paperless checked gives modeChanged
        // true.
        setModeChanged(paSystemUserDTO.getPackingMode() != initialMode);
        // Runs last and writes to the department table, separately from the user record saved
        // above.
        updateContainerTracking();
    }

    /**
     * Stays false until saveUserSettingsPreferences has run.
     */
    public boolean isModeChanged() {
        return modeChanged;
    }

    public void setModeChanged(boolean modeChanged) {
        this.modeChanged = modeChanged;
    }

    public PASystemUserDTO getPaSystemUserDTO() {
        return paSystemUserDTO;
    }

    /**
     * Replaces the record that later reads and saves write into; initialMode keeps its loaded
     * value.
     */
    public void setPaSystemUserDTO(PASystemUserDTO paSystemUserDTO) {
        this.paSystemUserDTO = paSystemUserDTO;
    }
}
