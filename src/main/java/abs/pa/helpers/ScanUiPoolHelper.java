/*
 * Applies the server's answer to a unique-item scan to the packing screen and its scan dialog. A
 * pending question code stores the scanned item and a matching flag on PackingActivity, then opens
 * a yes/no dialog whose answer is handled there. Without a question, an OK code updates the dialog
 * status and the packing note line's delivered quantity and status; any other code shows a scan
 * error. Focus returns to the ID field in every case.
 */
package abs.pa.helpers;

import abs.pa.R;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.activity.dialogs.UniqueItemScanDialog;
import abs.pa.dao.ConfigurationName;
import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.dao.PackingNoteLine;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.webservices.ErrorCodes;

public class ScanUiPoolHelper {

	private ScanUiPoolHelper() {
	}

	public static void onPAUIValidationAndProcessingSuccess(PAUIPoolValidationAndProcessingDTO paUIPoolValidationAndProcessingDTO, final PackingActivity packingActivity,
			final String scannedUI, final UniqueItemScanDialog uniqueItemScanDialog) {

		if (paUIPoolValidationAndProcessingDTO.getValidateQuestion() > PAUIPoolValidationAndProcessingDTO.NO_QUESTION) {
			// Question codes not listed here fall through without a dialog; only the focus request
			// at the end runs.
			switch (paUIPoolValidationAndProcessingDTO.getValidateQuestion()) {
				case PAUIPoolValidationAndProcessingDTO.NOT_CURRENT_SELECTED_PRODUCT:
					packingActivity.setScannedUiFromScanDialog(scannedUI);
					packingActivity.setNotCurrentProductQuestion(true);
					// Only this question also stores the packing note line id from the response,
					// for use when the user answers.
					packingActivity.setPackingNoteLineIdFromResponse(paUIPoolValidationAndProcessingDTO.getPackingNoteLineId());
					showQuestionDialog(packingActivity.getString(R.string.msgNotCurrentProduct), packingActivity.getString(R.string.yes), packingActivity.getString(R.string.no), packingActivity);
					break;
				case PAUIPoolValidationAndProcessingDTO.BUNDLE_NOT_ON_THE_PACKING_NOTE:
					packingActivity.setScannedUiFromScanDialog(scannedUI);
					packingActivity.setBundleNotOnPnQuestion(true);
					showQuestionDialog(packingActivity.getString(R.string.msgProductNotOnPackingNote), packingActivity.getString(R.string.yes), packingActivity.getString(R.string.no), packingActivity);
					break;
				case PAUIPoolValidationAndProcessingDTO.QUANTITY_EXCEEDED:
					packingActivity.setScannedUiFromScanDialog(scannedUI);
					packingActivity.setExceededQuestion(true);
					showQuestionDialog(packingActivity.getString(R.string.msgExceedQty), packingActivity.getString(R.string.yes), packingActivity.getString(R.string.no), packingActivity);
					break;
			}
		} else {
			if (paUIPoolValidationAndProcessingDTO.getErrorCode().equals(ErrorCodes.CODE_OK)) {

				PackingNoteLine pnl = uniqueItemScanDialog.getPackingNoteLine();

				// The bundle quantity check runs only when the UNIQUEBUNDLES module is configured
				// and bundle scanning is active.
				if (PackingAssistantApp.hasModule(ConfigurationName.UNIQUEBUNDLES)
 && PackingAssistantApp.isScanBundlesActive()) {
					if (pnl.getBundleQty() > 1) {
						// The server's new delivered quantity minus the line's local quantity is
						// the amount this scan added. E.g. bundle quantity 5, local 10, server 13:
						// difference 3 exceeds 1 and differs from 5, so a warning shows with 3 as
						// the delivered bundle quantity. A difference of 5 or of 1 counts as OK.
						if (paUIPoolValidationAndProcessingDTO.getDeliveredQty() - pnl.getDeliveredQty() > 1) {
							if (paUIPoolValidationAndProcessingDTO.getDeliveredQty() - pnl.getDeliveredQty() != pnl.getBundleQty()) {
								uniqueItemScanDialog.setDeliveredBundleQty(paUIPoolValidationAndProcessingDTO.getDeliveredQty() - pnl.getDeliveredQty());
								uniqueItemScanDialog.changeStatus(UniqueItemScanDialog.SCAN_WARNING, ErrorCodes.CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH, 0);
							} else {
								uniqueItemScanDialog.changeStatus(UniqueItemScanDialog.SCAN_OK, packingActivity.getResources().getString(R.string.ok), 0);
							}
						} else {
							uniqueItemScanDialog.changeStatus(UniqueItemScanDialog.SCAN_OK, packingActivity.getResources().getString(R.string.ok), 0);
						}
					} else {
						uniqueItemScanDialog.changeStatus(UniqueItemScanDialog.SCAN_OK, packingActivity.getResources().getString(R.string.ok), 0);
					}
				} else {
					uniqueItemScanDialog.changeStatus(UniqueItemScanDialog.SCAN_OK, packingActivity.getResources().getString(R.string.ok), 0);
				}

				// A delivered quantity of zero from the server sets the fully shorted status and
				// counts the scan locally as one more item.
				pnl.setAuxiliaryStatus(paUIPoolValidationAndProcessingDTO.getDeliveredQty() > 0 ? PackingNoteLine.AUX_STATUS_NOT_FULLY_SHORTED : PackingNoteLine.AUX_STATUS_FULL_SHORTED);

				// This update must come after the bundle check, which compares against the line's
				// previous delivered quantity.
				pnl.setDeliveredQty(paUIPoolValidationAndProcessingDTO.getDeliveredQty() > 0 ? paUIPoolValidationAndProcessingDTO.getDeliveredQty() : pnl.getDeliveredQty() + 1);

				// Refreshes the dialog's count of items left to scan from the updated line.
				uniqueItemScanDialog.getNoLeftToScanAsText(true);
			} else {
				uniqueItemScanDialog.changeStatus(UniqueItemScanDialog.SCAN_ERROR, paUIPoolValidationAndProcessingDTO.getErrorCode(), paUIPoolValidationAndProcessingDTO.getWrongCustomer());
			}
		}

		uniqueItemScanDialog.getEtIDCode().requestFocus();
	}

	/**
	 * The dialog is shown with an empty fragment tag and a fixed warning title; the yes and no
	 * labels are passed in.
	 */
	private static void showQuestionDialog(String message, String okMessage, String cancelMessage, PackingActivity packingActivity) {
		QuestionYesNoDialog questionDialog = QuestionYesNoDialog.newInstance(message, packingActivity.getResources().getString(R.string.titleWarning));
		questionDialog.setBtnYesMessage(okMessage);
		questionDialog.setBtnNoMessage(cancelMessage);
		questionDialog.show(packingActivity.getSupportFragmentManager(), "");
	}
}
