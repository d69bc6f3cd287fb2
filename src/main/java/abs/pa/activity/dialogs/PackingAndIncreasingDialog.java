/*
 * Shows a dialog where the packer enters how many pieces beyond the planned quantity were packed
 * for one packing note line, then sends the new delivered total to the server. The note and line
 * travel as fragment arguments set in newInstance and read back in onCreate; onCreateDialog then
 * inflates the view, fills it and wires the input before building the AlertDialog. On Complete the
 * entered increase is added to the planned quantity, checked against the line's maximum, and sent
 * over REST or SOAP depending on Utils.isRestWebservice(). The host activity must be a
 * PackingActivity, because the button, response and dismiss handlers all cast to it.
 */
package abs.pa.activity.dialogs;

import abs.pa.R;
import abs.pa.activity.PackingActivity;
import abs.pa.dao.PackingNote;
import abs.pa.dao.PackingNoteLine;
import abs.pa.dao.rest.PAUpdatePNLDeliveredQtyDTO;
import abs.pa.dao.rest.request.PAUpdatePNLDeliveredQtyRequestDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.CustomToast;
import abs.pa.util.InputFilterMin;
import abs.pa.util.Utils;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.UpdatePNLDeliveredQtyWebService;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

public class PackingAndIncreasingDialog extends DialogFragment {

    private static final String TAG = PackingAndIncreasingDialog.class.getName();
    private static final String PARAM_PN = "PARAM_PN";
    private static final String PARAM_PNL = "PARAM_PNL";

    /**
     * Captured once in onCreate and used by the network callbacks, which can run after dismiss()
     * has been called on this fragment.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private PackingNote packingNote;
    private PackingNoteLine pnl;

    private TextView txtToPackPieces;
    private TextView txtToPackBundles;
    private EditText etIncreasePieces;
    private LinearLayout toPackBundlesLayout;

    /**
     * Both objects are stored as Serializable arguments so the fragment can be recreated with
     * them; onCreate reads them back under the same keys.
     */
    public static PackingAndIncreasingDialog newInstance(final PackingNote packingNote, final PackingNoteLine pnl) {

        final PackingAndIncreasingDialog dialog = new PackingAndIncreasingDialog();

        Bundle args = new Bundle();
        args.putSerializable(PARAM_PN, packingNote);
        args.putSerializable(PARAM_PNL, pnl);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packingNote = (PackingNote) Objects.requireNonNull(getArguments()).getSerializable(PARAM_PN);
        pnl = (PackingNoteLine) Objects.requireNonNull(getArguments()).getSerializable(PARAM_PNL);
        activity = Objects.requireNonNull(getActivity());
        inflater = activity.getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressLint("InflateParams") final View contentView = inflater.inflate(R.layout.dialog_increasing_product, null);
        initDialogUi(contentView);
        initData();
        initListeners();

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppDialogTheme)
                .setTitle(getString(R.string.titleIncreasing, pnl.getProductDescription()))
                .setPositiveButton(activity.getString(R.string.btnComplete), (dialogInterface, which) -> {
                    // Listener is overridden below so the dialog is not dismissed when an alert is shown
                })
                .setNegativeButton(activity.getString(R.string.actionCancel), (dialogInterface, which) -> dismiss())
                .setView(contentView)
                .create();

        // show() has to come before getButton(), because AlertDialog creates its buttons only when
        // first shown and returns null for them before that.
        dialog.show();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the listener stops a click from closing the dialog on its own; it now closes
        // only through the explicit dismiss() below, so it stays open while the over-delivery
        // question is asked.
        btn.setOnClickListener(v -> {
            int deliveredQty = getDeliveredQty();
            if (deliveredQty != -1) {
                // A maximum of zero or less means no upper limit. Example: planned 10 plus an
                // increase of 3 gives 13; with a maximum of 12 the question is shown and nothing
                // is sent, while a maximum of 0 or 15 sends 13.
                if (pnl.getMaxQtyToDeliver() <= 0 || deliveredQty <= pnl.getMaxQtyToDeliver()) {
                    // The update is only started here; its result is handled in a callback after
                    // dismiss(), which is why the handlers use the activity field.
                    updateDeliveredQty();
                    dismiss();
                } else {
                    ((PackingActivity) Objects.requireNonNull(getActivity())).showQuestionDialog(getResources().getString(R.string.warningExceedDelivery), getResources().getString(R.string.yes), getResources().getString(R.string.no));
                    ((PackingActivity) getActivity()).setIncreasingQuestion(true);
                }
            } else {
                // getDeliveredQty returns -1 when the increase field is empty.
                CustomToast.showShort(activity.getApplicationContext(), R.string.msgFillDeliveredQty);
            }
        });

        // Keeps the soft keyboard open for the focused increase field, and touches outside the
        // dialog do not cancel it.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void initDialogUi(final View contentView) {
        txtToPackPieces = contentView.findViewById(R.id.txtToPackPieces);
        txtToPackBundles = contentView.findViewById(R.id.txtToPackBundles);
        etIncreasePieces = contentView.findViewById(R.id.txtIncreasePieces);
        toPackBundlesLayout = contentView.findViewById(R.id.toPackBundlesLayout);
    }

    private void initData() {

        txtToPackPieces.setText(String.valueOf(pnl.getToBeDeliveredQty()));

        toPackBundlesLayout.setVisibility(View.GONE);
        // The bundles row is hidden first and shown only for lines packed in bundles of more than
        // one piece.
        if (pnl.getBundleQty() > 1) {
            toPackBundlesLayout.setVisibility(View.VISIBLE);
            txtToPackBundles.setText(String.valueOf(pnl.getNoOfBundles()));
        }

        etIncreasePieces.requestFocus();

        // Increased qty is entered per piece and not by bundles
        if (pnl.getDeliveredQty() > pnl.getToBeDeliveredQty()) {
            // Refills the field with the earlier increase, e.g. 13 delivered of 10 shows 3. Only
            // done when more than planned was delivered, so a fresh or shorted line starts empty.
            etIncreasePieces.setText(String.valueOf(pnl.getDeliveredQty() - pnl.getToBeDeliveredQty()));
            // Places the cursor after the refilled digits so further typing appends to them.
            etIncreasePieces.setSelection(etIncreasePieces.getText().length());
        }
    }

    private void initListeners() {
        etIncreasePieces.setFilters(new InputFilter[]{new InputFilterMin("0")});
    }

    public void updateDeliveredQty() {

        // The transport is chosen on each call; both paths first store the new delivered quantity
        // on pnl and finish in onSuccessUpdatePNLDeliveredQty.
        if (Utils.isRestWebservice()) {
            updateDeliveredQtyRest();
        } else {
            updateDeliveredQtySoap();
        }
    }

    public void updateDeliveredQtyRest() {

        // The line's delivered quantity is overwritten before sending, so the DTO below reads it
        // back from pnl; the auxiliary status is passed on unchanged in this dialog.
        pnl.setDeliveredQty(getDeliveredQty());
        PAUpdatePNLDeliveredQtyRequestDTO requestDTO = new PAUpdatePNLDeliveredQtyRequestDTO();
        PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO = new PAUpdatePNLDeliveredQtyDTO();

        updatePnlDeliveredQtyDTO.setPnID(packingNote.getId());
        updatePnlDeliveredQtyDTO.setPackingNoteLineID(pnl.getId());
        updatePnlDeliveredQtyDTO.setUpdatedDeliveredQty(pnl.getDeliveredQty());
        updatePnlDeliveredQtyDTO.setAuxiliaryStatus(pnl.getAuxiliaryStatus());

        requestDTO.setUpdatePnlDeliveredQtyDTO(updatePnlDeliveredQtyDTO);
        requestDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());

        Call<PAUpdatePNLDeliveredQtyDTO> updateDeliveredQtyCall = RetrofitClient2.getApiRestService().updatePNLDeliveredQty(PackingAssistantApp.getWSPath(), requestDTO);
        updateDeliveredQtyCall.enqueue(new AbsRetrofitCallback<PAUpdatePNLDeliveredQtyDTO>(activity, getString(R.string.msgUpdatingPNLQty)) {

            @Override
            public void onSuccessResponse(PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) {
                // The server reports its result as an error code in the DTO, handled the same way
                // as the SOAP result.
                onSuccessUpdatePNLDeliveredQty(updatePnlDeliveredQtyDTO.getErrorCode());
            }
        });
    }

    public void updateDeliveredQtySoap() {
        UpdatePNLDeliveredQtyWebService webService = new UpdatePNLDeliveredQtyWebService(activity);
        try {
            pnl.setDeliveredQty(getDeliveredQty());
            // createRequest reads the delivered quantity that was just stored on pnl.
            SoapObject request = webService.createRequest(packingNote.getId(), pnl);

            ((PackingActivity) activity).getTaskManager().executeTask(
                    webService,
                    request,
                    getResources().getString(R.string.msgUpdatingPNLQty),
                    new OnAsyncTaskCompleteListener<String>() {
                        @Override
                        public void onTaskCompleteSuccess(String errorCode) {
                            onSuccessUpdatePNLDeliveredQty(errorCode);
                        }

                        @Override
                        public void onTaskFailed(Exception exception) {
                            ErrorCodes.showConnectionErrorsOnTaskFail(exception);
                        }
                    });
        } catch (Exception ex) {
            // Any exception while building or queuing the request is only logged; the caller
            // dismisses the dialog regardless.
            PackingAssistantLog.e(TAG, "", ex);
        }
    }

    private void onSuccessUpdatePNLDeliveredQty(String errorCode) {

        PackingAssistantLog.d(TAG, errorCode);

        // CODE_OK advances the activity to the next line and confirms with a toast; any other code
        // goes to the shared error display. equals is called on errorCode, so it must not be null.
        if (errorCode.equals(ErrorCodes.CODE_OK)) {
            ((PackingActivity) activity).goToNextPackingNoteLine();
            CustomToast.showShort(activity.getApplicationContext(), R.string.msgDeliveredUpdatedOK);
        } else {
            ErrorCodes.checkAndShowGenericErrors(errorCode);
        }

    }

    private int getDeliveredQty() {
        String piecesStr = etIncreasePieces.getText() != null ? etIncreasePieces.getText().toString() : "";
        if (!piecesStr.isEmpty()) {
            // The entry is an increase over the plan, so it is added to it: planned 10 with "3"
            // gives 13, and "0" gives exactly the plan.
            return pnl.getToBeDeliveredQty() + Integer.parseInt(piecesStr);
        }
        // -1 marks an empty field; the click handler uses it to show the fill-in toast.
        return -1;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Runs on every dismissal, whether Complete, Cancel or back, so the activity always gets
        // its follow-up call.
        super.onDismiss(Objects.requireNonNull(dialog));
        ((PackingActivity) activity).actionAfterDismissShortOrIncreaseDialog();
    }
}
