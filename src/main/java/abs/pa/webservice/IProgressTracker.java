package abs.pa.webservice;

/**
 * Defines the events that the progress tracker should be aware of.
 * 
 */
public interface IProgressTracker {
	
	/**
	 * Called when the task progress should be started.
	 */
    void onStartProgress();

    /**
     * Called when the task progress should be stopped. 
     */
    void onStopProgress();
}
