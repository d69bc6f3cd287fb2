/*
 * Routes two operations to either a REST (Retrofit) or a SOAP (AsyncTaskManager) backend, chosen
 * by Utils.isRestWebservice(): automatically fetching the next packing note for the selected
 * route, and scanning a packing-note number or container ID. The REST callbacks store the response
 * locally and then call the shared handlers onSuccessLoadingNextPackingNote and
 * onScanPackingNoteSuccess. The first of these can chain into scanPackingNote, so one automatic
 * retrieval may end in a scan. State passes through PackingAssistantApp device preferences
 * (current note, current container, refused notes), not through fields. The calling activity's
 * concrete type, tested with instanceof, picks which follow-up screen, setter or navigation is
 * used.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.asynctasks.LoadingNextPackingNoteAsyncTask;
import abs.pa.activity.asynctasks.ScanPackingNoteAsyncTask;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.activity.dialogs.SimpleMessageDialog;
import abs.pa.dao.ConfigurationName;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PAPackingNScanResponseDTO;
import abs.pa.dao.PARouteControlDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.dao.rest.request.PANextPackingNoteRequestDTO;
import abs.pa.dao.rest.request.PAPackingNScanRequestDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservices.AutomaticallyRetrieveNextPackingNote;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.ScanPackingNoteWebService;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

/**
 * Contains the logic to retrieve the next packing note or to scan a packing note
 */
public class RetrievePackingNoteCommon {
    /**
     * Log tag used by every PackingAssistantLog call in this class.
     */
    private static final String TAG = RetrievePackingNoteCommon.class.getName();

    /**
     * The class is only a holder of static methods, so instances cannot be created.
     */
    private RetrievePackingNoteCommon() {
    }

    static void selectNextPackingNote(PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager, AppCompatActivity activity) {
        if (Utils.isRestWebservice()) {
            selectRestNextPackingNote(currentPlantDepartment, activity);
        } else {
            selectSoapNextPackingNote(currentPlantDepartment, taskManager, activity);
        }
    }


    /**
     * Builds the request from device preferences. Empty route or department ids leave those fields
     * unset, but SYSTEMUSERID is parsed without a check, so it must hold a numeric id or
     * Long.parseLong throws before any call is made.
     */
    static void selectRestNextPackingNote(PlantDepartmentDTO currentPlantDepartment, AppCompatActivity activity) {
        PANextPackingNoteRequestDTO paNextPackingNoteRequestDTO = new PANextPackingNoteRequestDTO();
        PARouteControlDTO paRouteControlDTO = new PARouteControlDTO();
        String selectedRouteID = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDROUTEID);
        if (!Utils.isEmptyString(selectedRouteID)) {
            paRouteControlDTO.setRouteControlId(Long.parseLong(selectedRouteID));
        }
        // Sends the note numbers recorded by the No button of askPackingNoteDifUser along with the
        // route, so the server request carries the user's earlier refusals.
        paRouteControlDTO.setPackingNoteNumbersRejected(PackingAssistantApp.getRefusedPackingNoteNumbers());
        String plantDepartmentId = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID);
        if (!Utils.isEmptyString(plantDepartmentId))
            paRouteControlDTO.setPlantDepartmentId(Long.parseLong(plantDepartmentId));
        paNextPackingNoteRequestDTO.setSelectedRouteControl(paRouteControlDTO);

        paNextPackingNoteRequestDTO.setSystemUserDTO(DatabaseHelper.getInstance().getPASystemUserDbManager().queryForId(Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID))));
        paNextPackingNoteRequestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());

        Call<PackingNote> call = RetrofitClient2
                .getApiRestService()
                .getNextPackingNoteAutomatically(PackingAssistantApp.getWSPath(), paNextPackingNoteRequestDTO);

        // The success handler saves the note before handling it and passes a null taskManager.
        // That is enough here because the chained scanPackingNote also takes the REST branch, and
        // scanRestPackingNote never uses a task manager.
        call.enqueue(new AbsRetrofitCallback<PackingNote>(activity, activity.getString(R.string.lblLoading)) {
            @Override
            public void onSuccessResponse(PackingNote packingNote) {
                PackingNote.saveRestPackingNote(packingNote);
                onSuccessLoadingNextPackingNote(packingNote, activity, currentPlantDepartment, null);

            }
        });
    }


    /**
     * The SOAP request is built by the service object and run on the task manager;
     * LoadingNextPackingNoteAsyncTask receives the result together with the department, manager
     * and activity it needs to continue.
     */
    static void selectSoapNextPackingNote(PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager, AppCompatActivity activity) {
        AutomaticallyRetrieveNextPackingNote automaticallyRetrieveNextPackingNote = new AutomaticallyRetrieveNextPackingNote(activity);
        SoapObject request = automaticallyRetrieveNextPackingNote.createRequest();
        taskManager.executeTask(automaticallyRetrieveNextPackingNote, request, activity.getResources().getString(R.string.lblLoading),
                new LoadingNextPackingNoteAsyncTask(currentPlantDepartment, taskManager, activity));
    }

    public static void scanPackingNote(String scannedNumber, PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager, AppCompatActivity activity) {
        if (Utils.isRestWebservice()) {
            scanRestPackingNote(scannedNumber, currentPlantDepartment, activity);
        } else {
            scanSoapPackingNote(scannedNumber, currentPlantDepartment, taskManager, activity);
        }
    }

    /**
     * The container-tracking flag of the department is sent as "allow scan containers", so the
     * same scanned string may be resolved by the server as a packing note or as a container.
     */
    private static void scanRestPackingNote(String scannedNumber, PlantDepartmentDTO currentPlantDepartment, AppCompatActivity activity) {

        PAPackingNScanRequestDTO paPackingNScanRequestDTO = new PAPackingNScanRequestDTO();
        paPackingNScanRequestDTO.setPnNumberOrContainerID(scannedNumber);
        paPackingNScanRequestDTO.setPlantDepartmentID(currentPlantDepartment.getId());
        paPackingNScanRequestDTO.setAllowScanContainers(currentPlantDepartment.isUserContainerTracking());
        paPackingNScanRequestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());

        Call<PAPackingNScanResponseDTO> call = RetrofitClient2
                .getApiRestService()
                .scanPackingNote(PackingAssistantApp.getWSPath(), paPackingNScanRequestDTO);


        call.enqueue(new AbsRetrofitCallback<PAPackingNScanResponseDTO>(activity, activity.getString(R.string.lblLoading)) {
            @Override
            public void onSuccessResponse(PAPackingNScanResponseDTO scanResponseDTO) {
                // The two debug timestamps bracket the local save and the UI handling, for
                // measuring how long they take together.
                PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
                PAPackingNScanResponseDTO.savePAPackingNScanResponseDTO(scanResponseDTO);
                onScanPackingNoteSuccess(activity, currentPlantDepartment, scanResponseDTO);
                PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
            }
        });
    }

    /**
     * Perform ws call to scan the packing note number
     *
     * @param scannedNumber
     * @param currentPlantDepartment
     * @param taskManager
     * @param activity
     */
    public static void scanSoapPackingNote(String scannedNumber, PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager, AppCompatActivity activity) {
        // Any exception thrown while building or starting the SOAP request is only logged; the
        // user gets no dialog and the screen stays as it was.
        ScanPackingNoteWebService scanPackingNoteWebService = new ScanPackingNoteWebService(activity);
        try {
            taskManager.executeTask(scanPackingNoteWebService, scanPackingNoteWebService.createRequest(scannedNumber, currentPlantDepartment.getId(), currentPlantDepartment.isUserContainerTracking()), activity.getResources().getString(R.string.lblLoading), new ScanPackingNoteAsyncTask(currentPlantDepartment, activity));
        } catch (Exception e) {
            PackingAssistantLog.e(TAG, "", e);
        }
    }

    /**
     * Logs the error code and, for CODE_OK, picks one case. A note number of 0 or less means
     * nothing is left on the route: a toast, plus a back press when called from PackingActivity. A
     * note with no packing employee, or with the current one, is scanned at once; any other
     * employee triggers a confirmation dialog. A null packing employee fails both equality tests,
     * so it also leads to the dialog.
     */
    public static void onSuccessLoadingNextPackingNote(PackingNote packingNote, AppCompatActivity activity, PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager) {
        PackingAssistantLog.d(TAG, packingNote.getErrorCode());
        if (packingNote.getErrorCode().equals(ErrorCodes.CODE_OK)) {
            if (packingNote.getNoteNumber() <= 0) {
                Toast.makeText(activity, activity.getResources().getString(R.string.msgNoPackingNotesForThisRoute), Toast.LENGTH_LONG).show();
                if (activity instanceof PackingActivity) {
                    activity.onBackPressed();
                }
            } else if ("".equals(packingNote.getPackingEmployee()) || PackingAssistantApp.getEmployeeName().equals(packingNote.getPackingEmployee())) {
                // The number is stored as the current note and read back as a string, e.g. note
                // 1234 becomes "1234", which is then scanned like a typed number.
                PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, String.valueOf(packingNote.getNoteNumber()));
                scanPackingNote(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO), currentPlantDepartment, taskManager, activity);
            } else {
                // The dialog names the employee already packing the note, and its title shows the
                // note number.
                String message = activity.getString(R.string.msgDoYouWantToPack, packingNote.getPackingEmployee());
                String title = activity.getString(R.string.titleNoteNumber, packingNote.getNoteNumber());
                askPackingNoteDifUser(message, title, packingNote, currentPlantDepartment, taskManager, activity);
            }
            // This runs after whichever branch above was taken, so the last-note-for-stop toast
            // can appear even next to the "no packing notes" toast or behind the dialog.
            if (PackingAssistantApp.hasModule(ConfigurationName.LOADOPTIMIZER)) {
                if (packingNote.isLastPNforStop())
                    Toast.makeText(activity, activity.getResources().getString(R.string.msgLastPackingNoteForCustomer), Toast.LENGTH_LONG).show();
            }
        } else {
            ErrorCodes.checkAndShowGenericErrors(packingNote.getErrorCode());
        }
    }

    /**
     * Yes does the same as the own-employee path: it stores the note and scans it. No records the
     * note number through setRefusedPackingNoteNumbers, which the REST next-note request reads
     * back. The dialog is cancelable, and dismissing it does neither.
     */
    private static void askPackingNoteDifUser(String message, String title, PackingNote packingNote, PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager, AppCompatActivity activity) {
        new AlertDialog.Builder(activity, R.style.AppDialogTheme).setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.yes), (dialog, which) -> {
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, String.valueOf(packingNote.getNoteNumber()));
            scanPackingNote(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO), currentPlantDepartment, taskManager, activity);
        }).setNegativeButton(activity.getResources().getString(R.string.no), (dialog, which) -> PackingAssistantApp.setRefusedPackingNoteNumbers(String.valueOf(packingNote.getNoteNumber()))).create().show();
    }


    public static void onScanPackingNoteSuccess(AppCompatActivity activity, PlantDepartmentDTO currentPlantDepartment, PAPackingNScanResponseDTO packingNoteScanResponseDTO) {
        // Runs before the error check, so even a failed scan overwrites CURRENTCONTAINER; a null
        // or empty default container is stored as "-1".
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTCONTAINER,
                packingNoteScanResponseDTO.getDefaultContainerNumber() == null || "".equals(packingNoteScanResponseDTO.getDefaultContainerNumber()) ? "-1" : packingNoteScanResponseDTO.getDefaultContainerNumber());
        PackingAssistantLog.d(TAG, packingNoteScanResponseDTO.getErrorCode());
        if (!packingNoteScanResponseDTO.getErrorCode().equals(ErrorCodes.CODE_OK)) {
            // Wrong-department errors get a specific message naming both departments; every other
            // error code goes to the generic error display.
            if (isPlantDepartmentWrong(packingNoteScanResponseDTO))
                showWrongPlantDepartmentMessage(packingNoteScanResponseDTO.getPlantDepartmentID(), packingNoteScanResponseDTO.isPackingNote(), currentPlantDepartment, activity);
            else
                ErrorCodes.checkAndShowGenericErrors(packingNoteScanResponseDTO.getErrorCode());
        } else {
            // The response is handed to the activity before any navigation, because
            // ScanPackingNoteActivity.nextAction reads that field when it is called later from
            // goToNextActivity or from the dialog's yes action.
            setPackingNoteScanResponseDTO(packingNoteScanResponseDTO, activity);
            if (packingNoteScanResponseDTO.isPackingNote()) {
                actionsDoneIfPackingNote(packingNoteScanResponseDTO, activity, currentPlantDepartment);
            } else {
                // In the container case the note number from the response becomes the current
                // note. Only an IN_PROGRESS status leads anywhere further; any other status ends
                // here silently.
                PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, String.valueOf(packingNoteScanResponseDTO.getNoteNumber()));
                if (packingNoteScanResponseDTO.getStatus().equals(PAPackingNScanResponseDTO.IN_PROGRESS)) {
                    // A filled employee name means the note is parked by someone, so the user is
                    // asked first; otherwise the flow moves on directly.
                    if (packingNoteScanResponseDTO.getEmployeeName() != null && !"".equals(packingNoteScanResponseDTO.getEmployeeName())) {
                        showMessageDialogIfEmployeeNameIsFilled(packingNoteScanResponseDTO, activity);
                    } else {
                        goToNextActivity(activity);
                    }
                }
            }
        }
    }

    /**
     * True for either of the two wrong-department codes, for packing notes and for containers.
     */
    private static boolean isPlantDepartmentWrong(PAPackingNScanResponseDTO packingNoteScanResponseDTO) {
        return packingNoteScanResponseDTO.getErrorCode().equals(ErrorCodes.CODE_PACKING_NOTE_INCORRECT_PLANT_DEP) || packingNoteScanResponseDTO.getErrorCode().equals(ErrorCodes.CODE_CONTAINER_INCORRECT_PLANT_DEP);
    }

    private static void showWrongPlantDepartmentMessage(long plantDepartmentID, boolean isPackingNote, PlantDepartmentDTO currentPlantDepartment, AppCompatActivity activity) {
        // The department the item really belongs to is looked up in the local database; if it is
        // not found, its description appears as an empty string in the message.
        PlantDepartmentDTO plantDepartment = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(plantDepartmentID);
        String description = plantDepartment != null ? plantDepartment.getDescription() : "";
        String message = isPackingNote ? activity.getResources().getString(R.string.CODE_PACKING_NOTE_INCORRECT_PLANT_DEP, description, currentPlantDepartment.getDescription()) :
                activity.getResources().getString(R.string.CODE_CONTAINER_INCORRECT_PLANT_DEP, description, currentPlantDepartment.getDescription());
        showSimpleMessageDialog(message, activity);
    }


    private static void showSimpleMessageDialog(String message, AppCompatActivity activity) {
        SimpleMessageDialog dialog = SimpleMessageDialog.newInstance(message, activity.getResources().getString(R.string.titleWarning));
        dialog.show(activity.getSupportFragmentManager(), "simpleMessageDialog");
    }

    /**
     * Only ScanPackingNoteActivity and SelectRouteActivity keep the response; for any other
     * activity it is dropped.
     */
    private static void setPackingNoteScanResponseDTO(PAPackingNScanResponseDTO packingNoteScanResponseDTO, Activity activity) {
        if (activity instanceof ScanPackingNoteActivity) {
            ((ScanPackingNoteActivity) activity).setPackingNoteScanResponseDTO(packingNoteScanResponseDTO);
        } else if (activity instanceof SelectRouteActivity) {
            ((SelectRouteActivity) activity).setPackingNoteScanResponseDTO(packingNoteScanResponseDTO);
        }
    }

    /**
     * Action to be executed if packing note has been detected.
     *
     * @param packingNoteScanResponseDTO
     * @param activity
     * @param currentPlantDepartment
     */
    private static void actionsDoneIfPackingNote(PAPackingNScanResponseDTO packingNoteScanResponseDTO, AppCompatActivity activity, PlantDepartmentDTO currentPlantDepartment) {
        // On the scan screen the current note number becomes the raw scanned text stored by that
        // screen, not a number taken from the response.
        if (activity instanceof ScanPackingNoteActivity) {
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, PackingAssistantApp.getScannedNumber());
        }

        // A note not in progress either opens the container tracking dialog, when the department
        // tracks containers, or goes straight to packing.
        if (!PAPackingNScanResponseDTO.IN_PROGRESS.equals(packingNoteScanResponseDTO.getStatus())) {
            if (currentPlantDepartment.isUserContainerTracking()) {
                // Here the default container from the response is written unchanged, replacing the
                // "-1" fallback stored at the start of onScanPackingNoteSuccess.
                PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTCONTAINER, packingNoteScanResponseDTO.getDefaultContainerNumber());
                Utils.showContainerTrackingDialog(packingNoteScanResponseDTO.getDnContainerScan(), packingNoteScanResponseDTO.getTransportArticle(), activity);

            } else {
                goToPackingActivity(activity);
            }
        } else {
            if (packingNoteScanResponseDTO.getEmployeeName() != null && !"".equals(packingNoteScanResponseDTO.getEmployeeName())) {
                // PackingActivity is flagged so it knows the parked-note question is pending
                // before the dialog is shown.
                if (activity instanceof PackingActivity)
                    ((PackingActivity) activity).setParkingQuestionInPackingActivity(true);
                //Parked by another user, get time from epoch
                String timeParkedAt = Utils.formatTimestamp(Utils.fromLongToTimestamp(packingNoteScanResponseDTO.getDnTimestamp()));
                showQuestionYesNoDialog(activity.getResources().getString(R.string.msgPackingInProgressParked, timeParkedAt, packingNoteScanResponseDTO.getEmployeeName()), activity);
            } else {
                goToNextActivity(activity);
            }
        }
    }

    /**
     * An existing PackingActivity is finished before the new one is started, so the old packing
     * screen is closed rather than left beneath the new one.
     */
    private static void goToPackingActivity(Activity activity) {
        if (activity instanceof PackingActivity) {
            activity.finish();
        }
        activity.startActivity(new Intent(PackingAssistantApp.getContext(), PackingActivity.class));
    }

    /**
     * The dialog gets localized Yes/No labels and an empty fragment tag; the caller handles the
     * answer.
     */
    private static void showQuestionYesNoDialog(String message, AppCompatActivity activity) {
        QuestionYesNoDialog questionYesNoDialog = QuestionYesNoDialog.newInstance(message, activity.getResources().getString(R.string.titleWarning));
        questionYesNoDialog.setBtnYesMessage(activity.getResources().getString(R.string.yes));
        questionYesNoDialog.setBtnNoMessage(activity.getResources().getString(R.string.no));
        questionYesNoDialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * The scan and route screens decide their own next step through nextAction; any other activity
     * goes straight to packing.
     */
    private static void goToNextActivity(Activity activity) {
        if (activity instanceof ScanPackingNoteActivity) {
            ((ScanPackingNoteActivity) activity).nextAction();
        } else if (activity instanceof SelectRouteActivity) {
            ((SelectRouteActivity) activity).nextAction();
        } else {
            goToPackingActivity(activity);
        }
    }


    private static void showMessageDialogIfEmployeeNameIsFilled(PAPackingNScanResponseDTO packingNoteScanResponseDTO, AppCompatActivity activity) {
        //Parked by another user, get time from epoch
        String timeParkedAt = Utils.formatTimestamp(Utils.fromTimestampToDate(Utils.fromLongToTimestamp(packingNoteScanResponseDTO.getDnTimestamp())));
        showQuestionYesNoDialog(activity.getResources().getString(R.string.msgPackingInProgressParked, timeParkedAt, packingNoteScanResponseDTO.getEmployeeName()), activity);
    }

}
