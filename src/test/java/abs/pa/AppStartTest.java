/*
 * Robolectric tests of app start-up and of the PackingAssistantApp and Utils helpers. Each test
 * runs with the servers that AppTestBase starts, and the database singleton is reset after it. The
 * tests check results through the main looper, stored preferences and log row counts.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.SplashScreenActivity;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.essentials.PackingAssistantUncaughtExceptionHandler;
import abs.pa.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

	@Test
	public void splashScreenOpensLoginAfterItsDelay() throws Exception {
		// setup runs create, start and resume, so the splash has scheduled its delayed start, but
		// the paused looper has not run it yet.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Advances the main looper clock by one second; the test passes only if the splash delay
		// is at most 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(LogInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void devicePreferenceReadsBackAndMissingOneIsEmpty() {
		PackingAssistantApp.setDevicePreferencesValue("HOSTIP", "10.1.2.3");
		// Writing a key twice keeps only the latest value, and a key never written reads as an
		// empty string, not null.
		PackingAssistantApp.setDevicePreferencesValue("HOSTIP", "127.0.0.1");
		assertEquals("127.0.0.1", PackingAssistantApp.getDevicePreferencesValue("HOSTIP"));
		assertEquals("", PackingAssistantApp.getDevicePreferencesValue("PORTNUMBER"));
	}

	@Test
	public void errorLogIsStoredAsRow() {
		long before = DatabaseHelper.getInstance().getLogDbManager().countOf();
		// Only the row count is checked, so the test passes when each error call inserts exactly
		// one row.
		PackingAssistantLog.e("tag", "message", new IllegalStateException("boom"));
		assertEquals(before + 1, DatabaseHelper.getInstance().getLogDbManager().countOf());
	}

	@Test
	public void uncaughtExceptionIsLoggedAndPassedOnToThePreviousDefaultHandler() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// The replacement default is installed before the handler is constructed, and finally
		// restores it so later tests keep the runner's handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		try {
			long logged = DatabaseHelper.getInstance().getLogDbManager().countOf();
			IllegalStateException boom = new IllegalStateException("boom");
			new PackingAssistantUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			// assertSame shows the handler forwards the very throwable it received, after also
			// logging it as one row.
			assertSame(boom, passedOn[0]);
			assertEquals(logged + 1, DatabaseHelper.getInstance().getLogDbManager().countOf());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void dateLongsAreYyyyMMddAndAMissingDateShowsEmpty() {
		// The log long for the current moment must count as today, and NUMBER_NULL must format as
		// an empty string.
		assertTrue(Utils.isToday(Utils.fromDateToLongForLog(new Date())));
		assertEquals("", Utils.formatLongDateOnlyDay(Utils.NUMBER_NULL));
	}

	@Test
	public void serviceAddressesFollowConnectionSettings() {
		// The spaces around the host show that it is trimmed before it goes into the URL.
		PackingAssistantApp.setDevicePreferencesValue("HOSTIP", " 127.0.0.1 ");
		PackingAssistantApp.setDevicePreferencesValue("PORTNUMBER", "8080");
		// With no custom path, the SOAP address uses absws4mobileapps and the REST ones use
		// absmobilerestservices, all over http.
		assertEquals("http://127.0.0.1:8080/absws4mobileapps/absws4mobile?wsdl", PackingAssistantApp.getWsdlUrl());
		assertEquals("http://127.0.0.1:8080/absmobilerestservices/", PackingAssistantApp.getServerURL());
		assertEquals("http://127.0.0.1:8080/absmobilerestservices/rest/pa", PackingAssistantApp.getWSPath());

		// With a secure connection and the custom path abs, the scheme becomes https, and abs
		// replaces both default path segments.
		PackingAssistantApp.setDevicePreferencesValue("SECURECONNECTION", "true");
		PackingAssistantApp.setDevicePreferencesValue("CUSTOMPATH", "abs");
		assertEquals("https://127.0.0.1:8080/abs/absws4mobile?wsdl", PackingAssistantApp.getWsdlUrl());
		assertEquals("https://127.0.0.1:8080/abs/rest/pa", PackingAssistantApp.getWSPath());
	}
}
