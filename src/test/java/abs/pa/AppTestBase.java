package abs.pa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import standin.AbsServer;
import standin.PrintServer;

/**
 * Starts the back-end and print-server stand-ins on loopback for each test, points the app's
 * connection settings at them, and drives screens the way the app chains them.
 */
public abstract class AppTestBase {

	protected AbsServer server;
	protected PrintServer printServer;

	@Before
	public void startServers() throws Exception {
		// Port 0 lets the system pick a free port. The print server starts first because the back
		// end is given its port.
		printServer = PrintServer.start(0);
		server = AbsServer.start(0, printServer.getPort());
	}

	@After
	public void stopServers() throws Exception {
		// The helper is a process-wide singleton; each test's application gets a fresh database.
		DatabaseHelper.getInstance().close();
		// Clearing the static field makes the next getInstance build a new helper for the next
		// test's application.
		Field instance = DatabaseHelper.class.getDeclaredField("helperInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// ORMLite caches DAOs tied to the closed connection; clearing the cache forces new ones.
		DaoManager.clearCache();
		server.stop();
		printServer.stop();
	}

	/** Sets the connection settings as the settings screen stores them. */
	protected void connect(boolean rest) {
		PackingAssistantApp.setDevicePreferencesValue("HOSTIP", "127.0.0.1");
		// The port differs in each test because the system picks it.
		PackingAssistantApp.setDevicePreferencesValue("PORTNUMBER", String.valueOf(server.getPort()));
		PackingAssistantApp.setDevicePreferencesValue("PLANTCODE", "PLANT1");
		// Switches are stored as the strings "true" and "false".
		PackingAssistantApp.setDevicePreferencesValue("MOBILERESTSERVICE", String.valueOf(rest));
	}

	/** Idles the main looper until the condition holds, letting network threads run meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		// The wait gives up with an AssertionError after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Callbacks that network threads post to the main looper run only when it is idled
			// here.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives network threads time to run between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs whatever was posted in the same pass in which the condition became
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another one, then creates and shows that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in an array the lambda can
		// write to.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		// The activity is built from the started intent, so its extras reach the new screen.
		T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Types the user and password on the login screen and taps log in. */
	protected static void typeLogin(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		// The click handler runs at once. Any network work it starts finishes later; callers use
		// waitFor or follow.
		login.findViewById(R.id.btnLogIn).performClick();
	}

	protected static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(int resId, Object... args) {
		return RuntimeEnvironment.getApplication().getString(resId, args);
	}
}
