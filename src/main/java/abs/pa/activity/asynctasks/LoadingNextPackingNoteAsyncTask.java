/*
 * Receives the outcome of an asynchronous load of the next packing note. A successful result goes
 * to RetrievePackingNoteCommon.onSuccessLoadingNextPackingNote, together with the activity, plant
 * department and task manager given at construction. A failure is logged under this class's name
 * and then shown through ErrorCodes as a connection error.
 */
package abs.pa.activity.asynctasks;

import abs.pa.activity.RetrievePackingNoteCommon;
import abs.pa.dao.PackingNote;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;

import androidx.appcompat.app.AppCompatActivity;

public class LoadingNextPackingNoteAsyncTask implements OnAsyncTaskCompleteListener<PackingNote>
{
    private static final String TAG = LoadingNextPackingNoteAsyncTask.class.getName();

    private final PlantDepartmentDTO currentPlantDepartment;
    /**
     * Kept only to be passed on with the loaded note, so the success handler works with the
     * caller's own task manager.
     */
    private final AsyncTaskManager taskManager;
    private final AppCompatActivity activity;

    public LoadingNextPackingNoteAsyncTask(PlantDepartmentDTO currentPlantDepartment, AsyncTaskManager taskManager, AppCompatActivity activity) {
        this.currentPlantDepartment = currentPlantDepartment;
        this.taskManager = taskManager;
        this.activity = activity;
    }

    @Override
    public void onTaskCompleteSuccess(PackingNote nextPackingNote)
    {
        RetrievePackingNoteCommon.onSuccessLoadingNextPackingNote(nextPackingNote, activity, currentPlantDepartment, taskManager);
    }

    @Override
    public void onTaskFailed(Exception e) {
        // The log message is empty, so the exception's stack trace is the only detail recorded
        // before the user-facing error.
        PackingAssistantLog.e(TAG, "", e);
        ErrorCodes.showConnectionErrorsOnTaskFail(e);
    }
}
