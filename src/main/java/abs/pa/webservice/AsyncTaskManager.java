package abs.pa.webservice;

import android.app.ProgressDialog;

/**
 * Manages the invocation of a given asynchronous task, making use of the
 * provided callbacks upon success or upon failure.
 * 
 * 
 */
public final class AsyncTaskManager {

	/**
	 * Executes the given task using the provided Params and
	 * using the given callbacks to provide notifications on the task completion.
	 * The task is not executed if the params are null.
	 * 
	 * @param task
	 *            the task to be executed
	 * @param params the parameters that will be used as input by the async task
	 * @param message the progress message to display to the user
	 * @param completionCallback
	 *            the callback interface that will be used to notify of the task
	 *            completion event
	 */
	@SuppressWarnings("unchecked")
	public <T, P> void executeTask(AbstractProgressableAsyncTask<P, T> task,
			P params, String message, OnAsyncTaskCompleteListener<T> completionCallback) {

		// The message is applied only when the task was built with a progress dialog.
		if (message != null) {
			ProgressDialog progressDialog = task.getProgressDialog();
			if (progressDialog != null) {
				progressDialog.setMessage(message);
			}
		}
		task.setOnTaskCompletionListener(completionCallback);

		// With null params the listener is set but the task never runs, so no callback ever fires.
		if (params != null) {
			task.execute(params);
		}
	}
}
