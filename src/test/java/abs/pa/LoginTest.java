/*
 * Checks login and settings access on LogInActivity. logIn builds a fresh login screen for the
 * given transport, types the credentials and waits until an activity is started or a toast
 * appears. It returns the started intent, or null on failure, so failure tests assert null, the
 * toast and an empty user table. openSettings taps the settings button, optionally types a
 * password into the dialog that appears and returns the access mode SettingsActivity was started
 * with. Results are read back from the local database and the device preferences.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.SelectDeliveryDayActivity;
import abs.pa.activity.SettingsActivity;
import abs.pa.activity.UserSettingsActivity;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;

/**
 * Uses the plain runner; each test picks SOAP or REST itself through the flag passed to logIn.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	private Intent logIn(boolean rest, String user, String password) {
		connect(rest);
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, user, password);
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the intent it found.
		Intent[] next = new Intent[1];
		// The intent is captured inside the condition because getNextStartedActivity takes it off
		// the shadow's queue, so a second call would not see it. Waiting on a toast as well ends
		// failed logins, which start nothing.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || lastToast() != null);
		return next[0];
	}

	private void assertLoggedInFirstTime(Intent next) {
		assertEquals(UserSettingsActivity.class.getName(), next.getComponent().getClassName());
		// The extra openedFrom must be 1 on the user settings intent a first login starts.
		assertEquals(1, next.getIntExtra("openedFrom", 0));
		assertEquals(1, DatabaseHelper.getInstance().getPASystemUserDbManager().countOf());
		// A first good login leaves one stored system user, departments, configuration rows and a
		// non-empty settings password.
		assertFalse(PackingAssistantApp.getDevicePreferencesValue("SYSTEMUSERID").isEmpty());
		assertTrue(DatabaseHelper.getInstance().getPlantDepartmentDbManager().countOf() > 0);
		assertTrue(DatabaseHelper.getInstance().getConfigurationDBManager().countOf() > 0);
		assertFalse(PackingAssistantApp.getDevicePreferencesValue("SETTINGSPASSWORDPA").isEmpty());
	}

	@Test
	public void goodLoginOverSoapStoresUserAndOpensUserSettings() {
		assertLoggedInFirstTime(logIn(false, "packer", "packer1"));
	}

	@Test
	public void goodLoginOverRestStoresUserAndOpensUserSettings() {
		assertLoggedInFirstTime(logIn(true, "packer", "packer1"));
	}

	@Test
	public void loginWithWorkstationCodeOpensScreenOfPackingMode() {
		// The first login fills the department table. Giving its first department a workstation
		// code lets the second login go past the user settings.
		logIn(false, "packer", "packer1");
		PlantDepartmentDTO department = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForAll().get(0);
		department.setWorkstationCode("WS1");
		DatabaseHelper.getInstance().getPlantDepartmentDbManager().update(department);
		// The second login uses REST after a SOAP first login. The expected screen follows the
		// PAMODE preference the login stored: the scan screen when it is true, delivery days
		// otherwise.
		Intent next = logIn(true, "packer", "packer1");
		boolean paMode = Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue("PAMODE"));
		assertEquals((paMode ? ScanPackingNoteActivity.class : SelectDeliveryDayActivity.class).getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOverSoapShowsServerErrorAndStoresNoUser() {
		assertNull(logIn(false, "packer", "wrong"));
		assertEquals(text(R.string.CODE_LOGIN_INVALID_SYS_USER), lastToast());
		assertEquals(0, DatabaseHelper.getInstance().getPASystemUserDbManager().countOf());
	}

	@Test
	public void wrongPasswordOverRestEndsInUnauthorized() {
		assertNull(logIn(true, "packer", "wrong"));
		assertEquals(text(R.string.CODE_LOGIN_INVALID_SYS_USER), lastToast());
		assertEquals(0, DatabaseHelper.getInstance().getPASystemUserDbManager().countOf());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyCall() {
		// An empty password is rejected with the empty-user message, and SYSTEMUSER stays empty.
		assertNull(logIn(false, "packer", ""));
		assertEquals(text(R.string.CODE_LOGIN_EMPTY_USER), lastToast());
		assertEquals("", PackingAssistantApp.getDevicePreferencesValue("SYSTEMUSER"));
	}

	private int openSettings(String typedPassword) {
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		login.findViewById(R.id.btnSettings).performClick();
		// Null means no password dialog is expected. This is the case before any login, when
		// settings open straight away.
		if (typedPassword != null) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The password field is found by walking the dialog's view tree rather than by an id.
			EditText password = findEditText((ViewGroup) dialog.getWindow().getDecorView());
			password.setText(typedPassword);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		return next.getIntExtra(SettingsActivity.PARAM_ACCESS_MODE, 0);
	}

	private static EditText findEditText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The search is depth-first. A child EditText is returned, a child group is searched
			// in turn, and anything else gives null so the loop moves on. The first match in child
			// order wins.
			EditText found = child instanceof EditText ? (EditText) child : child instanceof ViewGroup ? findEditText((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void settingsOpenInEditModeOnlyWithSettingsPassword() {
		// Before any login, settings open in edit mode without a password prompt. Afterwards a
		// wrong password gives view mode and the stored settings password gives edit mode.
		assertEquals(SettingsActivity.ACCESS_MODE_EDIT, openSettings(null));
		logIn(false, "packer", "packer1");
		String settingsPassword = PackingAssistantApp.getDevicePreferencesValue("SETTINGSPASSWORDPA");
		assertEquals(SettingsActivity.ACCESS_MODE_VIEW, openSettings("guess"));
		assertEquals(SettingsActivity.ACCESS_MODE_EDIT, openSettings(settingsPassword));
	}
}
