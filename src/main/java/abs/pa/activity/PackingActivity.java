/*
 * Shows one packing note and sends the user's actions on it to the server: fetching the note,
 * delivering a whole line, fully shorting a unique-item line, completing and parking. Each action
 * has a REST branch through RetrofitClient2 and a SOAP branch through taskManager, chosen by
 * Utils.isRestWebservice(). Both branches feed the same onSuccess handler, which checks the error
 * code before it changes any local state. Questions share one dialog: a caller sets one
 * is...Question flag before showQuestionDialog, and actionYes or actionNo act on the flag it finds
 * set. The note, its lines, the current line and these flags are fields shared with
 * PackingBaseActivity.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.adapters.PackingProductsListAdapter;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.dao.ConfigurationName;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.FullyShortUniqueItemDTO;
import abs.pa.dao.PAPrinterDTO;
import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.PackingNoteLine;
import abs.pa.dao.ProcessPnDTO;
import abs.pa.dao.rest.PAUpdatePNLDeliveredQtyDTO;
import abs.pa.dao.rest.PrinterDetailsDTO;
import abs.pa.dao.rest.PrinterResponseDTO;
import abs.pa.dao.rest.request.PACompletePNRequestDTO;
import abs.pa.dao.rest.request.PAPackingNoteInfoRequestDTO;
import abs.pa.dao.rest.request.PAShortUiRequestDTO;
import abs.pa.dao.rest.request.PAUpdatePNLDeliveredQtyRequestDTO;
import abs.pa.dao.rest.request.PAUpdatePNParkedByRequestDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.CompletePackingNoteWebservice;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.FullyShortUniqueItemWebService;
import abs.pa.webservices.RetrievePackingNoteInfoWebService;
import abs.pa.webservices.UpdatePNLDeliveredQtyWebService;
import abs.pa.webservices.UpdatePackingNoteParkedByWebService;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.ApiRestService;
import abs.pa.webservices.retrofit.RetrofitClient;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Packs one packing note (CURRENTPACKINGNOTENO): fetches it with its lines, delivers lines from the
 * floating button, answers the yes/no questions of its dialogs, parks and completes the note.
 */
public class PackingActivity extends PackingBaseActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener {

	private static final String TAG = PackingActivity.class.getName();

	/** The answer of the park request; its printer prints the parked note. */
	private PackingNote parkedPackingNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate sets the navigation layout that contains flContent, so the packing layout
		// can only be inserted after it.
		super.onCreate(savedInstanceState);
		FrameLayout flContent = findViewById(R.id.flContent);
		flContent.addView(getLayoutInflater().inflate(R.layout.activity_packing, null, false));
		// The SOAP calls use taskManager, starting with retrievePackingNoteInfo at the end of
		// onCreate, so it is set up first.
		initializeAsyncTaskManager();
		// Long.parseLong throws NumberFormatException if SYSTEMUSERID or the selected department
		// id is missing or not a number.
		currentSystemUser = DatabaseHelper.getInstance().getPASystemUserDbManager().queryForId(
				Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID)));
		currentPlantDepartment = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(
				Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId()));
		hasUniqueBundle = PackingAssistantApp.hasModule(ConfigurationName.UNIQUEBUNDLES);
		hasScanBundles = PackingAssistantApp.isScanBundlesActive();
		// The views must exist before the listener is attached and before the fetch callbacks fill
		// listView and the header.
		initPackingActivityViews();
		bottomNavMenu.setOnNavigationItemSelectedListener(this::onBottomNavigationItemSelected);
		retrievePackingNoteInfo();
	}

	@Override
	public void refreshData() {
		// Fetches the whole note again, for example after another department is chosen, and
		// rebuilds the adapter in onSuccessRetrievePackingNoteInfo.
		retrievePackingNoteInfo();
	}

	private void retrievePackingNoteInfo() {
		String packingNoteNumber = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO);
		if (Utils.isRestWebservice()) {
			PackingNote packingNote = new PackingNote();
			// REST sends a PackingNote that carries only the parsed number; SOAP sends the number
			// as the stored string.
			packingNote.setNoteNumber(Long.parseLong(packingNoteNumber));
			PAPackingNoteInfoRequestDTO request = new PAPackingNoteInfoRequestDTO();
			request.setPackingNoteDTO(packingNote);
			request.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
			RetrofitClient2.getApiRestService().getPackingNoteInfo(PackingAssistantApp.getWSPath(), request)
					.enqueue(new AbsRetrofitCallback<PackingNote>(this, getString(R.string.lblLoading)) {
						@Override
						public void onSuccessResponse(PackingNote result) {
							// The REST answer is stored locally before
							// onSuccessRetrievePackingNoteInfo checks its error code; the SOAP
							// branch does not store it here.
							PackingNote.saveRestPackingNote(result);
							onSuccessRetrievePackingNoteInfo(result);
						}
					});
		} else {
			RetrievePackingNoteInfoWebService webService = new RetrievePackingNoteInfoWebService(this);
			taskManager.executeTask(webService, webService.createRequest(packingNoteNumber), getString(R.string.lblLoading),
					new OnAsyncTaskCompleteListener<PackingNote>() {
						@Override
						public void onTaskCompleteSuccess(PackingNote result) {
							onSuccessRetrievePackingNoteInfo(result);
						}

						@Override
						public void onTaskFailed(Exception e) {
							PackingAssistantLog.e(TAG, "", e);
							ErrorCodes.showConnectionErrorsOnTaskFail(e);
						}
					});
		}
	}

	/**
	 * Shows the fetched note; the views were set up in onCreate, so the container count is asked
	 * for before the note and its badge shows with the note.
	 */
	private void onSuccessRetrievePackingNoteInfo(PackingNote packingNote) {
		PackingAssistantLog.d(TAG, packingNote.getErrorCode());
		// On an error code the previous note, list and adapter are left as they were.
		if (!packingNote.getErrorCode().equals(ErrorCodes.CODE_OK)) {
			ErrorCodes.checkAndShowGenericErrors(packingNote.getErrorCode());
			return;
		}
		currentPackingNote = packingNote;
		// A note without lines gets an empty list, so the adapter and isAnyLineShorted have a list
		// to go through.
		packingNoteLineList = packingNote.getPackingNoteLineList() != null ? packingNote.getPackingNoteLineList() : new ArrayList<>();
		listAdapter = new PackingProductsListAdapter(this, packingNoteLineList);
		listView.setAdapter(listAdapter);
		switchBottomLayout();
		populatePackingNoteHeaderViews();
		showBottomNavItems();
		setBundlesEnforcedAllowed();
		showRemarkDialog();
		// Called last, once the adapter, header and bundle flags have been set.
		goToNextPackingNoteLine();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_packing_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem enforceBundles = menu.findItem(R.id.actionEnforceBundles);
		// The item shows only when setBundlesEnforcedAllowed has allowed it after a fetch; its
		// check mark mirrors isBundlesEnforced.
		enforceBundles.setVisible(isBundlesEnforcedAllowed);
		enforceBundles.setChecked(isBundlesEnforced);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionEnforceBundles) {
			// The list rows and the bottom layout both depend on this flag, so both are redrawn
			// after the toggle.
			isBundlesEnforced = !isBundlesEnforced;
			item.setChecked(isBundlesEnforced);
			listAdapter.notifyDataSetChanged();
			updateBottomLayoutAndButton();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false so the tapped item is not shown as selected: both items are actions.
	 */
	private boolean onBottomNavigationItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_park) {
			parkPackingNote();
		} else if (item.getItemId() == R.id.action_container) {
			showContainerTrackingDialog(1, PackingAssistantApp.getArticleDesc(), containersNo);
		}
		return false;
	}

	/**
	 * Green done state completes the note; a line scanned item by item (the scan icon) opens the
	 * unique item dialog; any other line is delivered in full.
	 */
	@Override
	protected void addFloatingButtonListener() {
		floatingButton.setOnClickListener(v -> {
			// Example: with both bundle modules on and a current line of bundleQty 3, the
			// unique-item dialog opens. With bundleQty 1 and a line not coded uniquely, the whole
			// line is delivered.
			if (isPackingNoteDone() && (currentPackingNoteLine == null || isCurrentPNLDone())) {
				completePackingNote(false);
			} else if ((hasUniqueBundle && hasScanBundles && currentPackingNoteLine.getBundleQty() > 1) || currentPackingNoteLine.isCodeUniquely()) {
				showUIPoolDialog();
			} else {
				deliverWholeLine(currentPackingNoteLine);
			}
		});
	}

	/**
	 * Sends the line's whole quantity as delivered. The line itself changes only when the server
	 * answers "OK".
	 */
	private void deliverWholeLine(PackingNoteLine pnl) {
		PackingNoteLine update = new PackingNoteLine();
		update.setId(pnl.getId());
		update.setDeliveredQty(pnl.getToBeDeliveredQty());
		// A line with toBeDeliveredQty 0 is sent as 0 with FULL_SHORTED; a line with 5 is sent as
		// 5 with NOT_FULLY_SHORTED.
		update.setAuxiliaryStatus(update.getDeliveredQty() == 0 ? PackingNoteLine.AUX_STATUS_FULL_SHORTED : PackingNoteLine.AUX_STATUS_NOT_FULLY_SHORTED);
		if (Utils.isRestWebservice()) {
			// REST wraps the note id, line id, quantity and status in a DTO; SOAP receives the
			// note id and the update line.
			PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO = new PAUpdatePNLDeliveredQtyDTO();
			updatePnlDeliveredQtyDTO.setPnID(currentPackingNote.getId());
			updatePnlDeliveredQtyDTO.setPackingNoteLineID(update.getId());
			updatePnlDeliveredQtyDTO.setUpdatedDeliveredQty(update.getDeliveredQty());
			updatePnlDeliveredQtyDTO.setAuxiliaryStatus(update.getAuxiliaryStatus());
			PAUpdatePNLDeliveredQtyRequestDTO requestDTO = new PAUpdatePNLDeliveredQtyRequestDTO();
			requestDTO.setUpdatePnlDeliveredQtyDTO(updatePnlDeliveredQtyDTO);
			requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
			RetrofitClient2.getApiRestService().updatePNLDeliveredQty(PackingAssistantApp.getWSPath(), requestDTO)
					.enqueue(new AbsRetrofitCallback<PAUpdatePNLDeliveredQtyDTO>(this, getString(R.string.msgUpdatingPNLQty)) {
						@Override
						public void onSuccessResponse(PAUpdatePNLDeliveredQtyDTO result) {
							// The original line and the update are both passed on, so
							// onSuccessDeliverWholeLine copies the values only after an OK.
							onSuccessDeliverWholeLine(result.getErrorCode(), pnl, update);
						}
					});
		} else {
			UpdatePNLDeliveredQtyWebService webService = new UpdatePNLDeliveredQtyWebService(this);
			taskManager.executeTask(webService, webService.createRequest(currentPackingNote.getId(), update),
					getString(R.string.msgUpdatingPNLQty), new OnAsyncTaskCompleteListener<String>() {
						@Override
						public void onTaskCompleteSuccess(String errorCode) {
							onSuccessDeliverWholeLine(errorCode, pnl, update);
						}

						@Override
						public void onTaskFailed(Exception e) {
							ErrorCodes.showConnectionErrorsOnTaskFail(e);
						}
					});
		}
	}

	private void onSuccessDeliverWholeLine(String errorCode, PackingNoteLine pnl, PackingNoteLine update) {
		PackingAssistantLog.d(TAG, errorCode);
		if (errorCode.equals(ErrorCodes.CODE_OK)) {
			// Only now does the list's own line take the delivered values; on an error it keeps
			// its previous quantity and status.
			pnl.setDeliveredQty(update.getDeliveredQty());
			pnl.setAuxiliaryStatus(update.getAuxiliaryStatus());
			goToNextPackingNoteLine();
		} else {
			ErrorCodes.checkAndShowGenericErrors(errorCode);
		}
	}

	/**
	 * Nothing delivered, auxiliary status 1 (fully shorted), for a line scanned item by item.
	 */
	private void fullyShortUniqueItemLine(PackingNoteLine pnl) {
		if (Utils.isRestWebservice()) {
			FullyShortUniqueItemDTO fullyShortUniqueItemDTO = new FullyShortUniqueItemDTO();
			// The REST request carries only the line id; the server sets the quantity and status.
			fullyShortUniqueItemDTO.setPackingNoteLineId(pnl.getId());
			PAShortUiRequestDTO requestDTO = new PAShortUiRequestDTO();
			requestDTO.setPaFullyShortUniqueItemDTO(fullyShortUniqueItemDTO);
			requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
			RetrofitClient2.getApiRestService().fullyShortUniqueItem(PackingAssistantApp.getWSPath(), requestDTO)
					.enqueue(new AbsRetrofitCallback<FullyShortUniqueItemDTO>(this, getString(R.string.msgUpdatingPNLQty)) {
						@Override
						public void onSuccessResponse(FullyShortUniqueItemDTO result) {
							onSuccessFullyShortUniqueItemLine(result.getErrorCode(), pnl);
						}
					});
		} else {
			FullyShortUniqueItemWebService webService = new FullyShortUniqueItemWebService(this);
			taskManager.executeTask(webService, webService.createRequest(pnl.getId()), getString(R.string.msgUpdatingPNLQty),
					new OnAsyncTaskCompleteListener<String>() {
						@Override
						public void onTaskCompleteSuccess(String errorCode) {
							onSuccessFullyShortUniqueItemLine(errorCode, pnl);
						}

						@Override
						public void onTaskFailed(Exception e) {
							ErrorCodes.showConnectionErrorsOnTaskFail(e);
						}
					});
		}
	}

	private void onSuccessFullyShortUniqueItemLine(String errorCode, PackingNoteLine pnl) {
		PackingAssistantLog.d(TAG, errorCode);
		if (errorCode.equals(ErrorCodes.CODE_OK)) {
			// Mirrors the server change locally: nothing delivered, status FULL_SHORTED.
			pnl.setDeliveredQty(0);
			pnl.setAuxiliaryStatus(PackingNoteLine.AUX_STATUS_FULL_SHORTED);
			goToNextPackingNoteLine();
		} else {
			ErrorCodes.checkAndShowGenericErrors(errorCode);
		}
	}

	/**
	 * A shorted note is confirmed first through the processing question, whose yes calls this again
	 * with calledSecondTime true; the server may ask the same (ST true in its answer).
	 */
	private void completePackingNote(boolean calledSecondTime) {
		// Trace: with a shorted line the first call only sets isProcessingQuestion and asks. Yes
		// calls completePackingNote(true), which skips this check and sends the request.
		if (!calledSecondTime && isAnyLineShorted()) {
			askProcessingQuestion();
		} else if (Utils.isRestWebservice()) {
			ProcessPnDTO processPnDTO = new ProcessPnDTO();
			processPnDTO.setPackingNoteID(currentPackingNote.getId());
			processPnDTO.setCalledSecondTime(calledSecondTime);
			PAPrinterDTO workstation = new PAPrinterDTO();
			// Only the REST request carries the current workstation code, inside a PAPrinterDTO;
			// the SOAP request gets the note id and the flag.
			workstation.setWorkstationCode(DatabaseHelper.getInstance().getPlantDepartmentDbManager().getCurrentWSCode());
			processPnDTO.setPaPrinterDTO(workstation);
			PACompletePNRequestDTO requestDTO = new PACompletePNRequestDTO();
			requestDTO.setProcessPNDTO(processPnDTO);
			requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
			RetrofitClient2.getApiRestService().completePackingNote(PackingAssistantApp.getWSPath(), requestDTO)
					.enqueue(new AbsRetrofitCallback<ProcessPnDTO>(this, getString(R.string.lblLoading)) {
						@Override
						public void onSuccessResponse(ProcessPnDTO result) {
							onSuccessCompletePackingNote(result);
						}
					});
		} else {
			CompletePackingNoteWebservice webService = new CompletePackingNoteWebservice(this);
			taskManager.executeTask(webService, webService.createRequest(currentPackingNote.getId(), calledSecondTime),
					getString(R.string.lblLoading), new OnAsyncTaskCompleteListener<ProcessPnDTO>() {
						@Override
						public void onTaskCompleteSuccess(ProcessPnDTO result) {
							onSuccessCompletePackingNote(result);
						}

						@Override
						public void onTaskFailed(Exception e) {
							PackingAssistantLog.e(TAG, "", e);
							ErrorCodes.showConnectionErrorsOnTaskFail(e);
						}
					});
		}
	}

	private boolean isAnyLineShorted() {
		// Stops at the first shorted line; an empty list returns false.
		for (PackingNoteLine pnl : packingNoteLineList) {
			if (Utils.isPackingShorted(pnl)) {
				return true;
			}
		}
		return false;
	}

	private void askProcessingQuestion() {
		// The flag must be set before the dialog opens so that actionYes sends the completion
		// again.
		isProcessingQuestion = true;
		showQuestionDialog(getString(R.string.btnComplete), getString(R.string.yes), getString(R.string.no));
	}

	/**
	 * The delivery note is printed where the printer's process mode prints; then the next note of
	 * the route opens, or the screen closes back to the scan screen.
	 */
	private void onSuccessCompletePackingNote(ProcessPnDTO result) {
		PackingAssistantLog.d(TAG, result.getErrorCode());
		// The error code is checked first. A calledSecondTime answer means the server wants
		// confirmation, so the same question is asked and yes sends the request again with true.
		if (!result.getErrorCode().equals(ErrorCodes.CODE_OK)) {
			ErrorCodes.checkAndShowGenericErrors(result.getErrorCode());
		} else if (result.isCalledSecondTime()) {
			askProcessingQuestion();
		} else {
			PAPrinterDTO printer = result.getPaPrinterDTO();
			// With no printer, or a process mode other than the two print modes, nothing is
			// printed, but completion still continues.
			if (printer != null && (printer.getDelNotePrintAndProcess() == ProcessPnDTO.DELNOTE_PRINT_AND_PROCESS
					|| printer.getDelNotePrintAndProcess() == ProcessPnDTO.DELNOTE_ONLY_PRINT)) {
				print(printer, false);
			}
			// In the route flow the next note is selected with this screen's taskManager;
			// otherwise the screen closes.
			if (isRouteFlow()) {
				RetrievePackingNoteCommon.selectNextPackingNote(currentPlantDepartment, taskManager, this);
			} else {
				finish();
			}
		}
	}

	/**
	 * The route screens (PAMODE not "true") set CURRENTSELECTEDROUTEID when a route is tapped.
	 */
	private boolean isRouteFlow() {
		String routeId = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDROUTEID);
		// Example: PAMODE "false" and route "12" give true. Route "-1" or an empty route gives
		// false. PAMODE "true" gives false whatever the route is.
		return !Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PAMODE))
				&& !Utils.isEmptyString(routeId) && !"-1".equals(routeId);
	}

	/**
	 * Sends the note to the printer's print server; PRINTSERVERADDRESS is the base URL that
	 * RetrofitClient reads. A print server that can't be reached shows the printer message.
	 */
	private void print(PAPrinterDTO printer, boolean parkedNote) {
		PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.PRINTSERVERADDRESS, "http://" + printer.getHostname() + ":" + printer.getWebSrvPort() + "/");
		PrinterDetailsDTO printerDetailsDTO = new PrinterDetailsDTO();
		printerDetailsDTO.setNoteNr(String.valueOf(currentPackingNote.getNoteNumber()));
		printerDetailsDTO.setDialogCode(printer.getDialogCode());
		printerDetailsDTO.setSysUser(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSER));
		printerDetailsDTO.setBuCode(printer.getBusinessUnitCode());
		printerDetailsDTO.setWsCode(printer.getWorkstationCode());
		ApiRestService printService = RetrofitClient.getApiRestService();
		// The same details go to the parked-note endpoint or the delivery-note endpoint.
		Call<PrinterResponseDTO> call = parkedNote ? printService.printParkedNote(printerDetailsDTO) : printService.printDeliveryNote(printerDetailsDTO);
		call.enqueue(new Callback<PrinterResponseDTO>() {
			@Override
			public void onResponse(Call<PrinterResponseDTO> call, Response<PrinterResponseDTO> response) {
				// Any HTTP answer, including an error status, is only logged; only a failed call
				// shows a message.
				PackingAssistantLog.d(TAG, "print " + response.code());
			}

			@Override
			public void onFailure(Call<PrinterResponseDTO> call, Throwable t) {
				ErrorCodes.showConnectionErrorsOnTaskFail(t, true);
			}
		});
	}

	/**
	 * Parks the note for this employee. The screen then closes, after the print-parking question
	 * where the user prints parked sheets.
	 */
	private void parkPackingNote() {
		if (Utils.isRestWebservice()) {
			PackingNote packingNote = new PackingNote();
			packingNote.setId(currentPackingNote.getId());
			packingNote.setNoteNumber(currentPackingNote.getNoteNumber());
			// REST sends the employee who parks the note, whether a parked sheet should print, and
			// the current workstation code.
			packingNote.setParkedByUserId(currentSystemUser.getEmployeeID());
			packingNote.setPrintParkSheet(currentSystemUser.isPrintParkedSheet());
			PAPrinterDTO workstation = new PAPrinterDTO();
			workstation.setWorkstationCode(DatabaseHelper.getInstance().getPlantDepartmentDbManager().getCurrentWSCode());
			packingNote.setPaPrinterDTO(workstation);
			PAUpdatePNParkedByRequestDTO requestDTO = new PAUpdatePNParkedByRequestDTO();
			requestDTO.setPn(packingNote);
			requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
			RetrofitClient2.getApiRestService().updatePackingNoteParkedBy(PackingAssistantApp.getWSPath(), requestDTO)
					.enqueue(new AbsRetrofitCallback<PackingNote>(this, getString(R.string.lblUpdatePackingNoteParkedByEmployee)) {
						@Override
						public void onSuccessResponse(PackingNote result) {
							onSuccessParkPackingNote(result);
						}
					});
		} else {
			UpdatePackingNoteParkedByWebService webService = new UpdatePackingNoteParkedByWebService(this);
			taskManager.executeTask(webService, webService.createRequest(currentPackingNote.getId(),
					String.valueOf(currentPackingNote.getNoteNumber()), currentSystemUser, false),
					getString(R.string.lblUpdatePackingNoteParkedByEmployee), new OnAsyncTaskCompleteListener<PackingNote>() {
						@Override
						public void onTaskCompleteSuccess(PackingNote result) {
							onSuccessParkPackingNote(result);
						}

						@Override
						public void onTaskFailed(Exception e) {
							PackingAssistantLog.e(TAG, "", e);
							ErrorCodes.showConnectionErrorsOnTaskFail(e);
						}
					});
		}
	}

	private void onSuccessParkPackingNote(PackingNote result) {
		PackingAssistantLog.d(TAG, result.getErrorCode());
		if (!result.getErrorCode().equals(ErrorCodes.CODE_OK)) {
			ErrorCodes.checkAndShowGenericErrors(result.getErrorCode());
		} else if (currentSystemUser.isPrintParkedSheet()) {
			parkedPackingNote = result;
			isPrintParkingQuestion = true;
			showQuestionDialog(getString(R.string.lblPrintParkedSheet), getString(R.string.yes), getString(R.string.no));
		} else {
			finish();
		}
	}

	/**
	 * Sets no question flag itself; callers set theirs before calling it.
	 */
	public void showQuestionDialog(String message, String yesMessage, String noMessage) {
		QuestionYesNoDialog questionDialog = QuestionYesNoDialog.newInstance(message, getString(R.string.titleWarning));
		questionDialog.setBtnYesMessage(yesMessage);
		questionDialog.setBtnNoMessage(noMessage);
		questionDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Answers the question whose flag is set, and clears that flag.
	 */
	@Override
	public void actionYes() {
		// Flags are tested in this order, so if more than one is set, only the first is answered
		// and cleared.
		if (isUIQuestion) {
			isUIQuestion = false;
			uniqueItemScanDialog.dismiss();
			PackingNoteLine pnl = uniqueItemScanDialog.getPackingNoteLine();
			// Example: delivered 0 with an ABS version at or above FULLY_SHORT_ABS_MIN_VERSION
			// shorts the line on the server. Delivered 0 below that version, or any delivered
			// quantity, just moves to the next line without a server call.
			if (pnl.getDeliveredQty() == 0 && PackingAssistantApp.getAbsVersion() >= PackingAssistantApp.FULLY_SHORT_ABS_MIN_VERSION) {
				fullyShortUniqueItemLine(pnl);
			} else {
				goToNextPackingNoteLine();
			}
		} else if (isShortingQuestion) {
			isShortingQuestion = false;
			packingAndShortingDialog.updateDeliveredQty();
			packingAndShortingDialog.dismiss();
		} else if (isIncreasingQuestion) {
			isIncreasingQuestion = false;
			packingAndIncreasingDialog.updateDeliveredQty();
			packingAndIncreasingDialog.dismiss();
		} else if (isNotCurrentProductQuestion) {
			isNotCurrentProductQuestion = false;
			// The same scanned item is sent again with true and the reason the user has just
			// accepted.
			uniqueItemScanDialog.scanUIPool(scannedUiFromScanDialog, true, PAUIPoolValidationAndProcessingDTO.NOT_CURRENT_SELECTED_PRODUCT);
		} else if (isBundleNotOnPnQuestion) {
			isBundleNotOnPnQuestion = false;
			uniqueItemScanDialog.scanUIPool(scannedUiFromScanDialog, true, PAUIPoolValidationAndProcessingDTO.BUNDLE_NOT_ON_THE_PACKING_NOTE);
		} else if (isExceededQuestion) {
			isExceededQuestion = false;
			uniqueItemScanDialog.scanUIPool(scannedUiFromScanDialog, true, PAUIPoolValidationAndProcessingDTO.QUANTITY_EXCEEDED);
		} else if (isParkingQuestionInPackingActivity()) {
			// The next note of the route, parked by someone else: CURRENTPACKINGNOTENO already
			// holds it, so a new packing screen opens it.
			setParkingQuestionInPackingActivity(false);
			finish();
			startActivity(new Intent(PackingAssistantApp.getContext(), PackingActivity.class));
		} else if (isProcessingQuestion) {
			isProcessingQuestion = false;
			// The second call skips the shorted-line check.
			completePackingNote(true);
		} else if (isPrintParkingQuestion) {
			isPrintParkingQuestion = false;
			// Without a printer in the park answer nothing is printed, but the screen still
			// closes.
			if (parkedPackingNote.getPaPrinterDTO() != null) {
				print(parkedPackingNote.getPaPrinterDTO(), true);
			}
			finish();
		}
	}

	/**
	 * No keeps the open dialog (shorting, increasing, unique items) and drops a scanned item. After
	 * a refused parked note of the route, or after parking, the screen closes.
	 */
	@Override
	public void actionNo() {
		// Refusing the parked note of the route, or the parked-sheet print, closes the screen.
		if (isParkingQuestionInPackingActivity()) {
			setParkingQuestionInPackingActivity(false);
			finish();
		} else if (isPrintParkingQuestion) {
			isPrintParkingQuestion = false;
			finish();
		}
		// Every other flag is cleared, whatever question was asked, so a later answer cannot act
		// on an old question.
		isUIQuestion = false;
		isShortingQuestion = false;
		isIncreasingQuestion = false;
		isNotCurrentProductQuestion = false;
		isBundleNotOnPnQuestion = false;
		isExceededQuestion = false;
		isProcessingQuestion = false;
	}
}
