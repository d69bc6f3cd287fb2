package abs.pa.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: callers include web-service callbacks and background tasks, so the
 * toast is posted to the main looper.
 */
public class CustomToast {

	private CustomToast() {
	}

	public static void showShort(Context context, int resId) {
		// The resource string is resolved on the calling thread; only the toast itself is posted.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String message, int duration) {
		// post returns at once, even on the main thread. The toast appears after the main thread's
		// current work.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
	}
}
