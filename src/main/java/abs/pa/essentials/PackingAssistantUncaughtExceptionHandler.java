package abs.pa.essentials;

public class PackingAssistantUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only logs the failure. It does not pass it on to any other handler.
        PackingAssistantLog.e(getClass().getName(),
                "There was an uncaught exception int thread " + t.getName() + " with message " + e.getMessage(), e);
    }
}
