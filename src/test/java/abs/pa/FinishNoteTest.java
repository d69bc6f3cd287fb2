/*
 * Drives the packing screen end to end under Robolectric, once with SOAP and once with REST,
 * checking what completing, parking and adding a container do. Every test first calls start, which
 * logs in once, edits the chosen department in the local database, selects it and logs in again so
 * that the login lands on the wanted screen. A note is then opened by scanning it or through the
 * delivery day and route screens. deliverLine taps the floating button and waits for the screen to
 * react, and done reads the button's green tint as the sign that all lines are packed. printed
 * returns the first job the base class's print server received.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.SelectDeliveryDayActivity;
import abs.pa.activity.SelectRouteActivity;
import abs.pa.activity.UserSettingsActivity;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import standin.PrintServer;

/** Step 7: complete, park and add containers on the packing screen, over SOAP and REST. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FinishNoteTest extends AppTestBase {

	/**
	 * The runner builds this class once for each array in the list, so every test runs twice,
	 * reported as rest=false and rest=true.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "rest={0}")
	public static List<Object[]> transports() {
		return Arrays.asList(new Object[] {false}, new Object[] {true});
	}

	/**
	 * Set by the runner for each run and passed to connect before any login happens.
	 */
	private final boolean rest;

	public FinishNoteTest(boolean rest) {
		this.rest = rest;
	}

	/** First login, the department's workstation code as the user settings store it, login again. */
	private Activity start(String user, String password, long departmentId, String workstation, Class<? extends Activity> screen) throws Exception {
		// The transport is chosen before the first LogInActivity is built, so both logins use it.
		connect(rest);
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, user, password);
		follow(login, UserSettingsActivity.class);
		// The first login ends on UserSettingsActivity. Storing a workstation code on the
		// department, as the user settings screen would, lets the second login go on to a working
		// screen, as LoginTest also checks.
		PlantDepartmentDTO department = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(departmentId);
		department.setWorkstationCode(workstation);
		// Container tracking is switched on only for department 20, the department the container
		// test uses; department 10 keeps it off.
		department.setUserContainerTracking(departmentId == 20);
		DatabaseHelper.getInstance().getPlantDepartmentDbManager().update(department);
		// Makes this department the current one, so the second login works in it.
		PackingAssistantApp.setDevicePreferencesValue("CURRENTSELECTEDDEPID", String.valueOf(departmentId));
		// A fresh LogInActivity is built because the first one has already moved on to the user
		// settings.
		login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, user, password);
		return follow(login, screen);
	}

	/** Scans a note or container on the scan screen and opens the packing screen it leads to. */
	private PackingActivity scan(Activity scanScreen, String number) throws Exception {
		EditText field = scanScreen.findViewById(R.id.etPackingNote);
		field.setText(number);
		// IME_ACTION_DONE submits the number the way the keyboard's Done key would, with no button
		// tap.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Going through loaded means callers can read the product list as soon as this returns.
		return loaded(follow(scanScreen, PackingActivity.class));
	}

	private static PackingActivity loaded(PackingActivity packing) {
		// A product list adapter is taken as the sign that the note's lines have arrived.
		waitFor(() -> ((RecyclerView) packing.findViewById(R.id.packingProductList)).getAdapter() != null);
		return packing;
	}

	private static View fab(Activity packing) {
		View right = packing.findViewById(R.id.floatingButtonRight);
		// Only one of the two floating buttons is shown, depending on the user's handedness. The
		// right one is returned when it is visible; otherwise the left one is returned without
		// checking it.
		return right.getVisibility() == View.VISIBLE ? right : packing.findViewById(R.id.floatingButtonLeft);
	}

	private static boolean done(Activity packing) {
		// The tint list can be null, so it is checked before its color is read. A green tint marks
		// a fully packed note.
		return fab(packing).getBackgroundTintList() != null
				&& fab(packing).getBackgroundTintList().getDefaultColor() == packing.getColor(R.color.colorGreen);
	}

	/** Taps the floating button once: the current line is delivered in full. */
	private static void deliverLine(Activity packing) {
		TextView line = packing.findViewById(R.id.bottomNavTextView);
		String before = line.getText().toString();
		fab(packing).performClick();
		// The bottom text changes when the next line is selected. After the last line there is no
		// next line, so the wait also ends when the button turns green.
		waitFor(() -> done(packing) || !before.equals(line.getText().toString()));
	}

	private static void answerYes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PrintServer.Job printed() {
		// Printing can finish after the screen has closed, so the wait is needed. Only job 0 is
		// returned, which is enough for tests that expect a single print.
		waitFor(() -> !printServer.getJobs().isEmpty());
		return printServer.getJobs().get(0);
	}

	@Test
	public void completeFromScanScreenPrintsDeliveryNoteAndGoesBack() throws Exception {
		// For note 5004 two full deliveries turn the button green, and one more tap completes the
		// note and closes the screen.
		PackingActivity packing = scan(start("packer", "packer1", 10, "WS-A1", ScanPackingNoteActivity.class), "5004");
		deliverLine(packing);
		deliverLine(packing);
		assertTrue(done(packing));
		fab(packing).performClick();
		waitFor(packing::isFinishing);
		assertEquals("DeliveryNote 5004", printed().getReportName() + " " + printed().getNoteNr());
		// After completion the device preferences hold the print server's address, built from the
		// port the local print server listens on.
		assertEquals("http://127.0.0.1:" + printServer.getPort() + "/", PackingAssistantApp.getDevicePreferencesValue("PRINTSERVERADDRESS"));
	}

	@Test
	public void completingShortedNoteOfRouteAsksFirstThenOpensNextNote() throws Exception {
		// anna reaches her notes through delivery days and routes instead of the scan screen.
		Activity days = start("anna", "anna1", 10, "WS-A1", SelectDeliveryDayActivity.class);
		waitFor(() -> days.findViewById(R.id.selectFirstDeliveryDay).getVisibility() == View.VISIBLE);
		days.findViewById(R.id.selectFirstDeliveryDay).performClick();
		Activity routes = follow(days, SelectRouteActivity.class);
		RecyclerView list = routes.findViewById(R.id.listViewRoutes);
		waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		PackingActivity packing = loaded(follow(routes, PackingActivity.class));
		// Opening the first route stores 5002 as the current note before any line is packed.
		assertEquals("5002", PackingAssistantApp.getDevicePreferencesValue("CURRENTPACKINGNOTENO"));
		deliverLine(packing);
		// Only one line has been delivered, so tapping the button asks for confirmation instead of
		// completing at once. Nothing is printed before the answer.
		fab(packing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text(R.string.btnComplete), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(printServer.getJobs().isEmpty());
		answerYes();
		// Yes completes 5002, finishes this screen and opens a new PackingActivity for the route's
		// next note, 5001. The delivery note for 5002 is still printed.
		loaded(follow(packing, PackingActivity.class));
		assertTrue(packing.isFinishing());
		assertEquals("5001", PackingAssistantApp.getDevicePreferencesValue("CURRENTPACKINGNOTENO"));
		assertEquals("DeliveryNote 5002", printed().getReportName() + " " + printed().getNoteNr());
	}

	@Test
	public void printerDownShowsPrinterMessageAndNoteStaysCompleted() throws Exception {
		Activity scanScreen = start("packer", "packer1", 10, "WS-A1", ScanPackingNoteActivity.class);
		PackingActivity packing = scan(scanScreen, "5013");
		deliverLine(packing);
		// With the print server stopped, completion still goes through. The screen closes after a
		// toast naming workstation WS-A1, and scanning 5013 again is refused as already processed.
		printServer.stop();
		fab(packing).performClick();
		waitFor(() -> text(R.string.CODE_SERVICE_PRINTER_UNAVAILABLE, "WS-A1").equals(lastToast()));
		assertTrue(packing.isFinishing());
		EditText field = scanScreen.findViewById(R.id.etPackingNote);
		field.setText("5013");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> text(R.string.CODE_PACKING_NOTE_ALREADY_PROCESSED).equals(lastToast()));
	}

	@Test
	public void parkPrintsParkedSheetAndScanAgainContinues() throws Exception {
		Activity scanScreen = start("packer", "packer1", 10, "WS-A1", ScanPackingNoteActivity.class);
		PackingActivity packing = scan(scanScreen, "5004");
		deliverLine(packing);
		// Parking is a toolbar action. It asks first, and only after Yes does it close the screen
		// and print a parked-note sheet.
		packing.findViewById(R.id.action_park).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		answerYes();
		assertTrue(packing.isFinishing());
		assertEquals("ParkedNote 5004", printed().getReportName() + " " + printed().getNoteNr());
		// Scanning the parked note reopens it where it stopped. Line one was delivered before
		// parking, so the bottom bar shows the next line, "Bed sheet".
		PackingActivity again = scan(scanScreen, "5004");
		TextView line = again.findViewById(R.id.bottomNavTextView);
		assertEquals("Bed sheet", line.getText().toString());
	}

	@Test
	public void containerButtonAddsContainerAndBadgeCountsIt() throws Exception {
		// Department 20 on workstation WS-B1 tracks containers. Scanning container C-1002 opens
		// its note, and the badge counts that one container.
		PackingActivity packing = scan(start("packer", "packer1", 20, "WS-B1", ScanPackingNoteActivity.class), "C-1002");
		View containerButton = packing.findViewById(R.id.action_container);
		assertEquals(View.VISIBLE, containerButton.getVisibility());
		TextView badge = packing.findViewById(R.id.notification_badge);
		waitFor(() -> "1".equals(badge.getText().toString()));
		containerButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText container = dialog.findViewById(R.id.etContainerNr);
		container.setText("C-1001");
		// Done on the container field submits it. The dialog closes, the badge goes from 1 to 2,
		// and C-1001 becomes the current container.
		container.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> !dialog.isShowing());
		assertEquals("2", badge.getText().toString());
		assertEquals("C-1001", PackingAssistantApp.getDevicePreferencesValue("CURRENTCONTAINER"));
	}
}
