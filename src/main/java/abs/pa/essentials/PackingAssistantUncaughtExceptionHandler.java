package abs.pa.essentials;

public class PackingAssistantUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs the failure, then passes it on to the handler that was the default before this one,
        // which ends the process.
        PackingAssistantLog.e(getClass().getName(),
                "There was an uncaught exception int thread " + t.getName() + " with message " + e.getMessage(), e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
