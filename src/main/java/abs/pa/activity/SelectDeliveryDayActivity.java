/*
 * Shows up to four delivery-day buttons for the plant department currently selected, each colored
 * and filled with packed and parked progress, and opens the route selection screen for the day
 * that is tapped. On each resume it reloads the department from the local database and fetches the
 * delivery days over REST or SOAP, as Utils.isRestWebservice decides. Both transports end in one
 * success handler, which stores the list and redraws the buttons. Button views are looked up once
 * in onCreate and kept in fields. A click reads the last stored list at the tapped button's index.
 * The back key must be pressed twice within 2.5 seconds to leave.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PADeliveryDayDTO;
import abs.pa.dao.PADeliveryDaysDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.dao.rest.request.PADeliveryDaysRequestDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.CustomToast;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.DeliveryDaysWebservice;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SelectDeliveryDayActivity extends NavigationActivity {

    private static final String TAG = SelectDeliveryDayActivity.class.getName();
    /**
     * Set by the first back press and cleared by a delayed handler 2500 ms later; while true, the
     * next back press exits.
     */
    private boolean doubleBackToExitPressedOnce;

    private View selectFirstDeliveryDay;
    private View selectSecondDeliveryDay;
    private View selectThirdDeliveryDay;
    private View selectFourthDeliveryDay;

    private TextView packedPercentageFirstDay;
    private TextView dateFirstDay;
    private TextView dayNameFirstDay;
    private AppCompatImageView imageDeliveryDayDoneFirstDay;

    private TextView packedPercentageSecondDay;
    private TextView dayNameSecondDay;
    private TextView dateSecondDay;
    private AppCompatImageView imageDeliveryDayDoneSecondDay;

    private TextView packedPercentageThirdDay;
    private TextView dayNameThirdDay;
    private TextView dateThirdDay;
    private AppCompatImageView imageDeliveryDayDoneThirdDay;

    private TextView packedPercentageFourthDay;
    private TextView dayNameFourthDay;
    private TextView dateFourthDay;
    private AppCompatImageView imageDeliveryDayDoneFourthDay;

    /**
     * Last list whose error code was OK, replaced on each successful fetch; initializeData draws
     * from it and goToNextActivity reads an entry by button position.
     */
    private PADeliveryDaysDTO deliveryDaysList;
    /**
     * Loaded in refreshData; onPrepareOptionsMenu shows its description.
     */
    private PlantDepartmentDTO currentPlantDepartment;

    /**
     * Created lazily and reused across resumes for SOAP requests.
     */
    private AsyncTaskManager taskManager;

    private ProgressBar progressBarFirstDay;
    private ProgressBar progressBarSecondDay;
    private ProgressBar progressBarThirdDay;
    private ProgressBar progressBarFourthDay;

    private View layoutPackedParkedFirstDay;
    private View layoutPackedParkedSecondDay;
    private View layoutPackedParkedThirdDay;
    private View layoutPackedParkedFourthDay;

    /**
     * The four day buttons in order first to fourth; a button's index here is the index of the
     * delivery day it stands for.
     */
    private List<View> viewDeliveryDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen layout is added into the flContent container before initComponents runs, so
        // the activity-level findViewById calls there can find the day buttons.
        FrameLayout rootView = findViewById(R.id.flContent);
        rootView.addView(getLayoutInflater().inflate(R.layout.activity_select_delivery_day,
                null, false));

        initComponents();
        initListeners();
    }

    @Override
    public void refreshData() {
        // The selected department id is kept as a string and parsed to a long here; a non-numeric
        // value throws NumberFormatException.
        currentPlantDepartment = DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForId(
                Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId()));
        retrieveDeliveryOrProductionDays();
        // Makes the menu prepare again, so onPrepareOptionsMenu shows the description of the
        // department just loaded.
        invalidateOptionsMenu();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ensures the task manager exists before refreshData may start a SOAP request.
        initializeAsyncTaskManager();
        refreshData();
    }

    /**
     * The main menu is built here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_packing_note_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the current plant department in the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuCurrentPlantDepartment = menu.findItem(R.id.txtCurrentPlantDepartment);
        // Relies on refreshData having assigned currentPlantDepartment before the menu is
        // prepared.
        menuCurrentPlantDepartment.setTitle(currentPlantDepartment.getDescription());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the back button is pressed. Asks the user to press two times to exit
     * the application.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // A second press within 2500 ms of this one finds the flag still true and calls super; a
        // later press starts the cycle again with a new toast.
        this.doubleBackToExitPressedOnce = true;
        CustomToast.showShort(this, R.string.msgPressBack);
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2500);
    }

    private void initComponents() {
        viewDeliveryDays = new ArrayList<>();

        selectFirstDeliveryDay = findViewById(R.id.selectFirstDeliveryDay);
        selectSecondDeliveryDay = findViewById(R.id.selectSecondDeliveryDay);
        selectThirdDeliveryDay = findViewById(R.id.selectThirdDeliveryDay);
        selectFourthDeliveryDay = findViewById(R.id.selectFourthDeliveryDay);

        // Every day button has children with the same ids, so each lookup is scoped to that
        // button's view to get its own copy.
        packedPercentageFirstDay = selectFirstDeliveryDay.findViewById(R.id.lblPackedPercentage);
        dateFirstDay = selectFirstDeliveryDay.findViewById(R.id.lblDeliveryDayDate);
        dayNameFirstDay = selectFirstDeliveryDay.findViewById(R.id.lblDeliveryDayName);
        imageDeliveryDayDoneFirstDay = selectFirstDeliveryDay.findViewById(R.id.imageDeliveryDayDone);
        layoutPackedParkedFirstDay = selectFirstDeliveryDay.findViewById(R.id.circularProgressBar);
        // The progress bar is nested inside the circularProgressBar layout, so it is found through
        // that layout.
        progressBarFirstDay = layoutPackedParkedFirstDay.findViewById(R.id.progressBar);

        packedPercentageSecondDay = selectSecondDeliveryDay.findViewById(R.id.lblPackedPercentage);
        dayNameSecondDay = selectSecondDeliveryDay.findViewById(R.id.lblDeliveryDayName);
        dateSecondDay = selectSecondDeliveryDay.findViewById(R.id.lblDeliveryDayDate);
        imageDeliveryDayDoneSecondDay = selectSecondDeliveryDay.findViewById(R.id.imageDeliveryDayDone);
        layoutPackedParkedSecondDay = selectSecondDeliveryDay.findViewById(R.id.circularProgressBar);
        progressBarSecondDay = layoutPackedParkedSecondDay.findViewById(R.id.progressBar);

        packedPercentageThirdDay = selectThirdDeliveryDay.findViewById(R.id.lblPackedPercentage);
        dayNameThirdDay = selectThirdDeliveryDay.findViewById(R.id.lblDeliveryDayName);
        dateThirdDay = selectThirdDeliveryDay.findViewById(R.id.lblDeliveryDayDate);
        imageDeliveryDayDoneThirdDay = selectThirdDeliveryDay.findViewById(R.id.imageDeliveryDayDone);
        layoutPackedParkedThirdDay = selectThirdDeliveryDay.findViewById(R.id.circularProgressBar);
        progressBarThirdDay = layoutPackedParkedThirdDay.findViewById(R.id.progressBar);

        packedPercentageFourthDay = selectFourthDeliveryDay.findViewById(R.id.lblPackedPercentage);
        dayNameFourthDay = selectFourthDeliveryDay.findViewById(R.id.lblDeliveryDayName);
        dateFourthDay = selectFourthDeliveryDay.findViewById(R.id.lblDeliveryDayDate);
        imageDeliveryDayDoneFourthDay = selectFourthDeliveryDay.findViewById(R.id.imageDeliveryDayDone);
        layoutPackedParkedFourthDay = selectFourthDeliveryDay.findViewById(R.id.circularProgressBar);
        progressBarFourthDay = layoutPackedParkedFourthDay.findViewById(R.id.progressBar);

        // The order of adding fixes the mapping from button to delivery-day index used by the
        // click listeners.
        viewDeliveryDays.add(selectFirstDeliveryDay);
        viewDeliveryDays.add(selectSecondDeliveryDay);
        viewDeliveryDays.add(selectThirdDeliveryDay);
        viewDeliveryDays.add(selectFourthDeliveryDay);
    }

    private void initListeners() {
        for (View view : viewDeliveryDays) {
            // indexOf gives 0 to 3 at click time; tapping the third button, for example, passes 2
            // and selects the third delivery day.
            view.setOnClickListener(v -> goToNextActivity(viewDeliveryDays.indexOf(view)));
        }
    }

    private boolean goToNextActivity(int position) {
        final Intent intent = new Intent(getApplicationContext(), SelectRouteActivity.class);
        // The position must be inside the stored list; initializeData shows only as many buttons
        // as there are entries, so a visible button has a matching entry.
        intent.putExtra("deliveryDate", deliveryDaysList.getDeliveryDayList().get(position).getDeliveryDate());
        startActivity(intent);
        return true;
    }

    /**
     * Retrieves the delivery days from webservice.
     */
    private void retrieveDeliveryOrProductionDays() {
        // Both branches end in onSuccessRetrieveDeliveryOrProductionDays, so the display logic is
        // shared by the two transports.
        if (Utils.isRestWebservice()) {
            retrieveRestDeliveryOrProductionDays();
        } else {
            retrieveSoapDeliveryOrProductionDays();
        }
    }

    private void retrieveRestDeliveryOrProductionDays() {
        final PADeliveryDaysRequestDTO paDeliveryDaysRequest = new PADeliveryDaysRequestDTO();
        paDeliveryDaysRequest.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
        final PADeliveryDaysDTO paDeliveryDays = new PADeliveryDaysDTO();
        // The department id for the request comes from the device preference CURRENTSELECTEDDEPID,
        // parsed to a long.
        paDeliveryDays.setPlantDepartmentID(Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID)));
        paDeliveryDaysRequest.setPaDeliveryDays(paDeliveryDays);
        RetrofitClient2.getApiRestService()
                .getDeliveryDays(PackingAssistantApp.getWSPath(), paDeliveryDaysRequest)
                .enqueue(new AbsRetrofitCallback<PADeliveryDaysDTO>(this, getString(R.string.lblRetrieveDeliveryDays)) {
                    @Override
                    public void onSuccessResponse(PADeliveryDaysDTO deliveryDaysList) {
                        onSuccessRetrieveDeliveryOrProductionDays(deliveryDaysList);
                    }
                });

    }

    private void retrieveSoapDeliveryOrProductionDays() {
        final DeliveryDaysWebservice deliveryDaysWebservice = new DeliveryDaysWebservice(this);
        try {
            final SoapObject soapObject = deliveryDaysWebservice.createRequest();
            // Makes sure taskManager is set even if this runs before onResume has created it.
            initializeAsyncTaskManager();
            taskManager.executeTask(deliveryDaysWebservice, soapObject,
                    getResources().getString(R.string.lblRetrieveDeliveryDays),
                    new OnAsyncTaskCompleteListener<PADeliveryDaysDTO>() {
                        @Override
                        public void onTaskCompleteSuccess(PADeliveryDaysDTO result) {
                            onSuccessRetrieveDeliveryOrProductionDays(result);
                        }

                        @Override
                        public void onTaskFailed(Exception ex) {
                            // On failure the error is logged and a connection error is shown; the
                            // stored list and the buttons are left as they were.
                            PackingAssistantLog.e(TAG, "", ex);
                            ErrorCodes.showConnectionErrorsOnTaskFail(ex);
                        }
                    });
        } catch (Exception err) {
            // An exception while building the request is only logged; no request is sent and the
            // user sees no message.
            PackingAssistantLog.e(TAG, "", err);
        }
    }

    private void onSuccessRetrieveDeliveryOrProductionDays(PADeliveryDaysDTO deliveryDaysList) {
        PackingAssistantLog.d(TAG, deliveryDaysList.getErrorCode());
        // A non-OK code shows a generic error and leaves the previous list and buttons unchanged;
        // only an OK response replaces the stored list.
        if (!deliveryDaysList.getErrorCode().equals(ErrorCodes.CODE_OK)) {
            ErrorCodes.checkAndShowGenericErrors(deliveryDaysList.getErrorCode());
        } else {
            this.deliveryDaysList = deliveryDaysList;
            initializeData();
        }
    }

    private void initializeData() {
        // Hiding all four first means a list shorter than the previous one leaves no stale
        // buttons; INVISIBLE keeps their layout space.
        inactivateAllDaysLayouts();
        // Entries past the fourth are ignored; with two entries, for example, only the first two
        // buttons become visible and the other two stay hidden.
        for (int i = 0; i < deliveryDaysList.getDeliveryDayList().size(); i++) {
            if (i == 0) {
                selectFirstDeliveryDay.setVisibility(View.VISIBLE);
                // Each position passes its own fallback color, used when the day carries no color
                // of its own.
                initDataForDayButton(deliveryDaysList.getDeliveryDayList().get(i),
                        selectFirstDeliveryDay, progressBarFirstDay, packedPercentageFirstDay,
                        dateFirstDay, dayNameFirstDay, R.color.colorFirstDayButton, imageDeliveryDayDoneFirstDay,
                        layoutPackedParkedFirstDay);
            } else if (i == 1) {
                selectSecondDeliveryDay.setVisibility(View.VISIBLE);
                initDataForDayButton(deliveryDaysList.getDeliveryDayList().get(i),
                        selectSecondDeliveryDay, progressBarSecondDay, packedPercentageSecondDay,
                        dateSecondDay, dayNameSecondDay, R.color.colorPrimary, imageDeliveryDayDoneSecondDay,
                        layoutPackedParkedSecondDay);
            } else if (i == 2) {
                selectThirdDeliveryDay.setVisibility(View.VISIBLE);
                initDataForDayButton(deliveryDaysList.getDeliveryDayList().get(i),
                        selectThirdDeliveryDay, progressBarThirdDay, packedPercentageThirdDay,
                        dateThirdDay, dayNameThirdDay, R.color.colorRed, imageDeliveryDayDoneThirdDay,
                        layoutPackedParkedThirdDay);
            } else if (i == 3) {
                selectFourthDeliveryDay.setVisibility(View.VISIBLE);
                initDataForDayButton(deliveryDaysList.getDeliveryDayList().get(i),
                        selectFourthDeliveryDay, progressBarFourthDay, packedPercentageFourthDay,
                        dateFourthDay, dayNameFourthDay, R.color.colorOrange, imageDeliveryDayDoneFourthDay,
                        layoutPackedParkedFourthDay);
            }
        }
    }

    private void inactivateAllDaysLayouts() {
        selectFirstDeliveryDay.setVisibility(View.INVISIBLE);
        selectSecondDeliveryDay.setVisibility(View.INVISIBLE);
        selectThirdDeliveryDay.setVisibility(View.INVISIBLE);
        selectFourthDeliveryDay.setVisibility(View.INVISIBLE);
    }

    private void initDataForDayButton(PADeliveryDayDTO deliveryDay, View view, final ProgressBar progressBar,
                                      TextView tvPercentage, TextView tvDate, TextView tvDayName, int colorResource,
                                      AppCompatImageView deliveryDayDone, View layoutPackedParked) {

        // The day color is a hex string without the hash, so "FF8800" becomes "#FF8800";
        // Color.parseColor throws IllegalArgumentException on a value it cannot parse.
        if (deliveryDay.getDayColor() != null && !"".equals(deliveryDay.getDayColor())) {
            setViewShapeColor(view, Color.parseColor("#" + deliveryDay.getDayColor()));
        } else {
            setViewShapeColor(view, ContextCompat.getColor(getApplicationContext(), colorResource));
        }

        // Both indicators are reset first because the same views are reused on every refresh;
        // afterwards exactly one of them is visible.
        deliveryDayDone.setVisibility(View.GONE);
        layoutPackedParked.setVisibility(View.GONE);
        // Only exactly 100 shows the done image; any other value shows the percentage and progress
        // bar.
        if (deliveryDay.getPackedPercent() == 100) {
            deliveryDayDone.setVisibility(View.VISIBLE);
        } else {
            layoutPackedParked.setVisibility(View.VISIBLE);
            tvPercentage.setText(getString(R.string.valueProgress, deliveryDay.getPackedPercent()));
            progressBar.setProgress(deliveryDay.getPackedPercent());
            // Secondary progress stacks parked on top of packed: packed 40 and parked 25 give a
            // primary of 40 and a secondary of 65.
            progressBar.setSecondaryProgress(deliveryDay.getPackedPercent() + deliveryDay.getParkedPercent());
        }

        tvDate.setText(Utils.formatLongDateToMonthAndDay(deliveryDay.getDeliveryDate()));
        // Today and tomorrow get fixed labels; any other date shows the day formatted by Utils.
        if (Utils.isToday(deliveryDay.getDeliveryDate())) {
            tvDayName.setText(R.string.lblToday);
        } else if (Utils.isTomorrow(deliveryDay.getDeliveryDate())) {
            tvDayName.setText(R.string.lblTomorrow);
        } else {
            tvDayName.setText(Utils.formatLongDateOnlyDay(deliveryDay.getDeliveryDate()));
        }
    }

    /**
     * Creates the manager only once, so repeated resumes reuse the same instance.
     */
    private void initializeAsyncTaskManager() {
        if (null == taskManager) {
            taskManager = new AsyncTaskManager();
        }
    }

    /**
     * The view's background must be a GradientDrawable, otherwise the cast throws
     * ClassCastException; setColor replaces the fill color of that drawable.
     */
    private void setViewShapeColor(View view, int color) {
        ((GradientDrawable) view.getBackground()).setColor(color);
    }
}
