/*
 * Dialog in which the user enters or scans a container number for the current packing note.
 * onCreateDialog builds the view, wires the editor listener and fills the counters from fields set
 * through the setters, so those setters must run before the dialog is shown. A confirmed number is
 * sent through the REST or the SOAP web service. Both paths end in onSuccessScanContainerTracking,
 * which stores the container in device preferences, raises the container count and closes the
 * dialog. Whether the dialog was opened from the packing screen decides whether the counters are
 * shown, what cancel does and whether a successful scan opens PackingActivity.
 */
package abs.pa.activity.dialogs;

import abs.pa.R;
import abs.pa.activity.PackingActivity;
import abs.pa.activity.PackingBaseActivity;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.rest.PAContainerTrackingDTO;
import abs.pa.dao.rest.request.PAContainerTrackingRequestDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ContainerTrackingWebService;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import org.ksoap2.serialization.SoapObject;

public class ContainerTrackingDialog extends DialogFragment {

    private static final String TAG = ContainerTrackingDialog.class.getName();

    private Activity activity;
    private LayoutInflater inflater;
    private AsyncTaskManager taskManager;
    /**
     * When 0, onCreateDialog disables the cancel button right after showing the dialog.
     */
    private int dnContainerScan;
    private String articleDesc = "";
    /**
     * Shown as the container count; each accepted scan increments it and pushes the new value to a
     * PackingBaseActivity host.
     */
    private int noOfContainers;
    /**
     * True when opened from the packing screen: the counters may be shown, cancel just dismisses,
     * and a successful scan does not start PackingActivity again.
     */
    private boolean calledFromPackingActivity;
    private EditText editTextContainerNr;
    private AppCompatTextView txtContainersOnDelivery, txtCurrentContainer;
    private LinearLayout layoutContainersOnDelivery, layoutCurrentContainer;

    /**
     * Public no-argument constructor that the fragment framework calls when it recreates the
     * dialog.
     */
    public ContainerTrackingDialog(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws at creation if the fragment has no host activity. The inflater and a task manager
        // owned by this dialog are prepared here for onCreateDialog and the SOAP path.
        activity = Objects.requireNonNull(getActivity());
        inflater = activity.getLayoutInflater();
        taskManager = new AsyncTaskManager();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_container_tracking, null);
        initDialogUi(contentView);
        initListeners();
        // Runs before the builder so the counters reflect the setter values; the title uses
        // articleDesc, which defaults to an empty string.
        refreshData();
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AppDialogTheme)
                .setTitle(getString(R.string.title_scan_article, articleDesc))
                .setCancelable(true)
                .setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> cancelAction())
                .setView(contentView)
                .create();

        // Shown before returning because getButton returns null until the dialog is shown, and the
        // cancel button must be reachable to disable it.
        alertDialog.show();
        if(dnContainerScan == 0){
            Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            cancelButton.setEnabled(false);
        }
        // Touches outside the dialog do not close it, even though the builder marks it cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * A stored current container of "-1" means none: the text is cleared and both rows are hidden.
     * Example: opened from the packing screen with container "A7" stored and noOfContainers 3,
     * both rows show, reading 3 and A7; opened from elsewhere, both rows stay hidden whatever is
     * stored.
     */
    public void refreshData(){
        txtContainersOnDelivery.setText(String.valueOf(noOfContainers));
        String currentContainer = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTCONTAINER);
        txtCurrentContainer.setText("-1".equals(currentContainer) ? "" : currentContainer);

        layoutContainersOnDelivery.setVisibility((!calledFromPackingActivity || "-1".equals(currentContainer)) ? View.GONE : View.VISIBLE);
        layoutCurrentContainer.setVisibility((!calledFromPackingActivity || "-1".equals(currentContainer)) ? View.GONE : View.VISIBLE);

    }

    private void initListeners() {
        editTextContainerNr.setOnEditorActionListener((v, actionId, event) -> onEditorActionListenerForContainerNr(actionId, event));

    }

    private boolean onEditorActionListenerForContainerNr(int actionId, KeyEvent event) {
        // Fires on the keyboard's Done action or on any key event, such as Enter from a hardware
        // keyboard. Blank input is ignored, and returning false leaves the event to the default
        // handling.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null)) {
            String containerNumber = (editTextContainerNr.getText() != null) ? editTextContainerNr.getText().toString() : "";
            if (!containerNumber.isEmpty()) {
                PackingAssistantApp.setScannedNumber(containerNumber);
                scanContainerTracking(containerNumber);
            }
        }
        return false;
    }

    private void scanContainerTracking(String containerNumber){
        // Both branches send the current packing note number from device preferences along with
        // the container number. Both end in onSuccessScanContainerTracking with an error code
        // string.
        if(Utils.isRestWebservice()){
            scanContainerTrackingRest(containerNumber);
        }else{
            scanContainerTrackingSoap(containerNumber);
        }
    }

    private void scanContainerTrackingRest(final String containerPrimaryID){
        PAContainerTrackingRequestDTO requestDTO = new PAContainerTrackingRequestDTO();
        PAContainerTrackingDTO paContainerTrackingDTO = new PAContainerTrackingDTO();
        paContainerTrackingDTO.setPackingNote(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO));
        paContainerTrackingDTO.setContainerPrimaryID(containerPrimaryID);
        requestDTO.setPaContainerTrackingRequest(paContainerTrackingDTO);
        requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());

        RetrofitClient2.getApiRestService().scanContainerTracking(PackingAssistantApp.getWSPath(), requestDTO)
                .enqueue(new AbsRetrofitCallback<PAContainerTrackingDTO>(requireActivity(), getString(R.string.lblLoading)) {
                    @Override
                    public void onSuccessResponse(PAContainerTrackingDTO response) {
                        onSuccessScanContainerTracking(response.getErrorCode(), containerPrimaryID);
                    }
                });
    }

    private void scanContainerTrackingSoap(final String containerPrimaryID){
        ContainerTrackingWebService containerTrackingWebService = new ContainerTrackingWebService(activity);
        try{
            SoapObject request = containerTrackingWebService.createRequest(
PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO), containerPrimaryID);
            taskManager.executeTask(containerTrackingWebService, request, getResources().getString(R.string.lblLoading), new OnAsyncTaskCompleteListener<String>() {
                @Override
                public void onTaskCompleteSuccess(String result) {
                    // The SOAP result string is used directly as the error code.
                    onSuccessScanContainerTracking(result, containerPrimaryID);
                }

                @Override
                public void onTaskFailed(Exception e) {
                    ErrorCodes.showConnectionErrorsOnTaskFail(e);
                }
            });
        }catch(Exception e){
            // A failure to build or start the request is only logged: the user sees no message and
            // the dialog stays open.
            PackingAssistantLog.e(TAG,"",e);
        }
    }

    private void onSuccessScanContainerTracking(String errorCode, String containerPrimaryID){
        PackingAssistantLog.d(TAG, errorCode);
        // Generic errors that ErrorCodes recognises and shows stop here, leaving the stored
        // container and the count unchanged. Any other non-OK code falls through and is treated
        // like a success, except that PackingActivity is not opened. Example: code OK, not from
        // the packing screen, count 2: PackingActivity starts, the container is stored, a
        // PackingBaseActivity host is set to 3, and the dialog closes.
        if(!errorCode.equals(ErrorCodes.CODE_OK)){
            if(ErrorCodes.checkAndShowGenericErrors(errorCode)){
                return;
            }
        }else{
            if(!calledFromPackingActivity) {
                openPackingActivity();
            }
        }
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTCONTAINER, containerPrimaryID);
        // Pre-increment, so the field and the host get the same new count; for hosts that are not
        // PackingBaseActivity only the field changes.
        if(activity instanceof PackingBaseActivity){
            ((PackingBaseActivity) activity).setContainersNo(++noOfContainers);
        }
        dismiss();
    }


    /**
     * When opened elsewhere, cancelling moves on to PackingActivity rather than only closing; the
     * negative button's own click also closes the dialog.
     */
    private void cancelAction(){
        if(calledFromPackingActivity) {
            dismiss();
        }else{
            openPackingActivity();
        }
    }

    private void openPackingActivity(){
        // Starting an activity from a fragment requires it to be attached, so a detached dialog
        // starts nothing here.
        if(activity != null && isAdded()) {
            Intent intent = new Intent(activity, PackingActivity.class);
            startActivity(intent);
        }
    }

    private void initDialogUi(View contentView) {
        editTextContainerNr = contentView.findViewById(R.id.etContainerNr);
        // Letters are upper-cased as they enter the field, so the number sent is upper case.
        editTextContainerNr.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtContainersOnDelivery = contentView.findViewById(R.id.txtContainersOnDelivery);
        txtCurrentContainer = contentView.findViewById(R.id.txtCurrentContainer);
        layoutContainersOnDelivery = contentView.findViewById(R.id.layoutContainersOnDelivery);
        layoutCurrentContainer = contentView.findViewById(R.id.layoutCurrentContainer);
    }




    /**
     * These setters only store values and must be called before the dialog is shown to affect its
     * title, cancel button and counters.
     */
    public void setDnContainerScan(int dnContainerScan) {
        this.dnContainerScan = dnContainerScan;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    public void setCalledFromPackingActivity(boolean calledFromPackingActivity) {
        this.calledFromPackingActivity = calledFromPackingActivity;
    }

    public void setNoOfContainers(int noOfContainers) {
        this.noOfContainers = noOfContainers;
    }



}
