/*
 * Covers the screens a logged-in paperless user sees, once over SOAP and once over REST: delivery
 * day cards, route rows with alerts and completed-route hiding, switching departments through a
 * toolbar dialog, a department the server does not know, and the packing screen with its note
 * remark. logIn performs two logins with workstation codes stored in between. days() builds the
 * delivery day screen from the intent the second login starts and waits for all four cards. row
 * forces a measure and layout on a list so its view holders exist before their texts are read.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.SelectDeliveryDayActivity;
import abs.pa.activity.SelectRouteActivity;
import abs.pa.activity.adapters.RouteListAdapter;
import abs.pa.dao.PARouteControlDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.db.PlantDepartmentDbManager;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.Utils;

/** The main screens of a logged-in paperless user (anna, department 10), over SOAP and REST. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MainScreensTest extends AppTestBase {

	/**
	 * Ids of the four day cards; positions 0 to 3 in this array are the day indexes that dayText
	 * and doneMark take.
	 */
	private static final int[] DAYS = {R.id.selectFirstDeliveryDay, R.id.selectSecondDeliveryDay, R.id.selectThirdDeliveryDay, R.id.selectFourthDeliveryDay};

	@ParameterizedRobolectricTestRunner.Parameters(name = "rest={0}")
	public static List<Object[]> transports() {
		return Arrays.asList(new Object[] {false}, new Object[] {true});
	}

	private final boolean rest;

	public MainScreensTest(boolean rest) {
		this.rest = rest;
	}

	/**
	 * Logs in once (that opens the user settings), gives each department its workstation code as
	 * the user settings store it, logs in again and returns the screen the login opens.
	 */
	private Intent logIn() {
		connect(rest);
		// Pass 0 logs in and stores workstation codes; pass 1 logs in again and returns the intent
		// it starts.
		for (int i = 0; i < 2; i++) {
			Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
			typeLogin(login, "anna", "anna1");
			Intent[] next = new Intent[1];
			// Unlike LoginTest, this waits only for a started activity, because these logins are
			// expected to succeed.
			waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
			if (i == 1) {
				return next[0];
			}
			PlantDepartmentDbManager departments = DatabaseHelper.getInstance().getPlantDepartmentDbManager();
			for (PlantDepartmentDTO department : departments.queryForAll()) {
				// Department 10 gets WS-A1, department 20 gets WS-B1, and every other department
				// gets WS-C1.
				department.setWorkstationCode(department.getId() == 10 ? "WS-A1" : department.getId() == 20 ? "WS-B1" : "WS-C1");
				departments.update(department);
			}
		}
		return null;
	}

	private SelectDeliveryDayActivity days() {
		Intent next = logIn();
		assertEquals(SelectDeliveryDayActivity.class.getName(), next.getComponent().getClassName());
		SelectDeliveryDayActivity days = Robolectric.buildActivity(SelectDeliveryDayActivity.class, next).setup().get();
		// The day cards become visible once the days have loaded, so the wait is for all four to
		// show.
		waitFor(() -> shownDays(days) == 4);
		return days;
	}

	private static int shownDays(Activity activity) {
		int shown = 0;
		for (int day : DAYS) {
			// Counts visible cards only; hidden and gone cards add nothing, so a department
			// without days gives 0.
			shown += activity.findViewById(day).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	private static String dayText(Activity activity, int day, int id) {
		return ((TextView) activity.findViewById(DAYS[day]).findViewById(id)).getText().toString();
	}

	private static boolean doneMark(Activity activity, int day) {
		return activity.findViewById(DAYS[day]).findViewById(R.id.imageDeliveryDayDone).getVisibility() == View.VISIBLE;
	}

	/** Lays the list out and returns row i's view. */
	private static View row(RecyclerView list, int i) {
		// Measuring and laying the list out at exactly 1080 by 4000 pixels makes it create holders
		// for the positions that fit. For other positions findViewHolderForAdapterPosition returns
		// null, and the itemView access then fails with a NullPointerException.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	private static String rowText(RecyclerView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	@Test
	public void deliveryDaysShowPercentagesLabelsAndDoneMarkAndOpenRoutes() throws Exception {
		SelectDeliveryDayActivity days = days();
		assertEquals(text(R.string.lblToday), dayText(days, 0, R.id.lblDeliveryDayName));
		assertEquals(text(R.string.lblTomorrow), dayText(days, 1, R.id.lblDeliveryDayName));
		// Day 0 shows a packed percentage of 30 through the valueProgress format and has no done
		// mark, while day 2 has one.
		assertEquals(text(R.string.valueProgress, 30), dayText(days, 0, R.id.lblPackedPercentage));
		assertFalse(doneMark(days, 0));
		assertTrue(doneMark(days, 2));
		days.findViewById(DAYS[1]).performClick();
		SelectRouteActivity routes = follow(days, SelectRouteActivity.class);
		RecyclerView list = routes.findViewById(R.id.listViewRoutes);
		// Tomorrow has a single route, "101 North".
		waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("101 North", rowText(list, 0, R.id.txtRouteNoAndDesc));
	}

	@Test
	public void routesShowDeadlineAlertsAndHideCompletedOnes() throws Exception {
		SelectDeliveryDayActivity days = days();
		days.findViewById(DAYS[0]).performClick();
		SelectRouteActivity routes = follow(days, SelectRouteActivity.class);
		RecyclerView list = routes.findViewById(R.id.listViewRoutes);
		// Today has three routes. Row 0 is late and shows the red alert drawable; row 2 is
		// completed, so it shows the done mark and its alert is invisible.
		waitFor(() -> list.getAdapter().getItemCount() == 3);
		View late = row(list, 0);
		assertEquals(View.VISIBLE, late.findViewById(R.id.imageAlert).getVisibility());
		assertEquals(R.drawable.ic_alert_red, shadowOf(((ImageView) late.findViewById(R.id.imageAlert)).getDrawable()).getCreatedFromResId());
		View done = row(list, 2);
		assertEquals("103 East", ((TextView) done.findViewById(R.id.txtRouteNoAndDesc)).getText().toString());
		assertEquals(View.VISIBLE, done.findViewById(R.id.imageRouteDone).getVisibility());
		assertEquals(View.INVISIBLE, done.findViewById(R.id.imageAlert).getVisibility());

		// The menu item toggles. The first click stores HIDESELECTEDROUTES as "true" and leaves 2
		// rows; the second click brings back all 3.
		shadowOf(routes).clickMenuItem(R.id.actionHideCompletedRoutes);
		assertEquals("true", PackingAssistantApp.getDevicePreferencesValue("HIDESELECTEDROUTES"));
		assertEquals(2, list.getAdapter().getItemCount());
		shadowOf(routes).clickMenuItem(R.id.actionHideCompletedRoutes);
		assertEquals(3, list.getAdapter().getItemCount());

		// A Monday delivery packed on a later weekday (not today's) is packed in the week before.
		Calendar monday = Calendar.getInstance();
		// The loop adds a day before its first check, so it finds the next Monday strictly after
		// today, one to seven days ahead.
		do {
			monday.add(Calendar.DAY_OF_YEAR, 1);
		} while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		PARouteControlDTO packedWeekBefore = new PARouteControlDTO();
		packedWeekBefore.setPackingDeadline(12);
		// The packing day is kept off today's weekday number: 6 when Utils.getDayOfWeek gives 7
		// for today, and 7 otherwise.
		packedWeekBefore.setPackingDay(Utils.getDayOfWeek(new Date()) == 7 ? 6 : 7);
		// The adapter is replaced with this single route, using the Monday as the delivery date,
		// so only row 0 exists and it must show the alert.
		list.setAdapter(new RouteListAdapter(Collections.singletonList(packedWeekBefore), routes, Utils.fromDateToLongForLog(monday.getTime())));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageAlert).getVisibility());
	}

	/** Picks a department in the department choice of the toolbar. */
	private static void choose(SelectDeliveryDayActivity days, String department) {
		// The toolbar item opens the department dialog. It is found by its fragment tag once the
		// looper has run.
		shadowOf(days).clickMenuItem(R.id.txtCurrentPlantDepartment);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) days.getSupportFragmentManager().findFragmentByTag("selectDepartmentDialog");
		RecyclerView list = dialog.getDialog().findViewById(R.id.listDepartments);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Each row of the department list is itself a RadioButton and is matched by its text.
			// A name that is not listed ends the test with an AssertionError.
			RadioButton choice = (RadioButton) row(list, i);
			if (choice.getText().toString().equals(department)) {
				choice.performClick();
				return;
			}
		}
		throw new AssertionError(department + " not listed");
	}

	@Test
	public void choosingAnotherDepartmentReloadsItsDays() {
		SelectDeliveryDayActivity days = days();
		// Rows recycled for another department neither fire their old listener nor keep their check.
		shadowOf(days).clickMenuItem(R.id.txtCurrentPlantDepartment);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) days.getSupportFragmentManager().findFragmentByTag("selectDepartmentDialog");
		RecyclerView departments = dialog.getDialog().findViewById(R.id.listDepartments);
		// Row 0 is Packing Hall A, the current department, and is checked.
		RadioButton hallA = (RadioButton) row(departments, 0);
		RecyclerView.ViewHolder hallB = departments.findViewHolderForAdapterPosition(1);
		assertTrue(hallA.isChecked());
		// Rebinding Hall B's holder to position 0 must leave department 10 selected and the dialog
		// open.
		departments.getAdapter().bindViewHolder(hallB, 0);
		assertEquals("10", PackingAssistantApp.getCurrentSelectedDepartmentId());
		assertTrue(dialog.getDialog().isShowing());
		// Rebinding Hall A's holder to position 1 must clear its check.
		departments.getAdapter().bindViewHolder(departments.getChildViewHolder(hallA), 1);
		assertFalse(hallA.isChecked());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		choose(days, "Packing Hall B");
		assertEquals("20", PackingAssistantApp.getDevicePreferencesValue("CURRENTSELECTEDDEPID"));
		// Hall B's second day is the day after tomorrow.
		waitFor(() -> shownDays(days) == 2 && !text(R.string.lblTomorrow).equals(dayText(days, 1, R.id.lblDeliveryDayName)));
		assertEquals(text(R.string.lblToday), dayText(days, 0, R.id.lblDeliveryDayName));
		// Choosing a department also removes the dialog fragment.
		assertEquals(null, days.getSupportFragmentManager().findFragmentByTag("selectDepartmentDialog"));
	}

	@Test
	public void departmentWithoutDaysShowsNone() {
		SelectDeliveryDayActivity days = days();
		choose(days, "Returns");
		// A department without days shows no cards and raises no toast.
		waitFor(() -> shownDays(days) == 0);
		assertEquals(null, lastToast());
	}

	@Test
	public void serverErrorOnDeliveryDaysKeepsScreenAndShowsIt() {
		SelectDeliveryDayActivity days = days();
		// A department the device still has but the server no longer knows.
		PlantDepartmentDTO gone = new PlantDepartmentDTO();
		// Department 99 exists only in the local database. Choosing it gets the CODE_NODATAFOUND
		// toast, and the screen stays open with the four days it already had.
		gone.setId(99);
		gone.setDescription("Closed hall");
		gone.setWorkstationCode("WS-Z1");
		DatabaseHelper.getInstance().getPlantDepartmentDbManager().create(gone);
		choose(days, "Closed hall");
		waitFor(() -> lastToast() != null);
		assertEquals(text(R.string.CODE_NODATAFOUND), lastToast());
		assertFalse(days.isFinishing());
		assertEquals(4, shownDays(days));
	}

	@Test
	public void packingActivityOpensNoteWithRemarkAndFirstLineSelected() {
		logIn();
		// The activity is built with no intent extras, so the note to open is taken from
		// CURRENTPACKINGNOTENO.
		PackingAssistantApp.setDevicePreferencesValue("CURRENTPACKINGNOTENO", "5001");
		PackingActivity packing = Robolectric.buildActivity(PackingActivity.class).setup().get();
		TextView customer = packing.findViewById(R.id.txtPackingNoteCustomerName);
		waitFor(() -> customer != null && customer.getText().length() > 0);
		assertEquals("Hotel Astoria", customer.getText().toString());
		assertEquals("101 North", ((TextView) packing.findViewById(R.id.txtPackingNoteRouteNoAndDesc)).getText().toString());
		Calendar today = Calendar.getInstance();
		// Builds today's date as a yyyymmdd long; Calendar.MONTH counts from 0, hence the +1. For
		// example, the 5th of March gives year*10000 + 300 + 5, ending in 0305.
		long appToday = today.get(Calendar.YEAR) * 10000L + (today.get(Calendar.MONTH) + 1) * 100L + today.get(Calendar.DAY_OF_MONTH);
		assertEquals(Utils.formatLongDateOnlyDay(appToday), ((TextView) packing.findViewById(R.id.txtPackingNoteDate)).getText().toString());
		RecyclerView lines = packing.findViewById(R.id.packingProductList);
		assertEquals(4, lines.getAdapter().getItemCount());
		assertEquals("P100", rowText(lines, 0, R.id.valueListProductCode));
		assertEquals("20", rowText(lines, 0, R.id.valueListToBeDeliveredQty));
		assertEquals("Towel white", ((TextView) packing.findViewById(R.id.bottomNavTextView)).getText().toString());
		// The note's remark is shown in a dialog fragment tagged simpleMessageDialog.
		DialogFragment remark = (DialogFragment) packing.getSupportFragmentManager().findFragmentByTag("simpleMessageDialog");
		assertEquals("Deliver via the back entrance", ((TextView) remark.getDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
