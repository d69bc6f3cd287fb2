/*
 * Activity where the user scans or types a packing-note number or container ID. On Done or a key
 * event it stores the text, tests the server connection over REST or SOAP, and on an "OK" reply
 * passes the scan to RetrievePackingNoteCommon.scanPackingNote. That handler stores the response
 * here through setPackingNoteScanResponseDTO and then calls nextAction, either directly or through
 * actionYes after the parked-note question. The plant department is reloaded from preferences on
 * every resume, and the task manager is created lazily. Leaving the screen takes two back presses
 * within 2.5 seconds.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PAPackingNScanResponseDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.CustomToast;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.TestConnectionWebService;
import abs.pa.webservices.UpdatePackingNoteParkedByWebService;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

/**
 * Screen to scan packing note number or container. It will detect automatically if it is a packing note number or a container.
 */

public class ScanPackingNoteActivity extends NavigationActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener {
    private static final String TAG = ScanPackingNoteActivity.class.getName();
    private AppCompatTextView txtPleaseScan;
    private EditText editTextPackingNote;
    /**
     * Reloaded from the database on each resume; onPrepareOptionsMenu and the scan flow read it.
     */
    private PlantDepartmentDTO currentPlantDepartment;
    /**
     * Set by RetrievePackingNoteCommon after a successful scan; it must be set before nextAction
     * runs.
     */
    private PAPackingNScanResponseDTO packingNoteScanResponseDTO;
    /**
     * True only during the 2.5-second window after a first back press.
     */
    private boolean doubleBackToExitPressedOnce;
    private AsyncTaskManager taskManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponents();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_packing_note_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu title shows the current department; refreshData calls invalidateOptionsMenu
        // after reloading it, so the title follows a department change.
        menu.findItem(R.id.txtCurrentPlantDepartment).setTitle(currentPlantDepartment.getDescription());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created here rather than in onCreate; it is kept across resumes, and testSoapConnection
        // relies on it existing.
        if (taskManager == null)
            taskManager = new AsyncTaskManager();
        refreshData();
        refreshHeader();
    }

    @SuppressLint("InflateParams")
    private void initComponents() {
        FrameLayout flContentLayout = findViewById(R.id.flContent);
        // The screen's layout is inflated into the flContent frame of NavigationActivity; it is
        // not set as the content view.
        flContentLayout.addView(getLayoutInflater().inflate(R.layout.activity_scan_packing_note, null, false));
        txtPleaseScan = findViewById(R.id.txtPleaseScan);
        editTextPackingNote = findViewById(R.id.etPackingNote);
        // Typed letters are upper-cased as entered, e.g. "ab12" becomes "AB12".
        editTextPackingNote.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    private void initListeners() {
        editTextPackingNote.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {

            // Accepts the IME Done action or any non-null KeyEvent, such as Enter from a hardware
            // keyboard. Empty input is ignored, and returning false leaves the default editor
            // handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                String scannedNumber = editTextPackingNote.getText() != null ? editTextPackingNote.getText().toString() : "";
                if (!scannedNumber.isEmpty()) {
                    // Stored app-wide because nextAction and actionsDoneIfPackingNote read the
                    // scanned text back through getScannedNumber.
                    PackingAssistantApp.setScannedNumber(scannedNumber);
                    testConnection(scannedNumber, currentPlantDepartment);
                }
            }
            return false;
        });
    }

    @Override
    public void refreshData() {
        // The selected department id in preferences must be numeric, and the department must exist
        // locally, or the following calls fail.
        currentPlantDepartment = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(
                Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId()));
        txtPleaseScan.setText(currentPlantDepartment.isUserContainerTracking() ? getString(R.string.txtPleaseScanCt) : getString(
                R.string.txtPleaseScanPN));
        // The previous scan is selected in full, so the next scan or keystroke replaces it instead
        // of appending to it.
        if (editTextPackingNote.getText() != null && !"".equals(editTextPackingNote.getText().toString())) {
            editTextPackingNote.setSelection(0, editTextPackingNote.getText().length());
        }
        invalidateOptionsMenu();
    }


    private void testConnection(String scannedNumber, PlantDepartmentDTO currentPlantDepartment) {
        if (Utils.isRestWebservice()) {
            testRestConnection(scannedNumber, currentPlantDepartment);
        } else {
            testSoapConnection(scannedNumber, currentPlantDepartment);
        }
    }

    private void testRestConnection(String scannedNumber, PlantDepartmentDTO currentPlantDepartment) {
        Call<String> call = RetrofitClient2
                .getApiRestService()
                .testConnection(PackingAssistantApp.getWSPath());
        call.enqueue(new AbsRetrofitCallback<String>(this, getString(R.string.msgCheckDataConectivity)) {
            @Override
            public void onSuccessResponse(String responseString) {
                onSuccessTestConnection(responseString, scannedNumber, currentPlantDepartment);
            }
        });
    }

    private void testSoapConnection(String scannedNumber, PlantDepartmentDTO currentPlantDepartment) {
        TestConnectionWebService testConnectionWebService = new TestConnectionWebService(this);
        try {
            SoapObject soapObject = testConnectionWebService.createRequest();
            taskManager.executeTask(testConnectionWebService, soapObject, getResources().getString(R.string.msgCheckDataConectivity), new OnAsyncTaskCompleteListener<String>() {
                @Override
                public void onTaskCompleteSuccess(String testConnectionResponse) {
                    onSuccessTestConnection(testConnectionResponse, scannedNumber, currentPlantDepartment);
                }

                @Override
                public void onTaskFailed(Exception e) {
                    ErrorCodes.showConnectionErrorsOnTaskFail(e);
                }
            });
        } catch (Exception e) {
            PackingAssistantLog.e(TAG, "", e);
        }
    }

    private void onSuccessTestConnection(String testConnectionResponse, String scannedNumber, PlantDepartmentDTO currentPlantDepartment) {
        PackingAssistantLog.d(TAG, testConnectionResponse);
        // Only the exact reply "OK" continues to the scan; any other text shows a
        // connection-not-OK toast.
        if (testConnectionResponse.equals("OK")) {
            RetrievePackingNoteCommon.scanPackingNote(scannedNumber, currentPlantDepartment, taskManager, this);
        } else {
            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
        }
    }


    private void updatePackingNoteParkedByEmployee() {
        UpdatePackingNoteParkedByWebService updatePackingNoteParkedByWebService = new UpdatePackingNoteParkedByWebService(this);
        try {
            // This update always goes through SOAP and uses the current note number from
            // preferences; a CODE_OK reply opens the packing screen.
            SoapObject soapObject = updatePackingNoteParkedByWebService.createRequest(0L, PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO), null, false);
            if (taskManager == null)
                taskManager = new AsyncTaskManager();
            taskManager.executeTask(updatePackingNoteParkedByWebService, soapObject, getResources().getString(
                    R.string.lblUpdatePackingNoteParkedByEmployee), new OnAsyncTaskCompleteListener<PackingNote>() {
                @Override
                public void onTaskCompleteSuccess(PackingNote packingNote) {
                    PackingAssistantLog.d(TAG, packingNote.getErrorCode());
                    if (!packingNote.getErrorCode().equals(ErrorCodes.CODE_OK))
                        ErrorCodes.checkAndShowGenericErrors(packingNote.getErrorCode());
                    else
                        goToPackingActivity();
                }

                @Override
                public void onTaskFailed(Exception e) {
                    PackingAssistantLog.e(TAG, "", e);
                    ErrorCodes.showConnectionErrorsOnTaskFail(e);
                }
            });
        } catch (Exception e) {
            PackingAssistantLog.e(TAG, "", e);
        }
    }


    @Override
    public void actionYes() {
        nextAction();
    }



    /**
     * For a packing note the scanned text becomes the current note, then either the container
     * tracking dialog opens or the packing screen starts. For a container the scanned text becomes
     * the current container; if the note is parked by an employee, the parked-by update runs
     * first, and only its successful reply opens packing.
     */
    public void nextAction() {
        if (packingNoteScanResponseDTO.isPackingNote()) {
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, PackingAssistantApp.getScannedNumber());

            if (currentPlantDepartment.isUserContainerTracking()) {
                Utils.showContainerTrackingDialog(packingNoteScanResponseDTO.getDnContainerScan(), packingNoteScanResponseDTO.getTransportArticle(), this);
            } else {
                goToPackingActivity();
            }
        } else {
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTCONTAINER, PackingAssistantApp.getScannedNumber());
            if (packingNoteScanResponseDTO.getEmployeeName() != null && !"".equals(packingNoteScanResponseDTO.getEmployeeName())) {
                updatePackingNoteParkedByEmployee();
            } else {
                goToPackingActivity();
            }
        }
    }

    /**
     * Answering No keeps the user on the scan screen with nothing changed.
     */
    @Override
    public void actionNo() {
        // do Nothing
    }

    /**
     * Unlike RetrievePackingNoteCommon.goToPackingActivity, this screen is not finished, so back
     * returns to it.
     */
    private void goToPackingActivity() {
        Intent intentPacking = new Intent(getApplicationContext(), PackingActivity.class);
        startActivity(intentPacking);
    }

    @Override
    public void onBackPressed() {
        // The first press sets the flag and shows a hint, and a handler clears it after 2500 ms;
        // only a second press inside that window performs the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            CustomToast.showShort(this, R.string.msgPressBack);
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2500);
        }
    }


    /**
     * Called by RetrievePackingNoteCommon when a scan succeeds, before any call that leads to
     * nextAction.
     */
    public void setPackingNoteScanResponseDTO(PAPackingNScanResponseDTO packingNoteScanResponseDTO) {
        this.packingNoteScanResponseDTO = packingNoteScanResponseDTO;
    }
}
