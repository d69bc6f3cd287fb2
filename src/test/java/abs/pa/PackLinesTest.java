/*
 * Packs a note's lines on PackingActivity, with each test run over SOAP and over REST. open logs
 * in, gives Packing Hall A a workstation code, logs in again, and reaches the note either through
 * the scan screen or, when PAMODE is false, through CURRENTPACKINGNOTENO. row scrolls a position
 * into view and idles the looper so its holder exists. swipe reports a swipe straight to the
 * screen's swipe controller, and complete and answer drive the quantity dialog and the exceed
 * question that can follow. reload fetches the note again, so tests can check what the server kept
 * rather than only what the screen shows.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.PackingBaseActivity;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.adapters.PackingNoteListSwipeController;
import abs.pa.activity.adapters.PackingProductsListAdapter;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;

/** Step 5: packing a note's lines on PackingActivity, over SOAP and over REST. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PackLinesTest extends AppTestBase {

	@ParameterizedRobolectricTestRunner.Parameters(name = "rest={0}")
	public static List<Object[]> transports() {
		// Each inner array is one run: rest=false, then rest=true.
		return Arrays.asList(new Object[][] {{false}, {true}});
	}

	private final boolean rest;

	public PackLinesTest(boolean rest) {
		this.rest = rest;
	}

	private Intent logIn(String user, String password) {
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, user, password);
		Intent[] next = new Intent[1];
		// Waits only for a started activity; both logins in open are expected to succeed.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Logs in, gives Packing Hall A a workstation code as the user settings store it, logs in again
	 * and opens the note: scanned on the scan screen, or for paperless users stored and started as
	 * RetrievePackingNoteCommon does after a route.
	 */
	private PackingActivity open(String user, String password, String note) throws Exception {
		connect(rest);
		logIn(user, password);
		PlantDepartmentDTO hallA = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(10L);
		hallA.setWorkstationCode("WS-A1");
		DatabaseHelper.getInstance().getPlantDepartmentDbManager().update(hallA);
		Intent next = logIn(user, password);
		PackingActivity packing;
		// The PAMODE value stored by the login decides the path: scanning on the scan screen, or
		// the paperless path through the preference.
		if (Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue("PAMODE"))) {
			assertEquals(ScanPackingNoteActivity.class.getName(), next.getComponent().getClassName());
			ScanPackingNoteActivity scan = Robolectric.buildActivity(ScanPackingNoteActivity.class, next).setup().get();
			EditText number = scan.findViewById(R.id.etPackingNote);
			number.setText(note);
			number.onEditorAction(EditorInfo.IME_ACTION_DONE);
			packing = follow(scan, PackingActivity.class);
		} else {
			PackingAssistantApp.setDevicePreferencesValue("CURRENTPACKINGNOTENO", note);
			// An explicit intent with no extras, so the note comes from CURRENTPACKINGNOTENO.
			packing = Robolectric.buildActivity(PackingActivity.class, new Intent(PackingAssistantApp.getContext(), PackingActivity.class)).setup().get();
		}
		// Waits for both the adapter and a holder for row 0, so tests can read the first line at
		// once.
		waitFor(() -> list(packing).getAdapter() != null && row(packing, 0) != null);
		return packing;
	}

	private static RecyclerView list(Activity packing) {
		return packing.findViewById(R.id.packingProductList);
	}

	/** The line's row, scrolled into view (the screen shows about three lines). */
	private static View row(Activity packing, int position) {
		// Scrolling and then idling lets the list lay out the target row. A missing holder is
		// returned as null, so row can serve inside waitFor conditions that retry.
		list(packing).scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView.ViewHolder holder = list(packing).findViewHolderForAdapterPosition(position);
		return holder != null ? holder.itemView : null;
	}

	private static String rowText(Activity packing, int position, int id) {
		return ((TextView) row(packing, position).findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity packing, int position, int id) {
		return row(packing, position).findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int selected(Activity packing) {
		return ((PackingProductsListAdapter) list(packing).getAdapter()).getSelectedPosition();
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A swipe as ItemTouchHelper reports it to the screen's swipe controller. */
	private static DialogFragment swipe(PackingActivity packing, int position, int direction, String tag) throws Exception {
		// The swipe controller is a private field of PackingBaseActivity, so it is read by
		// reflection and called directly instead of simulating a touch gesture.
		Field controller = PackingBaseActivity.class.getDeclaredField("packingNoteListSwipeController");
		controller.setAccessible(true);
		// row is called only to scroll the position into view, so that
		// findViewHolderForAdapterPosition finds a holder.
		row(packing, position);
		((PackingNoteListSwipeController) controller.get(packing)).onSwiped(list(packing).findViewHolderForAdapterPosition(position), direction);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the dialog the swipe opened is looked up by its tag.
		return dialog(packing, tag);
	}

	private static DialogFragment dialog(PackingActivity packing, String tag) {
		return (DialogFragment) packing.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Types the quantity in the dialog's first field and taps Complete. */
	private static void complete(DialogFragment dialog, int field, String quantity) {
		((EditText) dialog.getDialog().findViewById(field)).setText(quantity);
		// The positive button is the dialog's Complete button, and click idles afterwards so any
		// follow-up dialog exists.
		click(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void answer(PackingActivity packing, int button) {
		// The exceed question is a dialog fragment with an empty tag. Its message must be
		// warningExceedDelivery before either button is tapped.
		DialogFragment question = dialog(packing, "");
		assertEquals(text(R.string.warningExceedDelivery), ((TextView) question.getDialog().findViewById(android.R.id.message)).getText().toString());
		click(((AlertDialog) question.getDialog()).getButton(button));
	}

	/** Fetches the note again (refreshData) and waits for the new list. */
	private static void reload(PackingActivity packing) {
		// The old adapter is kept so the wait can tell when refreshData has installed a new one.
		Object before = list(packing).getAdapter();
		packing.refreshData();
		waitFor(() -> list(packing).getAdapter() != before && row(packing, 0) != null);
	}

	@Test
	public void buttonDeliversSelectedLineAndSelectsNext() throws Exception {
		PackingActivity packing = open("packer", "packer1", "5001");
		View button = packing.findViewById(R.id.floatingButtonRight);
		assertEquals(0, selected(packing));
		click(button);
		waitFor(() -> shown(packing, 0, R.id.pnlDone));
		assertEquals(1, selected(packing));
		reload(packing);
		assertTrue(shown(packing, 0, R.id.pnlDone));
		click(row(packing, 3));
		assertEquals(3, selected(packing));
		assertEquals("Uniform jacket", ((TextView) packing.findViewById(R.id.bottomNavTextView)).getText().toString());
		assertEquals(90f, packing.findViewById(R.id.floatingButtonImageNoBundles).getRotation(), 0f);
		click(button);
		assertNotNull(dialog(packing, "uiDialog"));
	}

	@Test
	public void leftHandedUserGetsMirroredBarAndButtonTurnsGreenWhenAllIsPacked() throws Exception {
		// For anna the right button is gone and the left one shows. The bar starts with the text,
		// which is right-aligned.
		PackingActivity packing = open("anna", "anna1", "5007");
		View left = packing.findViewById(R.id.floatingButtonLeft);
		ViewGroup bar = packing.findViewById(R.id.bottomNavigationLayout);
		assertEquals(View.GONE, packing.findViewById(R.id.floatingButtonRight).getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(R.id.bottomNavTextView, bar.getChildAt(0).getId());
		// Masking with HORIZONTAL_GRAVITY_MASK drops any vertical bits before comparing.
		assertEquals(Gravity.RIGHT, ((TextView) bar.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// No line of this note comes in bundles, so there is nothing to enforce.
		assertFalse(((Toolbar) packing.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionEnforceBundles).isVisible());
		click(left);
		waitFor(() -> shown(packing, 0, R.id.pnlDone));
		assertEquals(ContextCompat.getColor(packing, R.color.colorGreen), left.getBackgroundTintList().getDefaultColor());
	}

	@Test
	public void swipesShortAndIncreaseLines() throws Exception {
		PackingActivity packing = open("packer", "packer1", "5001");
		complete(swipe(packing, 0, ItemTouchHelper.LEFT, "shortingDialog"), R.id.txtPackedOrShortedPieces, "15");
		waitFor(() -> shown(packing, 0, R.id.layoutPackedAndShorted));
		complete(swipe(packing, 1, ItemTouchHelper.RIGHT, "increasingDialog"), R.id.txtIncreasePieces, "2");
		waitFor(() -> shown(packing, 1, R.id.layoutPackedAndShorted));
		reload(packing);
		assertEquals(text(R.string.txtShorted, 5), rowText(packing, 0, R.id.valueShorted));
		assertEquals(text(R.string.txtIncreased, 2), rowText(packing, 1, R.id.valueShorted));
	}

	@Test
	public void shortingBelowMinimumAsksFirstAndYesSends() throws Exception {
		PackingActivity packing = open("packer", "packer1", "5001");
		DialogFragment shorting = swipe(packing, 2, ItemTouchHelper.LEFT, "shortingDialog");
		complete(shorting, R.id.txtPackedOrShortedPieces, "1");
		answer(packing, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(R.string.msgDeliveredUpdatedOK).equals(lastToast()));
		assertEquals(text(R.string.txtShorted, 3), rowText(packing, 2, R.id.valueShorted));
		assertNull(dialog(packing, "shortingDialog"));
	}

	@Test
	public void increasingAboveMaximumAsksFirstAndNoKeepsDialog() throws Exception {
		PackingActivity packing = open("packer", "packer1", "5001");
		DialogFragment increasing = swipe(packing, 2, ItemTouchHelper.RIGHT, "increasingDialog");
		complete(increasing, R.id.txtIncreasePieces, "3");
		answer(packing, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(increasing.getDialog().isShowing());
		reload(packing);
		assertEquals(View.GONE, row(packing, 2).findViewById(R.id.layoutPackedAndShorted).getVisibility());
	}

	@Test
	public void enforcedBundlesShowBundlesAndRest() throws Exception {
		// Note 5004 shows the enforce-bundles item. performIdentifierAction runs it as a tap
		// would.
		PackingActivity packing = open("packer", "packer1", "5004");
		Toolbar toolbar = packing.findViewById(R.id.toolbar);
		assertTrue(toolbar.getMenu().findItem(R.id.actionEnforceBundles).isVisible());
		toolbar.getMenu().performIdentifierAction(R.id.actionEnforceBundles, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(packing, 1, R.id.layoutBundlesNotEnforced));
		assertEquals(text(R.string.txtBundleQty, 5), rowText(packing, 1, R.id.valueListNEBundleQty));
		assertEquals("2", rowText(packing, 1, R.id.valueListNEToPack));
		click(row(packing, 1));
		assertEquals(View.VISIBLE, packing.findViewById(R.id.layoutButtonNotEnforced).getVisibility());
		assertEquals(text(R.string.txtBundleQty, 5), ((TextView) packing.findViewById(R.id.valueNEBundleQty)).getText().toString());
		assertEquals("2", ((TextView) packing.findViewById(R.id.valueNERemainingQty)).getText().toString());
	}

	@Test
	public void serverErrorOnUpdateKeepsLineOpen() throws Exception {
		PackingActivity packing = open("packer", "packer1", "5007");
		// The same note, packed and completed on another screen first.
		PackingActivity other = Robolectric.buildActivity(PackingActivity.class, new Intent(PackingAssistantApp.getContext(), PackingActivity.class)).setup().get();
		waitFor(() -> row(other, 0) != null);
		click(other.findViewById(R.id.floatingButtonRight));
		waitFor(() -> shown(other, 0, R.id.pnlDone));
		click(other.findViewById(R.id.floatingButtonRight));
		waitFor(other::isFinishing);
		click(packing.findViewById(R.id.floatingButtonRight));
		waitFor(() -> text(R.string.CODE_PACKING_NOTE_ALREADY_PROCESSED).equals(lastToast()));
		assertEquals(View.GONE, row(packing, 0).findViewById(R.id.pnlDone).getVisibility());
	}
}
