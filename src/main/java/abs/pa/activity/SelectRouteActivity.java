/*
 * Shows the delivery routes for a delivery date taken from the launching intent and lets the user
 * pick one. onCreate reads the date and builds the views. onResume starts a route-control request
 * over REST or SOAP; a successful response stores the route list and the warning deadlines, and
 * refreshData rebuilds the list adapter, the date label and the options menu. A menu toggle saved
 * in device preferences hides routes whose packed percent equals PACKED_COMPLETED. After a
 * packing-note scan response is stored with setPackingNoteScanResponseDTO, actionYes and
 * nextAction open the container-tracking dialog or PackingActivity.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.adapters.RouteListAdapter;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PAPackingNScanResponseDTO;
import abs.pa.dao.PARouteControlDTO;
import abs.pa.dao.PARouteControlListDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.RouteControlsWebservice;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

public class SelectRouteActivity extends NavigationActivity
        implements QuestionYesNoDialog.QuestionYesNoDialogListener {

    /**
     * Log entries from this screen are tagged with ScanPackingNoteActivity's class name, not this
     * class's.
     */
    private static final String TAG = ScanPackingNoteActivity.class.getName();
    private AsyncTaskManager taskManager;
    /**
     * Passed to the Utils date checks and formatters and sent in both route requests; it stays 0
     * when the intent has no deliveryDate extra.
     */
    private long selectedDeliveryDate;
    private RecyclerView listView;
    private TextView lblStepDelivery;
    /**
     * Starts empty and is replaced only by a response with CODE_OK, so the first refresh in
     * onResume shows an empty list or the list from an earlier response.
     */
    private List<PARouteControlDTO> routeList = new ArrayList<>();
    private RouteListAdapter listAdapter;
    /**
     * Both deadlines come from the last successful response, are read through the getters below,
     * and stay 0 until a response arrives.
     */
    private int paAmberWarningDeadlineSS;
    private int paRedWarningDeadlineSS;
    private PlantDepartmentDTO currentPlantDepartment;
    /**
     * Set from outside this class; nextAction dereferences it, so it must be set before actionYes
     * or nextAction runs.
     */
    private PAPackingNScanResponseDTO packingNoteScanResponseDTO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDeliveryDate();
        initComponents();
    }

    @Override
    protected void onResume() {
        // The route request is asynchronous, so refreshData here draws the current list at once
        // and runs again from onSuccessRetrieveRouteControls when the response arrives.
        super.onResume();
        retrieveRouteControlListForDate();
        initializeAsyncTaskManager();
        refreshData();
        refreshHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_route, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Needs currentPlantDepartment, which refreshData loads before it calls
        // invalidateOptionsMenu; the icon is ic_toggle_off while hiding is on and ic_toggle_on
        // while it is off.
        menu.findItem(R.id.txtCurrentPlantDepartment).setTitle(currentPlantDepartment.getDescription());
        menu.findItem(R.id.actionHideCompletedRoutes).setIcon(
                ContextCompat.getDrawable(getApplicationContext(), Boolean.parseBoolean(PackingAssistantApp
                        .getDevicePreferencesValue(DevicePreferencesDTO.HIDESELECTEDROUTES))
                        ? R.drawable.ic_toggle_off : R.drawable.ic_toggle_on));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionHideCompletedRoutes) {
            // Parses the stored string, negates it and writes it back; Boolean.parseBoolean reads
            // null or any text other than "true" as false, so an unset preference becomes "true"
            // on the first tap.
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.HIDESELECTEDROUTES,
                    String.valueOf(!Boolean.parseBoolean(PackingAssistantApp
                            .getDevicePreferencesValue(DevicePreferencesDTO.HIDESELECTEDROUTES))));
            item.setIcon(ContextCompat.getDrawable(getApplicationContext(),
                    Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.HIDESELECTEDROUTES))
                            ? R.drawable.ic_toggle_off : R.drawable.ic_toggle_on));
            // Rebuilds the adapter from the full routeList, so routes hidden earlier come back
            // when the toggle is turned off.
            refreshRouteList();
            listAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        FrameLayout frameLayoutContent = findViewById(R.id.flContent);
        // The layout is inflated into NavigationActivity's flContent container; the two calls
        // below look up views inside it and so must run after addView.
        frameLayoutContent.addView(getLayoutInflater()
                .inflate(R.layout.activity_select_route, null, false));
        updateStepProgressBar();
        initListView();
    }

    /**
     * Marks the delivery step as done (done background, check icon in place of the step number)
     * and makes the route step bold; it also keeps lblStepDelivery, which setDeliveryDay fills in
     * later.
     */
    private void updateStepProgressBar() {
        LinearLayout stepProgressBar = findViewById(R.id.layoutStepProgressBar);
        LinearLayout circleDelivery = stepProgressBar.findViewById(R.id.circle2);
        TextView stepNumberDelivery = stepProgressBar.findViewById(R.id.stepNumberDelivery);
        AppCompatImageView stepDeliveryDone = stepProgressBar.findViewById(R.id.stepDeliveryDone);
        lblStepDelivery = stepProgressBar.findViewById(R.id.lblStepDelivery);
        TextView lblStepRoute = stepProgressBar.findViewById(R.id.lblStepRoute);
        circleDelivery.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_step_done));
        stepNumberDelivery.setVisibility(View.GONE);
        stepDeliveryDone.setVisibility(View.VISIBLE);
        lblStepDelivery.setTypeface(null, Typeface.NORMAL);
        TextViewCompat.setTextAppearance(lblStepRoute, R.style.textViewStepBarEnable);
        lblStepRoute.setTypeface(lblStepRoute.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void refreshData() {
        // Long.parseLong throws NumberFormatException if the stored department id is not numeric.
        currentPlantDepartment = DatabaseHelper.getInstance().getPlantDepartmentDbManager()
                .queryForId(Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId()));
        refreshRouteList();
        setDeliveryDay();
        // Makes the system call onPrepareOptionsMenu again, so the department title and toggle
        // icon match the newly loaded values.
        invalidateOptionsMenu();
    }

    private void refreshRouteList() {
        if (routeList != null) {
            List<PARouteControlDTO> routeValues = filterList(routeList);
            // Each refresh creates a new adapter from the filtered list rather than updating the
            // old one; the adapter is given this activity and the delivery date.
            listAdapter = new RouteListAdapter(routeValues, this, selectedDeliveryDate);
            listView.setAdapter(listAdapter);
        }
    }

    private void setDeliveryDay() {
        // For a date that is today, the label is lblDeliveryDay filled with lblToday and the day
        // text; tomorrow uses lblTomorrow; any other date uses its month-and-day text in place of
        // the relative word.
        if (Utils.isToday(selectedDeliveryDate)) {
            lblStepDelivery.setText(getString(R.string.lblDeliveryDay, getString(R.string.lblToday),
                    Utils.formatLongDateOnlyDay(selectedDeliveryDate)));
        } else if (Utils.isTomorrow(selectedDeliveryDate)) {
            lblStepDelivery.setText(getString(R.string.lblDeliveryDay, getString(R.string.lblTomorrow),
                    Utils.formatLongDateOnlyDay(selectedDeliveryDate)));
        } else {
            lblStepDelivery.setText(getString(R.string.lblDeliveryDay,
                    Utils.formatLongDateToMonthAndDay(selectedDeliveryDate),
                    Utils.formatLongDateOnlyDay(selectedDeliveryDate)));
        }
    }

    private void initListView() {
        listView = findViewById(R.id.listViewRoutes);
        // Tells the RecyclerView that its own size does not change when the adapter's contents
        // change.
        listView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                getApplicationContext());
        listView.setLayoutManager(layoutManager);
    }

    private void getDeliveryDate() {
        Intent intent = getIntent();
        if (intent.hasExtra("deliveryDate")) {
            // The extra is read as a Serializable and cast to Long, then unboxed into the
            // primitive field.
            selectedDeliveryDate = (Long) intent.getSerializableExtra("deliveryDate");
        }
    }

    private void retrieveRouteControlListForDate() {
        // Utils.isRestWebservice picks the transport; both paths end in
        // onSuccessRetrieveRouteControls.
        if (Utils.isRestWebservice()) {
            retrieveRestRouteControlListForDate();
        } else {
            retrieveSoapRouteControlListForDate();
        }
    }

    private void retrieveRestRouteControlListForDate() {
        PARouteControlListDTO paRCLDTO = new PARouteControlListDTO();
        // The department id here comes from the CURRENTSELECTEDDEPID device preference, while
        // refreshData uses PackingAssistantApp.getCurrentSelectedDepartmentId.
        paRCLDTO.setPlantDepartmentID(Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID)));
        paRCLDTO.setDeliveryDate(selectedDeliveryDate);
        paRCLDTO.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());

        Call<PARouteControlListDTO> call = RetrofitClient2.getApiRestService().getRouteControlList(
                PackingAssistantApp.getWSPath(), paRCLDTO);

        // Only a successful response is handled here; all other outcomes are left to
        // AbsRetrofitCallback, which also gets the lblRetrieveRouteControls text.
        call.enqueue(new AbsRetrofitCallback<PARouteControlListDTO>(this,
                getString(R.string.lblRetrieveRouteControls)) {

            @Override
            public void onSuccessResponse(PARouteControlListDTO paRCLDTO) {
                onSuccessRetrieveRouteControls(paRCLDTO);
            }
        });
    }

    private void retrieveSoapRouteControlListForDate() {
        RouteControlsWebservice routeControlsWebservice = new RouteControlsWebservice(this);
        try {
            // If building the request throws, the catch below only logs it and no task is started.
            SoapObject request = routeControlsWebservice.createRequest(selectedDeliveryDate);
            initializeAsyncTaskManager();
            taskManager.executeTask(routeControlsWebservice, request, getResources().getString(
                    R.string.lblRetrieveRouteControls),
                    new OnAsyncTaskCompleteListener<PARouteControlListDTO>() {
                        @Override
                        public void onTaskCompleteSuccess(PARouteControlListDTO routeControlListDTO) {
                            onSuccessRetrieveRouteControls(routeControlListDTO);
                        }

                        @Override
                        public void onTaskFailed(Exception e) {
                            PackingAssistantLog.e(TAG, "", e);
                            // A failed task is logged and shown as a connection error, and
                            // routeList keeps its earlier contents.
                            ErrorCodes.showConnectionErrorsOnTaskFail(e);
                        }
                    });
        } catch (Exception e) {
            PackingAssistantLog.e(TAG, "", e);
        }
    }

    private void onSuccessRetrieveRouteControls(PARouteControlListDTO paRCLDTO) {
        PackingAssistantLog.d(TAG, paRCLDTO.getErrorCode());
        // Any error code other than CODE_OK is shown as a generic error, and the list and
        // deadlines are left unchanged.
        if (!paRCLDTO.getErrorCode().equals(ErrorCodes.CODE_OK)) {
            ErrorCodes.checkAndShowGenericErrors(paRCLDTO.getErrorCode());
        } else {
            routeList = paRCLDTO.getRouteControlList();
            paAmberWarningDeadlineSS = paRCLDTO.getPaAmberWarningDeadlineSS();
            paRedWarningDeadlineSS = paRCLDTO.getPaRedWarningDeadlineSS();
            // Updates the department, the adapter, the date label and the menu from the new data.
            refreshData();
        }
    }

    private void initializeAsyncTaskManager() {
        // Created once and reused for the SOAP request and for next-packing-note selection.
        if (taskManager == null) {
            taskManager = new AsyncTaskManager();
        }
    }

    public void selectNextPackingNote() {
        initializeAsyncTaskManager();
        // Hands the current department, the shared task manager and this activity to
        // RetrievePackingNoteCommon, which does the selection.
        RetrievePackingNoteCommon.selectNextPackingNote(currentPlantDepartment, taskManager, this);
    }

    @Override
    public void actionYes() {
        nextAction();
    }

    @Override
    public void actionNo() {
    }

    public void nextAction() {
        // Does nothing when the response is not a packing note; otherwise departments with user
        // container tracking get the container dialog with the scanned container and transport
        // article, and all others go straight to PackingActivity.
        if (packingNoteScanResponseDTO.isPackingNote()) {
            if (currentPlantDepartment.isUserContainerTracking()) {
                Utils.showContainerTrackingDialog(packingNoteScanResponseDTO.
                        getDnContainerScan(), packingNoteScanResponseDTO.getTransportArticle(), this);
            } else {
                goToPackingActivity();
            }
        }
    }

    // Drops fully packed routes when the "hide completed routes" preference is on
    private List<PARouteControlDTO> filterList(List<PARouteControlDTO> list) {
        List<PARouteControlDTO> bufferList = new ArrayList<>();
        if (Boolean.parseBoolean(PackingAssistantApp
                .getDevicePreferencesValue(DevicePreferencesDTO.HIDESELECTEDROUTES))) {
            for (PARouteControlDTO routeControlDTO : list) {
                // Only an exact match with PACKED_COMPLETED is dropped, so a route at any other
                // percentage stays visible.
                if (routeControlDTO.getPackedPercent() != PARouteControlDTO.PACKED_COMPLETED) {
                    bufferList.add(routeControlDTO);
                }
            }
            list = bufferList;
        }
        // When hiding is off, the same list object is returned unfiltered.
        return list;
    }

    public void goToPackingActivity() {
        Intent intent = new Intent(this, PackingActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Read through this activity; the values are the seconds-suffixed deadlines from the last
     * successful response, or 0 before one arrives.
     */
    public int getPaAmberWarningDeadlineSS() {
        return paAmberWarningDeadlineSS;
    }

    public int getPaRedWarningDeadlineSS() {
        return paRedWarningDeadlineSS;
    }

    /**
     * Must be called with the scan result before actionYes or nextAction, which dereference this
     * field.
     */
    public void setPackingNoteScanResponseDTO(PAPackingNScanResponseDTO packingNoteScanResponseDTO) {
        this.packingNoteScanResponseDTO = packingNoteScanResponseDTO;
    }
}
