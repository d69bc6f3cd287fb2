/*
 * Drives the user settings screen through Robolectric, once per transport: the parameter list
 * yields false and then true, and each test hands that flag to connect before logging in. Each
 * test logs a seeded user in for the first time and lands on UserSettingsActivity. It fills
 * workstation codes into the department rows, presses the save menu item and follows the started
 * activity. It then reads the stored user and department rows back through DatabaseHelper. The
 * scan-bundles flag lives in static app state, so clearScanBundles resets it after every test.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.SelectDeliveryDayActivity;
import abs.pa.activity.UserSettingsActivity;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;

/** Step 9: user settings and workstation codes, from the first login on, over SOAP and REST. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UserSettingsTest extends AppTestBase {

	/**
	 * The name puts the flag into each run's display name, e.g. rest=true, so a failure shows
	 * which transport ran.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "rest={0}")
	public static List<Object[]> transports() {
		// Two runs, false then true; each one-element array becomes the constructor's single
		// argument.
		return Arrays.asList(new Object[] {false}, new Object[] {true});
	}

	private final boolean rest;

	public UserSettingsTest(boolean rest) {
		this.rest = rest;
	}

	@After
	public void clearScanBundles() {
		// Held in a static field that outlives the test.
		PackingAssistantApp.setScanBundlesActive(false);
	}

	/**
	 * Connects first so that the login request goes over the chosen transport; follow then yields
	 * the settings screen that the first login opens.
	 */
	private UserSettingsActivity firstLogin(String user, String password) throws Exception {
		connect(rest);
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, user, password);
		return follow(login, UserSettingsActivity.class);
	}

	/** The departments tab's code field of a row (departments 10, 20, 30). */
	private static EditText code(Activity settings, int row) {
		RecyclerView list = settings.findViewById(R.id.listPackingDepartments);
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, so row
		// must be 0, 1 or 2 and on screen.
		return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.etWorkstationCode);
	}

	private static Switch toggle(Activity settings, int id) {
		return settings.findViewById(id);
	}

	private static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) throws Exception {
		// The shadow dispatches the menu selection as a tap would; follow then takes the screen
		// that this selection starts.
		shadowOf(from).clickMenuItem(menuItem);
		return follow(from, screen);
	}

	private static PlantDepartmentDTO department(long id) {
		return DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(id);
	}

	private static PASystemUserDTO user() {
		// Takes the first stored user; each test logs in exactly once, so this is the user who
		// logged in.
		return DatabaseHelper.getInstance().getPASystemUserDbManager().queryForAll().get(0);
	}

	@Test
	public void userSettingsAreStoredAndThePackingScreenFollowsThem() throws Exception {
		UserSettingsActivity settings = firstLogin("packer", "packer1");
		assertTrue(toggle(settings, R.id.switchPrintParkedSheet).isChecked());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.scanBundles).getVisibility());
		code(settings, 1).setText("WS-B1");
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		Activity scan = follow(settings, ScanPackingNoteActivity.class);

		// Reopens settings from the scan screen's menu; the first save made row 1's department
		// (20) the current one.
		settings = open(scan, R.id.actionUserSettings, UserSettingsActivity.class);
		// Department 20, now current, allows container tracking.
		assertTrue(toggle(settings, R.id.switchContainerTracking).isEnabled());
		// Each switch is flipped from its current state; print parked sheet started on, so it ends
		// off, which the stored-user check below expects.
		for (int id : new int[] {R.id.switchLeftHandOperation, R.id.switchShowPiecesNotBundles, R.id.switchPrintParkedSheet,
				R.id.switchContainerTracking, R.id.switchScanBundles}) {
			toggle(settings, id).toggle();
		}
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		// A second save only finishes the screen, so no further activity is started.
		waitFor(settings::isFinishing);
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertTrue(user().isLeftHandedOperation() && user().isPiecesNotBundles() && !user().isPrintParkedSheet());
		assertTrue(department(20).isUserContainerTracking());
		assertTrue(PackingAssistantApp.isScanBundlesActive());

		// Note 5001 has a line in bundles of 5: pieces only, and the button on the left.
		PackingAssistantApp.setDevicePreferencesValue("CURRENTPACKINGNOTENO", "5001");
		// The packing screen reads the note number from the device preference set just above.
		PackingActivity packing = Robolectric.buildActivity(PackingActivity.class).setup().get();
		waitFor(() -> packing.findViewById(R.id.floatingButtonLeft).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, packing.findViewById(R.id.floatingButtonRight).getVisibility());
		assertFalse(packing.isBundlesEnforcedAllowed());
	}

	@Test
	public void validCodesAreStoredOfferedAndOpenTheScreenOfTheMode() throws Exception {
		UserSettingsActivity settings = firstLogin("anna", "anna1");
		code(settings, 0).setText("ws-a2");
		code(settings, 2).setText("WS-C1");
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		// Anna packs paperless: the delivery days come first.
		SelectDeliveryDayActivity days = follow(settings, SelectDeliveryDayActivity.class);
		// No department was current: the last valid one becomes current (WebServiceUtil.updatePackingDepartmentList).
		assertEquals("30", PackingAssistantApp.getCurrentSelectedDepartmentId());
		assertEquals("WS-A2", department(10).getWorkstationCode());
		assertEquals("WS-C1", department(30).getWorkstationCode());

		shadowOf(days).clickMenuItem(R.id.txtCurrentPlantDepartment);
		// Running the main looper commits the dialog fragment, so the lookup by tag can find it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment choice = (DialogFragment) days.getSupportFragmentManager().findFragmentByTag("selectDepartmentDialog");
		RecyclerView offered = choice.getDialog().findViewById(R.id.listDepartments);
		// Two departments are offered, matching the two rows (10 and 30) that received valid
		// codes.
		assertEquals(2, offered.getAdapter().getItemCount());
		choice.dismiss();

		// Another packing mode flips PAMODE and opens the scan screen.
		settings = open(days, R.id.actionUserSettings, UserSettingsActivity.class);
		((RadioButton) settings.findViewById(R.id.rbPackingNote)).setChecked(true);
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		follow(settings, ScanPackingNoteActivity.class);
		// Choosing packing-note mode stores PAMODE as "true" and the user's packing mode as 0.
		assertEquals("true", PackingAssistantApp.getDevicePreferencesValue("PAMODE"));
		assertEquals(0, user().getPackingMode());
	}

	@Test
	public void noCodeOrAnInvalidCodeStoresNothing() throws Exception {
		UserSettingsActivity settings = firstLogin("packer", "packer1");
		// With no code filled in, the save shows the not-filled message and nothing is started.
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		assertEquals(text(R.string.msgWorkstationNotFilled), lastToast());

		// WS-B1 belongs to department 20, not 10.
		code(settings, 0).setText("WS-B1");
		code(settings, 1).setText("WS-B1");
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		// The validation answer arrives asynchronously, so the test waits for the invalid-code
		// toast instead of asserting at once.
		waitFor(() -> text(R.string.WS_NOT_VALID).equals(lastToast()));
		// Only the row whose code failed is coloured red.
		assertEquals(Color.RED, code(settings, 0).getCurrentTextColor());
		// One invalid code blocks the whole save, so even row 1's valid WS-B1 is not stored.
		assertTrue(DatabaseHelper.getInstance().getPlantDepartmentDbManager().getPlantDepartmentListWithWS().isEmpty());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
