/*
 * Forwards the result of validating the packing departments' web-service codes to
 * ValidatePackingDeptsWsCodeHelper, along with the settings screen that asked for it. On failure
 * it shows the connection error without logging it.
 */
package abs.pa.activity.asynctasks;

import abs.pa.activity.UserSettingsActivity;
import abs.pa.dao.PAValidatePackingDeptWSCodesDTO;
import abs.pa.helpers.ValidatePackingDeptsWsCodeHelper;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;

public class ValidatePackingDepartmentAsyncTask implements OnAsyncTaskCompleteListener<PAValidatePackingDeptWSCodesDTO>
{
    private final UserSettingsActivity userSettingsActivity;

    public ValidatePackingDepartmentAsyncTask(UserSettingsActivity userSettingsActivity)
    {
        // Passed unchanged to the success helper; this listener never reads it itself.
        this.userSettingsActivity = userSettingsActivity;
    }

    @Override
    public void onTaskCompleteSuccess(PAValidatePackingDeptWSCodesDTO response) {
       ValidatePackingDeptsWsCodeHelper.onValidatePackingDeptsWsCodesSuccess(response, userSettingsActivity);
    }

    @Override
    public void onTaskFailed(Exception e) {
        ErrorCodes.showConnectionErrorsOnTaskFail(e);
    }
}
