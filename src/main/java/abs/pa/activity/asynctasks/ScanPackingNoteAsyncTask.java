/*
 * Handles the reply to a packing-note scan request. On success, the scan response, the activity
 * and the current plant department go to RetrievePackingNoteCommon.onScanPackingNoteSuccess. On
 * failure, the exception is logged and shown as a connection error. Unlike the next-note listener
 * it holds no task manager, so the success handler receives none.
 */
package abs.pa.activity.asynctasks;

import abs.pa.activity.RetrievePackingNoteCommon;
import abs.pa.dao.PAPackingNScanResponseDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;

import androidx.appcompat.app.AppCompatActivity;

public class ScanPackingNoteAsyncTask implements OnAsyncTaskCompleteListener<PAPackingNScanResponseDTO>
{
    private static final String TAG = ScanPackingNoteAsyncTask.class.getName();

    private final PlantDepartmentDTO currentPlantDepartment;
    private final AppCompatActivity activity;

    public ScanPackingNoteAsyncTask(PlantDepartmentDTO currentPlantDepartment, AppCompatActivity activity)
    {
        this.currentPlantDepartment = currentPlantDepartment;
        this.activity = activity;
    }

    @Override
    public void onTaskCompleteSuccess(PAPackingNScanResponseDTO packingNoteScanResponseDTO) {
        // The argument order here differs from the next-note handler: the activity comes first and
        // the response last.
        RetrievePackingNoteCommon.onScanPackingNoteSuccess(activity, currentPlantDepartment, packingNoteScanResponseDTO);
    }

    @Override
    public void onTaskFailed(Exception e) {
        PackingAssistantLog.e(TAG, "", e);
        ErrorCodes.showConnectionErrorsOnTaskFail(e);
    }

}
