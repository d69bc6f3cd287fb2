/*
 * Runs a dialog in which the user scans unique item codes for one packing note line and sees how
 * many are left to scan. Each scan goes to a validation service, over REST or SOAP depending on
 * the setting at call time, and the result handler (ScanUiPoolHelper or ScanUIPoolAsyncTask) gets
 * this dialog so it can call back into changeStatus and setDeliveredBundleQty. The remaining-count
 * text view also serves as state: a watcher on it closes the dialog and moves the activity to the
 * next line, and the Complete button reads it back. The host activity must be a PackingActivity,
 * and arguments must come from newInstance.
 */
package abs.pa.activity.dialogs;

import abs.pa.R;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.asynctasks.ScanUIPoolAsyncTask;
import abs.pa.customviews.AutoResizeTextView;
import abs.pa.dao.ConfigurationName;
import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.PackingNoteLine;
import abs.pa.dao.rest.request.PAUIPoolValidationAndProcessingRequestDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.helpers.ScanUiPoolHelper;
import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.ValidateAndProcessUIPoolWebService;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import org.ksoap2.serialization.SoapObject;

public class UniqueItemScanDialog extends DialogFragment {

	/**
	 * Set in onCreate; it is cast to PackingActivity to ask questions, run tasks and act after
	 * dismissal.
	 */
	private Activity activity;
	private PackingNote packingNote;
	private PackingNoteLine packingNoteLine;
	private EditText etIDCode;
	private LayoutInflater inflater;
	private TextView txtNoLeftToScan;
	private TextView txtBundleSize;
	private AutoResizeTextView scanningMessage;
	/**
	 * Together with hasScanBundles and a bundle quantity above 1, this switches the counter into
	 * bundle mode; both flags are read once, in onCreate.
	 */
	private boolean hasUniqueBundle;
	private boolean hasScanBundles;
	/**
	 * The most recently posted task that hides the status message; onPause removes it from the
	 * handler.
	 */
	private Runnable mRunnable;
	/**
	 * Used only to fill the CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH message.
	 */
	private int deliveredBundleQty;

	/**
	 * Status values for changeStatus, each choosing a background; any other value leaves the
	 * background as it was.
	 */
	public final static int SCAN_OK = 0;
	public final static int SCAN_ERROR = 1;
	public final static int SCAN_WARNING = 2;

	private final Handler handler = new Handler();

	private static final String PARAM_PN = "PARAM_PN";
	private static final String PARAM_PNL = "PARAM_PNL";

	/**
	 * Both objects go into the fragment arguments, which Android keeps when it recreates the
	 * fragment, so onCreate can always read them back.
	 */
	public static UniqueItemScanDialog newInstance(PackingNote packingNote, PackingNoteLine packingNoteLine) {
		UniqueItemScanDialog dialog = new UniqueItemScanDialog();
		Bundle args = new Bundle();
		args.putSerializable(PARAM_PN, packingNote);
		args.putSerializable(PARAM_PNL, packingNoteLine);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// getArguments is only non-null when the dialog was built through newInstance.
		packingNote = (PackingNote) getArguments().getSerializable(PARAM_PN);
		packingNoteLine = (PackingNoteLine) getArguments().getSerializable(PARAM_PNL);

		inflater = activity.getLayoutInflater();
		// The module flags must be set before onCreateDialog fills the counter.
		initData();
	}

	private void initData() {
		hasUniqueBundle = PackingAssistantApp.hasModule(ConfigurationName.UNIQUEBUNDLES);
		hasScanBundles = PackingAssistantApp.isScanBundlesActive();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = this.inflater.inflate(R.layout.dialog_scan_unique_item, null);
		initDialogUi(view);

		// Fills the counter before the watcher is added, so a line with nothing left to scan
		// opens the dialog instead of dismissing it before it is built.
		getNoLeftToScanAsText(true);
		this.initializeActions();

		// The positive button gets an empty listener here; its real handler is set after show().
		// AlertDialog's own handler would close the dialog on every click. setCancelable(false)
		// stops back presses and outside taps from closing it.
		final AlertDialog dialog = new AlertDialog.Builder(this.activity, R.style.AppDialogTheme)
				.setTitle(getString(R.string.titleScanUniqueItem, packingNoteLine.getProductDescription()))
				.setCancelable(false).setPositiveButton(this.activity.getString(R.string.btnComplete), (dialogInterface, which) -> {
				}).setView(view).create();
		dialog.show();
		// getButton returns null until the dialog is shown, so this must follow show().
		dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			// With zero or more left, the activity asks a yes/no question that includes the
			// remaining text. It uses msgFullyShortUI when nothing has been delivered yet. A
			// negative count closes the dialog directly.
			if (getNoLeftToScan() >= 0) {
				((PackingActivity) getActivity()).showQuestionDialog(
						String.format(
								getResources()
										.getString(packingNoteLine.getDeliveredQty() == 0 ? R.string.msgFullyShortUI
												: R.string.msgUIPoolScan),
								getNoLeftToScanAsText(false)),
						getResources().getString(R.string.yes), getResources().getString(R.string.no));
				((PackingActivity) getActivity()).setUIQuestion(true);
			} else {
				dismiss();
			}
		});

		return dialog;

	}

	/**
	 * Example in bundle mode, with 25 to deliver, 3 delivered and a bundle of 10: left is 22,
	 * bundlesLeft is 2, itemsLeft is 22 % 10 = 2, and the result is "2 " + txtBundleQty(10) + " +
	 * 2". With 7 left, bundlesLeft is 0 and the text becomes "0 " + bundles + " + 7". With 0 or
	 * less left, it is "0 ". Outside bundle mode it is the plain difference, which can be
	 * negative.
	 */
	public String getNoLeftToScanAsText(boolean anyFieldToUpdate) {
		if (hasUniqueBundle && hasScanBundles && packingNoteLine.getBundleQty() > 1) {
			int leftToSendQty = packingNoteLine.getToBeDeliveredQty() - packingNoteLine.getDeliveredQty();
			int bundlesLeft = leftToSendQty / packingNoteLine.getBundleQty();
			if (anyFieldToUpdate) {
				// In bundle mode the counter holds whole bundles only, and a negative remainder
				// shows as "0".
				txtNoLeftToScan.setText(leftToSendQty > 0 ? String.valueOf(bundlesLeft) : "0");
			}
			int itemsLeft = leftToSendQty;
			// Below one bundle's worth, every remaining item is a loose item, so no modulo is
			// taken.
			if (leftToSendQty >= packingNoteLine.getBundleQty()) {
				itemsLeft = leftToSendQty % packingNoteLine.getBundleQty();
			}
			String bundleText = leftToSendQty > 0 ? bundlesLeft > 0
					? String.format(getResources().getString(R.string.txtBundleQty), packingNoteLine.getBundleQty())
					: getString(R.string.bundles) : "";
			bundleText += itemsLeft > 0 ? " + " + itemsLeft : "";
			if (anyFieldToUpdate) {
				txtBundleSize.setText(bundleText);
			}
			return (leftToSendQty > 0 ? String.valueOf(bundlesLeft) + " " : "0 ") + bundleText;
		} else {
			if (anyFieldToUpdate) {
				txtNoLeftToScan.setText(
						String.valueOf(packingNoteLine.getToBeDeliveredQty() - packingNoteLine.getDeliveredQty()));
			}
			return String
					.valueOf(packingNoteLine.getToBeDeliveredQty() - packingNoteLine.getDeliveredQty());
		}
	}

	private void initDialogUi(View v) {
		this.txtNoLeftToScan = v.findViewById(R.id.txtNumberOfItemsLeft);
		this.txtBundleSize = v.findViewById(R.id.txtBundleSize);
		this.etIDCode = v.findViewById(R.id.editTextScanUI);
		this.scanningMessage = v.findViewById(R.id.msgScanningStatus);
	}

	private void initializeActions() {
		// listeners
		this.etIDCode.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false lets the default editor action handling continue after the scan is
            // sent.
            scanAction(etIDCode.getText().toString());
            return false;
        });

		txtNoLeftToScan.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// In bundle mode the counter is 0 while fewer than one bundle of loose items
				// remain (for example 7 left with a bundle of 10), and neither clause holds, so
				// the dialog stays open for those items. Outside bundle mode the counter equals
				// the remaining quantity, so 0 already means nothing is left.
				if (getNoLeftToScan() == 0 && ((packingNoteLine.getToBeDeliveredQty() - packingNoteLine.getDeliveredQty() <= 0) || (packingNoteLine.getToBeDeliveredQty() - packingNoteLine.getDeliveredQty() >= packingNoteLine.getBundleQty()))) {
					// dismiss() runs onDismiss, and with it
					// actionAfterDismissShortOrIncreaseDialog, before the activity moves to the
					// next line.
					dismiss();
					((PackingActivity) activity).goToNextPackingNoteLine();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * A null code is skipped, but an empty string is still sent. The field is cleared as soon as
	 * the call starts, because the result comes back asynchronously.
	 */
	public void scanAction(String idCode) {
		if (idCode == null) {
			return;
		}
		// A first scan always goes out with isCalledSecondTime false and NO_QUESTION; scanUIPool
		// is public so a repeat call can pass other values.
		scanUIPool(idCode, false, PAUIPoolValidationAndProcessingDTO.NO_QUESTION);
		etIDCode.setText(null);
	}

	/**
	 * code must not be null, because switching on a null String throws NullPointerException. A
	 * code with no case leaves the previous message text showing.
	 */
	public void changeStatus(int status, String code, long customerId) {
		scanningMessage.setVisibility(View.VISIBLE);
		if (status == SCAN_OK) {

			this.scanningMessage.setBackgroundDrawable(
					ContextCompat.getDrawable(PackingAssistantApp.getContext(), R.drawable.scanning_message_box_ok));
		} else if (status == SCAN_ERROR) {
			this.scanningMessage.setBackgroundDrawable(
					ContextCompat.getDrawable(PackingAssistantApp.getContext(), R.drawable.scanning_message_box_error));
		} else if (status == SCAN_WARNING) {
			this.scanningMessage.setBackgroundDrawable(
					ContextCompat.getDrawable(PackingAssistantApp.getContext(), R.drawable.scanning_message_box_warning));
		}
		switch (code) {
		// OK
		case ErrorCodes.CODE_OK:
			scanningMessage.setText(R.string.msgScanOK);
			break;
		// Unique Item errors
		case ErrorCodes.CODE_UNIQUE_ITEM_NOT_IN_RANGE:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_NOT_IN_RANGE);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_NOT_FOUND:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_NOT_FOUND);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_NOT_POOL:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_NOT_POOL);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_NOT_IN_CIRC:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_NOT_IN_CIRC);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_ALREADY_SCANNED_OUT:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_ALREADY_SCANNED_OUT);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_RELATED_CUSTOMER:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_RELATED_CUSTOMER);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_PART_OF_A_UNIQUE_BUNDLE:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_PART_OF_A_UNIQUE_BUNDLE);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_MAXIMUM_NR_OF_WASHES:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_MAXIMUM_NR_OF_WASHES);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_PROHIBIT_DELIVERY:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_PROHIBIT_DELIVERY);
			break;
		case ErrorCodes.CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_PRODUCT:
			scanningMessage.setText(R.string.CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_PRODUCT);
			break;
		// Unique bundle errors
		case ErrorCodes.CODE_UNIQUE_BUNDLE_NOT_FOUND:
			scanningMessage.setText(R.string.CODE_UNIQUE_BUNDLE_NOT_FOUND);
			break;
		case ErrorCodes.CODE_UNIQUE_BUNDLE_ALREADY_SCANNED_OUT:
			scanningMessage.setText(R.string.CODE_UNIQUE_BUNDLE_ALREADY_SCANNED_OUT);
			break;
		case ErrorCodes.CODE_UNIQUE_BUNDLE_PACK_NOT_IMPLEMENTED:
			scanningMessage.setText(R.string.CODE_UNIQUE_BUNDLE_PACK_NOT_IMPLEMENTED);
			break;
		case ErrorCodes.CODE_UNIQUE_BUNDLE_BELONGS_TO_ANOTHER_CUSTOMER:
			// customerId is used only for this message.
			scanningMessage.setText(getString(R.string.CODE_UNIQUE_BUNDLE_BELONGS_TO_ANOTHER_CUSTOMER, customerId));
			break;
		case ErrorCodes.CODE_UNIQUE_BUNDLE_PRODUCT_NOT_USED_BY_CUSTOMER:
			scanningMessage.setText(R.string.productNotUsedByCustomer);
			break;
		case ErrorCodes.CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH:
			scanningMessage.setText(getString(R.string.CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH, deliveredBundleQty, packingNoteLine.getBundleQty()));
			break;
		case ErrorCodes.CODE_UNIQUE_ERROR_WHILE_ADDING_NEW_PNL:
			scanningMessage.setText(R.string.CODE_UNIQUE_ERROR_WHILE_ADDING_NEW_PNL);
			break;
		case ErrorCodes.GENERIC_ERROR:
			scanningMessage.setText(R.string.CODE_UNEXPECTED);
			break;
		}
		// The message shows for 1.5 seconds, then it is hidden and takes focus.
		mRunnable = () -> showInitialFields();
		handler.postDelayed(mRunnable, 1500);

	}

	private void showInitialFields() {
		this.scanningMessage.setVisibility(View.INVISIBLE);
		this.scanningMessage.requestFocus();
	}

	@Override
	public void onPause() {
		// Without this, the hide task could run after the dialog is paused.
		handler.removeCallbacks(mRunnable);
		super.onPause();
	}

	public void scanUIPool(final String idCode, boolean isCalledSecondTime, int validateQuestion) {
		// The transport is chosen again on every scan, so changing the setting affects the next
		// scan.
		if (Utils.isRestWebservice()) {
			scanUIPoolRest(idCode, isCalledSecondTime, validateQuestion);
		} else {
			scanUIPoolSoap(idCode, isCalledSecondTime, validateQuestion);
		}
	}

	public void scanUIPoolRest(final String idCode, boolean isCalledSecondTime, int validateQuestion) {
		PAUIPoolValidationAndProcessingRequestDTO requestDTO = new PAUIPoolValidationAndProcessingRequestDTO();
		requestDTO.setPaUniqueItemPool(getUIPoolDto(idCode, isCalledSecondTime, validateQuestion));
		requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());

		// The callback gets the activity and a progress text. On success, the helper receives this
		// dialog so it can update status, counters and the bundle quantity.
		RetrofitClient2.getApiRestService().validateAndProcessUniqueItemPool(PackingAssistantApp.getWSPath(), requestDTO)
						.enqueue(new AbsRetrofitCallback<PAUIPoolValidationAndProcessingDTO>(activity,
								getResources().getString(R.string.msgCheckUI)) {
							@Override
							public void onSuccessResponse(PAUIPoolValidationAndProcessingDTO result) {
								ScanUiPoolHelper.onPAUIValidationAndProcessingSuccess(result,
										(PackingActivity) activity, idCode, UniqueItemScanDialog.this);
							}
						});

	}

	public void scanUIPoolSoap(final String idCode, boolean isCalledSecondTime, int validateQuestion) {
		ValidateAndProcessUIPoolWebService validateAndProcessUIPoolWebService = new ValidateAndProcessUIPoolWebService(
				activity);
		SoapObject request = validateAndProcessUIPoolWebService
				.createRequest(getUIPoolDto(idCode, isCalledSecondTime, validateQuestion));
		((PackingActivity) this.activity).getTaskManager().executeTask(validateAndProcessUIPoolWebService, request,
				getResources().getString(R.string.msgCheckUI), new ScanUIPoolAsyncTask(this, idCode));
	}

	private int getNoLeftToScan() {
		// Null text counts as 0. In bundle mode the text is a bundle count, so the Complete button
		// and the watcher compare bundles, not items.
		return txtNoLeftToScan.getText() != null ? Integer.parseInt(txtNoLeftToScan.getText().toString()) : 0;
	}

	private PAUIPoolValidationAndProcessingDTO getUIPoolDto(String idCode, boolean isCalledSecondTime,
			int validateQuestion) {
		// The workstation code is read from the local database on every request.
		return new PAUIPoolValidationAndProcessingDTO.Builder().withPackingNoteId(packingNote.getId())
				.withPackingNoteLineId(packingNoteLine.getId()).withUniqueItemIdCode(idCode)
				.withWorkstationCode(DatabaseHelper.getInstance().getPlantDepartmentDbManager().getCurrentWSCode())
				.withCalledSecondTime(isCalledSecondTime).withValidateQuestion(validateQuestion).build();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((PackingActivity) activity).actionAfterDismissShortOrIncreaseDialog();
		super.onDismiss(dialog);
	}

	public EditText getEtIDCode() {
		return etIDCode;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	/**
	 * Must be set before changeStatus is called with CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH for the
	 * message to show the delivered quantity.
	 */
	public void setDeliveredBundleQty(int deliveredBundleQty) {
		this.deliveredBundleQty = deliveredBundleQty;
	}


}
