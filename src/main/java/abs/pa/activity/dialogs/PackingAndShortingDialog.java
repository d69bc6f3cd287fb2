/*
 * Shows a dialog for recording a short delivery on one packing note line, where the packer enters
 * either the packed count or the shorted count, in pieces or in whole bundles. Which count is
 * entered comes from the packing note's ssEnterShortCountType, read in onCreate; it selects the
 * label and prefilled values in fillDefault and the arithmetic in getDeliveredQty that turns the
 * entry into a delivered quantity. On Complete that quantity is checked against the line's minimum
 * and maximum, the line's delivered quantity and auxiliary status are updated, and the change is
 * sent over REST or SOAP. The host activity must be a PackingActivity.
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
import abs.pa.util.InputFilterMax;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

public class PackingAndShortingDialog extends DialogFragment {

    private static final String TAG = PackingAndShortingDialog.class.getName();
    private static final String PARAM_PN = "PARAM_PN";
    private static final String PARAM_PNL = "PARAM_PNL";

    private Activity activity;
    private LayoutInflater inflater;
    private PackingNote packingNote;
    private PackingNoteLine pnl;
    /**
     * 0 means the packed count is entered, 1 the shorted count; any other value leaves the fields
     * unfilled and makes getDeliveredQty return -1, so Complete only shows the fill-in toast.
     */
    private int ssPAEnterShortCountType;

    private TextView txtToPackPieces;
    private TextView txtToPackBundles;
    private EditText etPackedOrShortedPieces;
    private EditText etPackedOrShortedBundles;
    private TextView lblPackedOrShorted;

    private LinearLayout packedOrShortedBundlesLayout;
    private LinearLayout toPackBundlesLayout;

    /**
     * The note and line are stored as Serializable arguments and read back under the same keys in
     * onCreate.
     */
    public static PackingAndShortingDialog newInstance(final PackingNote packingNote, final PackingNoteLine pnl) {

        final PackingAndShortingDialog dialog = new PackingAndShortingDialog();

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
        // Read once here, so the entry mode stays fixed for the life of the dialog.
        ssPAEnterShortCountType = packingNote.getSsEnterShortCountType();
        activity = Objects.requireNonNull(getActivity());
        inflater = activity.getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        @SuppressLint("InflateParams") final View contentView = inflater.inflate(R.layout.dialog_shorting_product, null);
        // initData must run before initListeners: otherwise the prefill would fire the text
        // watchers, and the bundles filter reads the bundle count that initData writes.
        initDialogUi(contentView);
        initData();
        initListeners();

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppDialogTheme)
                .setTitle(getString(R.string.titleShorting, pnl.getProductDescription()))
                .setPositiveButton(activity.getString(R.string.btnComplete), (dialogInterface, which) -> {
                    // Listener is overridden below so the dialog is not dismissed when an alert is shown
                })
                .setNegativeButton(activity.getString(R.string.actionCancel), (dialogInterface, which) -> dismiss())
                .setView(contentView)
                .create();

        // show() has to come before getButton(), since AlertDialog creates its buttons only when
        // first shown.
        dialog.show();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the listener keeps the dialog open while the question is shown; it closes only
        // through dismiss() after a valid update.
        btn.setOnClickListener(v -> {
            int deliveredQty = getDeliveredQty();
            if (deliveredQty != -1) {
                // Out of range means below the minimum, or above the maximum when one is set
                // (greater than 0). Example: minimum 5 and maximum 10 make 3 or 12 raise the
                // question and send nothing, while 7 is sent; with maximum 0 only the minimum is
                // checked.
                if ((deliveredQty < pnl.getMinQtyToDeliver()) || (pnl.getMaxQtyToDeliver() > 0 && deliveredQty > pnl.getMaxQtyToDeliver())) {
                    ((PackingActivity) Objects.requireNonNull(getActivity())).showQuestionDialog(getResources().getString(R.string.warningExceedDelivery), getResources().getString(R.string.yes), getResources().getString(R.string.no));
                    ((PackingActivity) getActivity()).setShortingQuestion(true);
                } else {
                    // The update only starts here; its callbacks run after dismiss() and therefore
                    // use the activity field from onCreate.
                    updateDeliveredQty();
                    dismiss();
                }
            } else {
                // -1 means neither field holds a usable entry for the current mode.
                CustomToast.showShort(activity.getApplicationContext(), R.string.msgFillDeliveredQty);
            }
        });

        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void initDialogUi(final View contentView) {

        txtToPackPieces = contentView.findViewById(R.id.txtToPackPieces);
        txtToPackBundles = contentView.findViewById(R.id.txtToPackBundles);
        etPackedOrShortedPieces = contentView.findViewById(R.id.txtPackedOrShortedPieces);
        etPackedOrShortedBundles = contentView.findViewById(R.id.txtPackedOrShortedBundles);
        lblPackedOrShorted = contentView.findViewById(R.id.lblPackedOrShorted);
        packedOrShortedBundlesLayout = contentView.findViewById(R.id.packedOrShortedBundlesLayout);
        toPackBundlesLayout = contentView.findViewById(R.id.toPackBundlesLayout);
    }

    private void initData() {
        txtToPackPieces.setText(String.valueOf(pnl.getToBeDeliveredQty()));

        toPackBundlesLayout.setVisibility(View.GONE);
        // Bundle rows are used only for lines with more than one piece per bundle.
        if (pnl.getBundleQty() > 1) {
            toPackBundlesLayout.setVisibility(View.VISIBLE);
            txtToPackBundles.setText(String.valueOf(pnl.getNoOfBundles()));
        }
        fillDefault();
    }

    private void fillDefault() {

        // A bundle size of 0 is treated as 1 so the divisions below cannot divide by zero.
        int bundleQty = pnl.getBundleQty() != 0 ? pnl.getBundleQty() : 1;

        // 0: packed count is entered, 1: shorted count is entered
        if (ssPAEnterShortCountType == 0) {
            // Packed mode prefills what was delivered, with bundles by integer division: 25
            // delivered in bundles of 12 shows 25 pieces and 2 bundles.
            initializeFieldsForPackedOrShorted(R.string.lblPacked, (pnl.getDeliveredQty() / bundleQty), pnl.getDeliveredQty());
        } else if (ssPAEnterShortCountType == 1) {
            // Shorted mode prefills planned minus delivered: planned 24, delivered 12 and bundles
            // of 12 show 12 pieces and 1 bundle.
            initializeFieldsForPackedOrShorted(R.string.txtShorted2, (pnl.getToBeDeliveredQty() - pnl.getDeliveredQty()) / bundleQty, (pnl.getToBeDeliveredQty() - pnl.getDeliveredQty()));
        }
    }

    /**
     * Sets the label, shows and focuses the bundles field only when bundleQty exceeds 1 and
     * otherwise focuses pieces; bundles are filled before pieces, so a prefilled bundled line
     * shows both values.
     */
    private void initializeFieldsForPackedOrShorted(int textToShow, int bundlesQty, int piecesQty) {
        lblPackedOrShorted.setText(textToShow);
        packedOrShortedBundlesLayout.setVisibility(View.GONE);
        if (pnl.getBundleQty() <= 1) {
            etPackedOrShortedPieces.requestFocus();
        } else {
            packedOrShortedBundlesLayout.setVisibility(View.VISIBLE);
            etPackedOrShortedBundles.requestFocus();
            setFieldQty(etPackedOrShortedBundles, bundlesQty);
        }
        setFieldQty(etPackedOrShortedPieces, piecesQty);
    }

    /**
     * Prefills only when something was already delivered, so a line with delivered 0 opens with
     * empty fields in both modes, even where shorted mode would compute the full plan.
     */
    private void setFieldQty(final EditText et, final int value) {
        if (pnl.getDeliveredQty() > 0) {
            et.setText(String.valueOf(value));
            // Places the cursor after the prefilled digits.
            et.setSelection(et.getText().length());
        }
    }

    private void initListeners() {
        // Typing in pieces empties a visible, non-empty bundles field, and the bundles watcher
        // below empties a non-empty pieces field; they are attached after the prefill, so initData
        // filling both fields does not trigger them.
        etPackedOrShortedPieces.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (etPackedOrShortedBundles.getVisibility() == View.VISIBLE &&
                        !"".equals(etPackedOrShortedBundles.getText().toString())) {
                    etPackedOrShortedBundles.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        etPackedOrShortedBundles.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // No visibility check is needed here, since the pieces field is always shown.
                if (!"".equals(etPackedOrShortedPieces.getText().toString())) {
                    etPackedOrShortedPieces.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        // Pieces get an InputFilterMax built from the planned quantity, bundles one built from the
        // bundle count text that initData wrote into txtToPackBundles.
        etPackedOrShortedPieces.setFilters(new InputFilter[]{new InputFilterMax(String.valueOf(pnl.getToBeDeliveredQty()))});
        etPackedOrShortedBundles.setFilters(new InputFilter[]{new InputFilterMax(String.valueOf(txtToPackBundles.getText()))});
    }

    public void updateDeliveredQty() {

        // The transport is chosen on each call; both paths update pnl before sending and report
        // through onSuccessUpdatePNLDeliveredQty.
        if (Utils.isRestWebservice()) {
            updateDeliveredQtyRest();
        } else {
            updateDeliveredQtySoap();
        }
    }

    public void updateDeliveredQtyRest() {

        // The fields still hold the values the click handler validated, because dismiss() runs
        // only after this method returns.
        pnl.setDeliveredQty(getDeliveredQty());
        // A delivered quantity of 0 marks the line fully shorted; any other value, even one at or
        // above the plan, marks it not fully shorted.
        pnl.setAuxiliaryStatus(pnl.getDeliveredQty() == 0 ? PackingNoteLine.AUX_STATUS_FULL_SHORTED : PackingNoteLine.AUX_STATUS_NOT_FULLY_SHORTED);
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
                // The server's result arrives as an error code in the DTO and is handled like the
                // SOAP result.
                onSuccessUpdatePNLDeliveredQty(updatePnlDeliveredQtyDTO.getErrorCode());
            }
        });
    }

    public void updateDeliveredQtySoap() {
        UpdatePNLDeliveredQtyWebService webService = new UpdatePNLDeliveredQtyWebService(activity);
        try {
            pnl.setDeliveredQty(getDeliveredQty());
            // Same rule as the REST path: 0 delivered means fully shorted, anything else not fully
            // shorted.
            pnl.setAuxiliaryStatus(pnl.getDeliveredQty() == 0 ? PackingNoteLine.AUX_STATUS_FULL_SHORTED : PackingNoteLine.AUX_STATUS_NOT_FULLY_SHORTED);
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
            // Failures while building or queuing the request are only logged; the caller dismisses
            // the dialog regardless.
            PackingAssistantLog.e(TAG, "", ex);
        }
    }

    private void onSuccessUpdatePNLDeliveredQty(String errorCode) {

        PackingAssistantLog.d(TAG, errorCode);

        // On CODE_OK the activity advances to the next line and a toast confirms; any other code
        // goes to the shared error display. equals is called on errorCode, so it must not be null.
        if (errorCode.equals(ErrorCodes.CODE_OK)) {
            ((PackingActivity) activity).goToNextPackingNoteLine();
            CustomToast.showShort(activity.getApplicationContext(), R.string.msgDeliveredUpdatedOK);
        } else {
            ErrorCodes.checkAndShowGenericErrors(errorCode);
        }
    }

    private int getDeliveredQty() {

        // Null text is treated as an empty field.
        String piecesStr = etPackedOrShortedPieces.getText() != null ? etPackedOrShortedPieces.getText().toString() : "";
        String bundlesStr = etPackedOrShortedBundles.getText() != null ? etPackedOrShortedBundles.getText().toString() : "";

        if (ssPAEnterShortCountType == 0) {
            if (!piecesStr.isEmpty()) {
                // In packed mode the entry is the delivered quantity itself, and pieces take
                // priority when both fields hold text.
                return Integer.parseInt(piecesStr);
            } else if (!bundlesStr.isEmpty()) {
                // Whole bundles are converted to pieces: 3 bundles of 12 give 36.
                return Integer.parseInt(bundlesStr) * pnl.getBundleQty();
            }
        } else if (ssPAEnterShortCountType == 1) {
            if (!piecesStr.isEmpty()) {
                // In shorted mode the entry is subtracted from the plan: planned 40 with 6 pieces
                // shorted gives 34.
                return pnl.getToBeDeliveredQty() - Integer.parseInt(piecesStr);
            } else if (!bundlesStr.isEmpty()) {
                // Planned 40 with 2 shorted bundles of 12 gives 40 - 24 = 16.
                return pnl.getToBeDeliveredQty() - (Integer.parseInt(bundlesStr) * pnl.getBundleQty());
            }
        }

        // Returned for empty fields or an unknown mode.
        return -1;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Runs on every dismissal, including Cancel and back, so the activity always gets its
        // follow-up call.
        super.onDismiss(Objects.requireNonNull(dialog));
        ((PackingActivity) activity).actionAfterDismissShortOrIncreaseDialog();
    }
}
