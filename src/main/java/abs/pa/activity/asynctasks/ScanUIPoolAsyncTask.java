/*
 * Relays the result of validating a scanned unique item against the pool to ScanUiPoolHelper,
 * passing the scanned code and the dialog that started the scan. Failures only show connection
 * errors and make no log entry.
 */
package abs.pa.activity.asynctasks;

import abs.pa.activity.PackingActivity;
import abs.pa.activity.dialogs.UniqueItemScanDialog;
import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.helpers.ScanUiPoolHelper;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;

public class ScanUIPoolAsyncTask implements OnAsyncTaskCompleteListener<PAUIPoolValidationAndProcessingDTO>
{
    private final UniqueItemScanDialog dialog;
    private final String idCode;
    private final PackingActivity activity;

    public ScanUIPoolAsyncTask(UniqueItemScanDialog dialog, String idCode)
    {
        this.dialog = dialog;
        this.idCode = idCode;
        // Resolved once at construction, so the dialog must already be hosted by a
        // PackingActivity; any other host throws ClassCastException here.
        activity = (PackingActivity) dialog.getActivity();
    }

    @Override
    public void onTaskCompleteSuccess(PAUIPoolValidationAndProcessingDTO responseDTO) {
        ScanUiPoolHelper.onPAUIValidationAndProcessingSuccess(responseDTO, activity, idCode, dialog);
    }

    @Override
    public void onTaskFailed(Exception e) {
        ErrorCodes.showConnectionErrorsOnTaskFail(e);
    }
}
