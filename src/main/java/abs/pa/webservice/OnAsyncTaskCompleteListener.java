package abs.pa.webservice;

/**
 * A callback mechanisn for indicating the successful completion of an
 * asynchronous task or failing to complete it.
 * 
 * @param <T> the type of the set of results this object collects
 */
public interface OnAsyncTaskCompleteListener<T> {
	
	/**
	 * Called upon the successful completion of an asynchronous task.
	 * @param parsedData the set of data resulted as a consequence of the task having been completed
	 */
    void onTaskCompleteSuccess(T parsedData);
    
    /**
     * Called whenever an Exception has occured when trying to execute the given task.
     * @param e the Exception whch occured when trying to execute the given task
     */
    void onTaskFailed(Exception e);
    
}
