/*
 * Drives the app through Robolectric to check the ways a packer reaches a packing note: by
 * scanning its number, by scanning a container linked to it, or by tapping a route, which opens
 * that route's next note. logInAt logs in once so the departments are stored, edits the chosen
 * department, and logs in again so the second login lands on the screen for that department's
 * mode. scanScreen and routesOfToday then follow the chain of started screens. Each test runs
 * twice, once per value of rest, which connect uses to pick the transport. Results are read from
 * device preference keys, toasts, dialogs and the started-activity queue.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.SelectDeliveryDayActivity;
import abs.pa.activity.SelectRouteActivity;
import abs.pa.activity.dialogs.ContainerTrackingDialog;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.activity.dialogs.SimpleMessageDialog;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;

/** Step 4: reach a packing note by scanning a note or a container, or as the next note of a route. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReachNoteTest extends AppTestBase {

	/**
	 * Names each run after its parameter, so the two runs appear as rest=false and rest=true.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "rest={0}")
	public static List<Object[]> transports() {
		// One row per run; the runner passes each Object[] to the constructor, false first.
		return Arrays.asList(new Object[] {false}, new Object[] {true});
	}

	/**
	 * The transport handed to connect, fixed for the whole run by the runner.
	 */
	private final boolean rest;

	public ReachNoteTest(boolean rest) {
		this.rest = rest;
	}

	/** Logs in on the login screen; follow(...) then waits for the screen it opens. */
	private static Activity logIn(String user, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the login fields are typed.
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, user, password);
		return login;
	}

	/**
	 * A first login stores the departments; the department then gets a workstation code (and
	 * container tracking where the server has it) as the user settings store them, and is chosen
	 * as the department choice stores it. The second login opens the screen of the packing mode.
	 */
	private Activity logInAt(String user, String password, long departmentId, String workstation) {
		connect(rest);
		Activity first = logIn(user, password);
		// The first login must have started its next screen before the department table is read,
		// because the departments are stored by then; the started intent itself is left unused.
		waitFor(() -> shadowOf(first).getNextStartedActivity() != null);
		PlantDepartmentDTO department = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(departmentId);
		department.setWorkstationCode(workstation);
		// Container tracking is switched on at both server and user level only for department 20.
		// Department 10 therefore asks for a note number, and the tests in department 20 get the
		// container prompts.
		department.setServerContainerTracking(departmentId == 20);
		department.setUserContainerTracking(departmentId == 20);
		DatabaseHelper.getInstance().getPlantDepartmentDbManager().update(department);
		// Stored as a string, the form the preference holds; the second login reads it back.
		PackingAssistantApp.setDevicePreferencesValue("CURRENTSELECTEDDEPID", String.valueOf(departmentId));
		return logIn(user, password);
	}

	private ScanPackingNoteActivity scanScreen(long departmentId, String workstation) throws Exception {
		// The scan tests all log in as packer, while the route tests log in as anna.
		return follow(logInAt("packer", "packer1", departmentId, workstation), ScanPackingNoteActivity.class);
	}

	private static void scan(EditText field, String number) {
		field.setText(number);
		// The done action stands for a scanner's enter key and starts the lookup of the typed
		// number.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static String pleaseScan(Activity screen) {
		return ((TextView) screen.findViewById(R.id.txtPleaseScan)).getText().toString();
	}

	private static PackingActivity assertOpens(Activity from, String noteNumber, String customer) throws Exception {
		PackingActivity packing = follow(from, PackingActivity.class);
		// The stored current note number is checked at once, but the customer name arrives later,
		// so it is polled.
		assertEquals(noteNumber, PackingAssistantApp.getDevicePreferencesValue("CURRENTPACKINGNOTENO"));
		TextView customerName = packing.findViewById(R.id.txtPackingNoteCustomerName);
		waitFor(() -> customer.contentEquals(customerName.getText()));
		return packing;
	}

	@SuppressWarnings("unchecked")
	private static <T extends DialogFragment> AlertDialog dialogOf(AppCompatActivity screen, Class<T> type) {
		// One-slot array, because a value a lambda captures must be effectively final; the lambda
		// hands the found fragment out through it.
		Fragment[] found = new Fragment[1];
		// Waits both for the fragment to be added and for its dialog to exist, because getDialog
		// stays null until the fragment has shown it. The first fragment of the type wins.
		waitFor(() -> (found[0] = screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
				.findFirst().orElse(null)) != null && ((T) found[0]).getDialog() != null);
		return (AlertDialog) ((T) found[0]).getDialog();
	}

	private static String message(android.app.Dialog dialog) {
		// android.R.id.message is the message view in an AlertDialog's layout.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the caller checks the
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scannedNoteOpensPacking() throws Exception {
		ScanPackingNoteActivity scan = scanScreen(10, "WS-A1");
		// Department 10 has no container tracking, so the screen asks for a packing note.
		assertEquals(text(R.string.txtPleaseScanPN), pleaseScan(scan));
		scan(scan.findViewById(R.id.etPackingNote), "5001");
		assertOpens(scan, "5001", "Hotel Astoria");
	}

	@Test
	public void unknownProcessedAndOtherDepartmentNotesStayOnScanScreen() throws Exception {
		ScanPackingNoteActivity scan = scanScreen(10, "WS-A1");
		EditText field = scan.findViewById(R.id.etPackingNote);
		// Three refusals in turn: 9999 is unknown, 5005 is already processed, and 5003 belongs to
		// Packing Hall B while the user works in Packing Hall A. The first two only toast; the
		// third opens a message dialog.
		scan(field, "9999");
		waitFor(() -> text(R.string.CODE_PACKING_NOTE_INVALID, "9999").equals(lastToast()));
		scan(field, "5005");
		waitFor(() -> text(R.string.CODE_PACKING_NOTE_ALREADY_PROCESSED).equals(lastToast()));
		scan(field, "5003");
		assertEquals(text(R.string.CODE_PACKING_NOTE_INCORRECT_PLANT_DEP, "Packing Hall B", "Packing Hall A"),
				message(dialogOf(scan, SimpleMessageDialog.class)));
		// None of the three scans may have left the scan screen.
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	/** Checks the parked-note question and gives the minutes since the parking time it names. */
	private static long minutesSinceParked(AlertDialog question, String employee) throws Exception {
		// Takes the text between " at " and " by " as the parking time, then rebuilds the whole
		// message from the resource with it, so the rest of the wording is checked exactly.
		String parkedAt = message(question).replaceAll(".* at (.*) by .*", "$1");
		assertEquals(text(R.string.msgPackingInProgressParked, parkedAt, employee), message(question));
		// Parses the dd-MM-yyyy HH:mm:ss form the message uses and divides the elapsed
		// milliseconds by 60000 with integer division, so 45 min 59 s gives 45.
		return (System.currentTimeMillis() - new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(parkedAt).getTime()) / 60000;
	}

	@Test
	public void noteParkedByAnotherAsksWithParkingTimeAndOpensOnYesOnly() throws Exception {
		ScanPackingNoteActivity scan = scanScreen(10, "WS-A1");
		EditText field = scan.findViewById(R.id.etPackingNote);
		scan(field, "5002");
		AlertDialog question = dialogOf(scan, QuestionYesNoDialog.class);
		// Note 5002 was parked by Anna Parker 45 whole minutes before now.
		assertEquals(45, minutesSinceParked(question, "Anna Parker"));
		// No closes the question and keeps the packer on the scan screen.
		press(question, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(scan).getNextStartedActivity());

		// Scanning the same note again asks again; Yes then takes the note over.
		scan(field, "5002");
		press(dialogOf(scan, QuestionYesNoDialog.class), DialogInterface.BUTTON_POSITIVE);
		assertOpens(scan, "5002", "Sunset Spa");
	}

	@Test
	public void containerLinkedToNoteOpensThatNote() throws Exception {
		ScanPackingNoteActivity scan = scanScreen(20, "WS-B1");
		// Department 20 tracks containers, so the same screen asks for a container instead.
		assertEquals(text(R.string.txtPleaseScanCt), pleaseScan(scan));
		scan(scan.findViewById(R.id.etPackingNote), "C-1002");
		assertOpens(scan, "5003", "City Clinic");
		// Reaching a note through its container also stores that container as current.
		assertEquals("C-1002", PackingAssistantApp.getDevicePreferencesValue("CURRENTCONTAINER"));
	}

	@Test
	public void noteWithoutContainerGetsTheScannedOneLinkedBeforePacking() throws Exception {
		ScanPackingNoteActivity scan = scanScreen(20, "WS-B1");
		scan(scan.findViewById(R.id.etPackingNote), "5010");
		AlertDialog tracking = dialogOf(scan, ContainerTrackingDialog.class);
		// The tracking dialog's negative button is disabled here, because this note has no
		// container yet.
		assertFalse(tracking.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		EditText container = tracking.findViewById(R.id.etContainerNr);
		// C-1002 is already linked to note 5003 and C-9999 is unknown. Each gets its toast and the
		// dialog stays open; only the free C-1001 is taken.
		scan(container, "C-1002");
		waitFor(() -> text(R.string.CODE_CONTAINER_ALREADY_SCANNED).equals(lastToast()));
		scan(container, "C-9999");
		waitFor(() -> text(R.string.CODE_CONTAINER_INVALID, "C-9999").equals(lastToast()));
		scan(container, "C-1001");
		assertOpens(scan, "5010", "Harbour Inn");
		assertEquals("C-1001", PackingAssistantApp.getDevicePreferencesValue("CURRENTCONTAINER"));
		// The server linked it: the container now opens its note.
		scan(scan.findViewById(R.id.etPackingNote), "C-1001");
		assertOpens(scan, "5010", "Harbour Inn");
	}

	/** Chooses today, the first delivery day, and waits for its routes. */
	private static SelectRouteActivity routesOfToday(Activity login, int routeCount) throws Exception {
		SelectDeliveryDayActivity days = follow(login, SelectDeliveryDayActivity.class);
		View today = days.findViewById(R.id.selectFirstDeliveryDay);
		// The day button becomes visible only once the days have loaded, so the test waits for it
		// before clicking.
		waitFor(() -> today.getVisibility() == View.VISIBLE);
		today.performClick();
		SelectRouteActivity routes = follow(days, SelectRouteActivity.class);
		RecyclerView list = routes.findViewById(R.id.listViewRoutes);
		// The route list fills asynchronously; waiting for the exact count also checks how many
		// routes the day has.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == routeCount);
		return routes;
	}

	/** Taps the route at that position of the list (today in department 10: routes 1, 2, 3). */
	private static void tapRoute(SelectRouteActivity routes, int position) {
		RecyclerView list = routes.findViewById(R.id.listViewRoutes);
		// Gives the list a fixed 480 by 800 size and lays it out so view holders are bound;
		// without a layout, findViewHolderForAdapterPosition finds none.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void routeOpensNextNoteOfThisEmployeeAtOnce() throws Exception {
		// Anna in department 10 goes through the delivery days; position 0 is route 1.
		SelectRouteActivity routes = routesOfToday(logInAt("anna", "anna1", 10, "WS-A1"), 3);
		tapRoute(routes, 0);
		assertOpens(routes, "5002", "Sunset Spa");
		// The chosen route id is kept as a string preference.
		assertEquals("1", PackingAssistantApp.getDevicePreferencesValue("CURRENTSELECTEDROUTEID"));
	}

	@Test
	public void routeNoteHeldByAnotherAsksAndARefusedOneIsSkipped() throws Exception {
		// Peter Packer takes note 5004 of route 2 and parks it; parking asks to print the parked sheet.
		ScanPackingNoteActivity scan = scanScreen(10, "WS-A1");
		scan(scan.findViewById(R.id.etPackingNote), "5004");
		PackingActivity packing = assertOpens(scan, "5004", "City Clinic");
		// Parking raises a yes/no question about printing. It is only awaited and left unanswered,
		// and the test moves on as anna.
		packing.findViewById(R.id.action_park).performClick();
		dialogOf(packing, QuestionYesNoDialog.class);

		// A plain login is enough now, because the department setup from the first login is still
		// stored.
		SelectRouteActivity routes = routesOfToday(logIn("anna", "anna1"), 3);
		tapRoute(routes, 1);
		String ask = text(R.string.msgDoYouWantToPack, "Peter Packer");
		// This question is a plain AlertDialog rather than a fragment, so it is taken from the
		// latest dialog Robolectric has recorded.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ask.equals(message(ShadowDialog.getLatestDialog())));
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Refusing records the note number in the refused list; after a single refusal the list is
		// just 5004.
		assertEquals("5004", PackingAssistantApp.getRefusedPackingNoteNumbers());

		tapRoute(routes, 1);
		// With its held note refused, route 2 offers nothing more, so only a toast appears and no
		// screen starts.
		waitFor(() -> text(R.string.msgNoPackingNotesForThisRoute).equals(lastToast()));
		assertNull(shadowOf(routes).getNextStartedActivity());
	}

	@Test
	public void containerOfNoteParkedByAnotherAsksAndYesReleasesIt() throws Exception {
		// Anna takes note 5003 as the next note of route 6 (department 20), leaves its container
		// dialog (the note has a container) and parks it.
		SelectRouteActivity routes = routesOfToday(logInAt("anna", "anna1", 20, "WS-B1"), 1);
		tapRoute(routes, 0);
		// Here the container dialog can be left with its negative button, because note 5003
		// already has a container.
		press(dialogOf(routes, ContainerTrackingDialog.class), DialogInterface.BUTTON_NEGATIVE);
		PackingActivity packing = assertOpens(routes, "5003", "City Clinic");
		packing.findViewById(R.id.action_park).performClick();
		// Parking closes the packing screen before the next user logs in.
		waitFor(packing::isFinishing);

		ScanPackingNoteActivity scan = follow(logIn("packer", "packer1"), ScanPackingNoteActivity.class);
		scan(scan.findViewById(R.id.etPackingNote), "C-1002");
		AlertDialog question = dialogOf(scan, QuestionYesNoDialog.class);
		// The note was parked within the same minute, so the elapsed time rounds down to 0.
		assertEquals(0, minutesSinceParked(question, "Anna Parker"));
		// Yes releases the parking, which is why the next scan of C-1002 opens the note without a
		// question.
		press(question, DialogInterface.BUTTON_POSITIVE);
		assertOpens(scan, "5003", "City Clinic");
		// Released: the container now opens the note without asking.
		scan(scan.findViewById(R.id.etPackingNote), "C-1002");
		assertOpens(scan, "5003", "City Clinic");
	}
}
