/*
 * Routes log messages both to Android logcat and to a LogDTO row in the database. Debug output is
 * gated by the DEBUGMODE device preference, while errors are always written. When no throwable is
 * given, a fresh Exception is substituted so the stored details still carry the caller's stack
 * trace. Rows are persisted only when the database helper and its log manager are available.
 */
package abs.pa.essentials;

import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.LogDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.util.Utils;

import android.util.Log;

public class PackingAssistantLog {

	private PackingAssistantLog() {
	}

	/**
	 * Log debug messages.
	 */
	public static void d(String tag, String msg, Throwable t) {
		String debugMode = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.DEBUGMODE);

		if (!Boolean.parseBoolean(debugMode)) {
			return;
		}

		if (t == null) {
			// The synthetic exception's stack trace points at this logging call, giving the
			// details field a call site even when nothing was thrown.
			t = new Exception();
		}

		Log.d(tag, msg, t);

		LogDTO log = new LogDTO();
		log.setTag(tag);
		log.setMessage(msg);
		// The details field combines the level, message, cause and the full stack trace.
		log.setDetails("LEVEL DEBUG: " + t.getMessage() + " --- " + t.getCause() + " --- " + getExceptionDetails(t));
		log.setTimestamp(Utils.getTsLong());

		if (DatabaseHelper.getInstance() != null && DatabaseHelper.getInstance().getLogDbManager() != null) {
			DatabaseHelper.getInstance().getLogDbManager().create(log);
		}
	}

	/**
	 * Log debug messages.
	 */
	public static void d(String tag, String msg) {
		String debugMode = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.DEBUGMODE);

		if (!Boolean.parseBoolean(debugMode)) {
			return;
		}

		// This overload stores only tag and message: no details and no timestamp are set on the
		// row.
		Log.d(tag, msg);

		LogDTO log = new LogDTO();
		log.setTag(tag);
		log.setMessage(msg);

		if (DatabaseHelper.getInstance() != null && DatabaseHelper.getInstance().getLogDbManager() != null) {
			DatabaseHelper.getInstance().getLogDbManager().create(log);
		}
	}

	public static void e(final String tag, final String msg, Throwable t) {
		if (t == null) {
			t = new Exception();
		}

		Log.e(tag, msg, t);

		LogDTO log = new LogDTO();
		log.setTag(tag);
		log.setMessage(msg);
		log.setDetails("LEVEL ERROR: " + t.getMessage() + " --- " + t.getCause() + " --- " + getExceptionDetails(t));
		log.setTimestamp(Utils.getTsLong());

		// Persistence is skipped when the helper or its log manager is not yet available, e.g.
		// before DatabaseHelper.init; the logcat line above is still written.
		if (DatabaseHelper.getInstance() != null && DatabaseHelper.getInstance().getLogDbManager() != null) {
			DatabaseHelper.getInstance().getLogDbManager().create(log);
		}
	}

	/**
	 * Returns the stack trace with one frame per line, separated by CRLF; null yields "".
	 */
	private static String getExceptionDetails(final Throwable e) {
		if (e == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] stackTrace = e.getStackTrace();

		for (StackTraceElement stackTraceElement : stackTrace) {
			sb.append(stackTraceElement);
			sb.append("\r\n");
		}

		return sb.toString();
	}
}
