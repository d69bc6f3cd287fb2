/*
 * Checks the dialog that scans uniquely coded items and bundles on note 5001, with each test run
 * once per transport. openNote logs in, saves user settings with the bundle switch, and opens the
 * note. tapLine, openDialog and scan then drive the packing screen, while the fields packing and
 * dialog hold the current screen and dialog between helpers. The dialog's status and items-left
 * texts show each scan's answer, and yes/no questions are found under the empty tag. The bottom
 * text names the current line, so a line moving on shows up as that text changing.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.UserSettingsActivity;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.activity.dialogs.UniqueItemScanDialog;

/** Note 5001: line 1012 (row 1) bed sheets in bundles of 5, line 1014 (row 3) code-unique jackets. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UniqueItemScanTest extends AppTestBase {

	@ParameterizedRobolectricTestRunner.Parameters(name = "rest={0}")
	public static List<Object[]> transports() {
		return Arrays.asList(new Object[] {false}, new Object[] {true});
	}

	private final boolean rest;
	/**
	 * Set by openNote and swapped by the test that packs the same note on two screens; every
	 * helper reads from this field.
	 */
	private PackingActivity packing;
	/**
	 * Replaced on each openDialog call; it is null when no fragment carries the tag.
	 */
	private UniqueItemScanDialog dialog;

	public UniqueItemScanTest(boolean rest) {
		this.rest = rest;
	}

	/** First login, user settings saved with workstation WS-A1 and the scan-bundles switch, note 5001 scanned. */
	private void openNote(boolean scanBundles) throws Exception {
		connect(rest);
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		typeLogin(login, "packer", "packer1");
		// The first login opens user settings; saving them moves on to the scan screen.
		UserSettingsActivity settings = follow(login, UserSettingsActivity.class);
		((Switch) settings.findViewById(R.id.switchScanBundles)).setChecked(scanBundles);
		((EditText) settings.findViewById(R.id.etWorkstationCode)).setText("WS-A1");
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		ScanPackingNoteActivity scan = follow(settings, ScanPackingNoteActivity.class);
		EditText note = scan.findViewById(R.id.etPackingNote);
		note.setText("5001");
		note.onEditorAction(EditorInfo.IME_ACTION_DONE);
		packing = follow(scan, PackingActivity.class);
		// The bottom text fills once the note's lines have loaded.
		waitFor(() -> line().length() > 0);
	}

	private String line() {
		return ((TextView) packing.findViewById(R.id.bottomNavTextView)).getText().toString();
	}

	/** Taps the row; returns the floating button's icon rotation (90: the scan icon). */
	private float tapLine(int row) {
		RecyclerView list = packing.findViewById(R.id.packingProductList);
		// The list needs a size and a layout before there are view holders to click.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		list.findViewHolderForAdapterPosition(row).itemView.performClick();
		// Row 1 gives 0 when bundle scanning is off and row 3 gives 90, which matches the icon
		// value in the doc comment.
		return packing.findViewById(R.id.floatingButtonImageNoBundles).getRotation();
	}

	private void openDialog(int row) {
		tapLine(row);
		packing.findViewById(R.id.floatingButtonRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The idle lets the fragment transaction finish, so the dialog can then be found under its
		// tag uiDialog.
		dialog = (UniqueItemScanDialog) packing.getSupportFragmentManager().findFragmentByTag("uiDialog");
	}

	private TextView view(int id) {
		return dialog.getDialog().findViewById(id);
	}

	private String status() {
		return view(R.id.msgScanningStatus).getText().toString();
	}

	private String left() {
		return view(R.id.txtNumberOfItemsLeft).getText().toString();
	}

	/** Types the code as a scanner does (enter) and waits for the dialog's answer. */
	private void scan(String code, BooleanSupplier answered) {
		// Clearing the status first makes the wait see only the answer to this scan, not the
		// previous one.
		view(R.id.msgScanningStatus).setText("");
		EditText field = (EditText) view(R.id.editTextScanUI);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(answered);
	}

	private void scan(String code, String expectedStatus, String expectedLeft) {
		// Waits for any status text, then checks the exact text and the count.
		scan(code, () -> status().length() > 0);
		assertEquals(expectedStatus, status());
		assertEquals(expectedLeft, left());
	}

	private boolean asked() {
		// The question fragment is registered under the empty tag.
		return packing.getSupportFragmentManager().findFragmentByTag("") instanceof QuestionYesNoDialog;
	}

	private AlertDialog question() {
		waitFor(this::asked);
		return (AlertDialog) ((QuestionYesNoDialog) packing.getSupportFragmentManager().findFragmentByTag("")).getDialog();
	}

	/** Checks the question's text and answers it. */
	private void answer(String expectedQuestion, boolean yes) {
		AlertDialog question = question();
		assertEquals(expectedQuestion, ((TextView) question.findViewById(android.R.id.message)).getText().toString());
		question.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void complete() {
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void scannedItemsCountDownAndAFullLineMovesOn() throws Exception {
		openNote(false);
		assertEquals(0f, tapLine(1), 0f);
		assertEquals(90f, tapLine(3), 0f);
		openDialog(3);
		assertEquals("3", left());
		// Four refusals leave the count at 3: an unknown code, an item already scanned out,
		// another related customer's item, and another product's item.
		scan("UI-0000", text(R.string.CODE_UNIQUE_ITEM_NOT_FOUND), "3");
		scan("UI-3005", text(R.string.CODE_UNIQUE_ITEM_ALREADY_SCANNED_OUT), "3");
		scan("UI-3006", text(R.string.CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_RELATED_CUSTOMER), "3");
		scan("UI-9001", text(R.string.CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_PRODUCT), "3");
		scan("UI-3001", text(R.string.msgScanOK), "2");
		scan("UI-3002", text(R.string.msgScanOK), "1");
		// The third good item fills the line, so the dialog closes instead of showing a status,
		// and the bottom text moves on.
		scan("UI-3003", () -> !dialog.isAdded());
		assertEquals("Towel white", line());
		// The full line opens again with nothing left to scan.
		openDialog(3);
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("0", left());
	}

	@Test
	public void itemOfAnotherLineIsAskedAboutAndSentAgainOnlyOnYes() throws Exception {
		openNote(false);
		openDialog(3);
		// UI-1001 is the product of another line, so the dialog asks instead of answering.
		scan("UI-1001", () -> asked());
		answer(text(R.string.msgNotCurrentProduct), false);
		// No drops the scan: the status stays empty and the count stays at 3. A second scan
		// answered with Yes is then accepted.
		assertEquals("", status());
		assertEquals("3", left());
		scan("UI-1001", () -> asked());
		answer(text(R.string.msgNotCurrentProduct), true);
		waitFor(() -> status().length() > 0);
		assertEquals(text(R.string.msgScanOK), status());
	}

	@Test
	public void completeWithItemsLeftAsksAndShortsAnUnscannedLineFully() throws Exception {
		openNote(false);
		openDialog(3);
		complete();
		// With nothing scanned, Complete asks to short all 3. No keeps the dialog open; Yes shorts
		// the line and moves on.
		answer(text(R.string.msgFullyShortUI, "3"), false);
		assertTrue(dialog.isAdded());
		complete();
		answer(text(R.string.msgFullyShortUI, "3"), true);
		waitFor(() -> line().equals("Towel white"));
		assertFalse(dialog.isAdded());

		openDialog(3);
		scan("UI-3001", text(R.string.msgScanOK), "2");
		complete();
		// After one scan, the question names the 2 items still open.
		answer(text(R.string.msgUIPoolScan, "2"), true);
		waitFor(() -> !dialog.isAdded());
		assertEquals("Towel white", line());
	}

	@Test
	public void fullyShortingALineOfANoteCompletedElsewhereShowsTheServerError() throws Exception {
		openNote(false);
		PackingActivity mine = packing;
		// The same note on another screen: three lines delivered, the jackets fully shorted, completed.
		packing = Robolectric.buildActivity(PackingActivity.class).setup().get();
		// Each line except the jackets is passed on with the right button, and the loop waits for
		// each line's name before pressing.
		for (String next : new String[] {"Towel white", "Bed sheet", "Pillow", "Uniform jacket"}) {
			waitFor(() -> line().equals(next));
			if (!next.equals("Uniform jacket")) {
				packing.findViewById(R.id.floatingButtonRight).performClick();
			}
		}
		openDialog(3);
		complete();
		answer(text(R.string.msgFullyShortUI, "3"), true);
		// The server's answer clears the bottom line once no line is left.
		waitFor(() -> !dialog.isAdded() && line().isEmpty());
		packing.findViewById(R.id.floatingButtonRight).performClick();
		// On this screen the question's text is the complete button's label.
		answer(text(R.string.btnComplete), true);
		PackingActivity other = packing;
		waitFor(other::isFinishing);

		// Back on the first screen, which still offers the note; the server refuses the short with
		// the already-processed error.
		packing = mine;
		openDialog(3);
		complete();
		answer(text(R.string.msgFullyShortUI, "3"), true);
		waitFor(() -> text(R.string.CODE_PACKING_NOTE_ALREADY_PROCESSED).equals(lastToast()));
	}

	@Test
	public void bundleScanningCountsBundlesAndLooseItems() throws Exception {
		openNote(true);
		// With bundle scanning on, row 1 shows the scan icon.
		assertEquals(90f, tapLine(1), 0f);
		openDialog(1);
		// Two bundles of 5 are left.
		assertEquals("2", left());
		assertEquals(text(R.string.txtBundleQty, 5), view(R.id.txtBundleSize).getText().toString());
		// UB-2004 belongs to customer 7002. UB-2005 is already scanned out, and UB-2001-1 is an
		// item inside a bundle, refused on its own.
		scan("UB-2004", text(R.string.CODE_UNIQUE_BUNDLE_BELONGS_TO_ANOTHER_CUSTOMER, 7002L), "2");
		scan("UB-2005", text(R.string.CODE_UNIQUE_BUNDLE_ALREADY_SCANNED_OUT), "2");
		scan("UB-2001-1", text(R.string.CODE_UNIQUE_ITEM_PART_OF_A_UNIQUE_BUNDLE), "2");
		// UB-9002 is a product not on the note; No drops it.
		scan("UB-9002", () -> asked());
		answer(text(R.string.msgProductNotOnPackingNote), false);
		scan("UB-2001", text(R.string.msgScanOK), "1");
		// UB-2003 holds 3 instead of 5. It is taken with a warning, no whole bundle is left, and
		// the 2 loose items show as bundles + 2.
		scan("UB-2003", text(R.string.CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH, 3, 5), "0");
		assertEquals(text(R.string.bundles) + " + 2", view(R.id.txtBundleSize).getText().toString());
		// UB-2002 would exceed the quantity. Yes takes it anyway, the line is full, and the bottom
		// text moves on to Pillow.
		scan("UB-2002", () -> asked());
		answer(text(R.string.msgExceedQty), true);
		waitFor(() -> !dialog.isAdded());
		assertEquals("Pillow", line());
	}
}
