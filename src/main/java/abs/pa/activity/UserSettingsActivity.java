/*
 * Hosts two tabs in a ViewPager: user settings at index 0 and packing departments at index 1. On
 * Save, it stores the user settings and then sends every department that has a workstation code to
 * the server for validation. REST requests go through Retrofit, and the result is passed to
 * ValidatePackingDeptsWsCodeHelper. SOAP requests go through AsyncTaskManager with
 * ValidatePackingDepartmentAsyncTask as the result handler. The two getters return the fragment
 * references taken at the last Save and are null before it.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.adapters.UserSettingsActivityTabsAdapter;
import abs.pa.activity.asynctasks.ValidatePackingDepartmentAsyncTask;
import abs.pa.activity.fragments.PackingDepartmentFragmentActivity;
import abs.pa.activity.fragments.UserSettingsFragmentActivity;
import abs.pa.dao.PAValidatePackingDeptWSCodesDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.dao.rest.PAPackingDepartmentListDTO;
import abs.pa.dao.rest.request.PAPackingDepartmentListRequestDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.helpers.ValidatePackingDeptsWsCodeHelper;
import abs.pa.util.CustomToast;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservices.ValidatePackingDeptsWSCodes;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

public class UserSettingsActivity extends AppCompatActivity {

    public static final int ACCESSED_FROM_LOGIN = 1;
    public static final String OPENED_FROM = "openedFrom";

    private static final String TAG = UserSettingsActivity.class.getName();

    private UserSettingsActivityTabsAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private UserSettingsFragmentActivity userSettingsFragmentActivity;
    private PackingDepartmentFragmentActivity packingDepartmentFragmentActivity;

    /**
     * Created in onResume and used only by the SOAP validation path.
     */
    private AsyncTaskManager taskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        initComponents();
        initListeners();

    }

    private void initComponents() {
        setSupportActionBar(findViewById(R.id.toolbarUserSettings));
        // The page count of 2 matches the two indexes that onOptionsItemSelected casts: 0 for user
        // settings and 1 for packing departments.
        mSectionsPagerAdapter = new UserSettingsActivityTabsAdapter(getSupportFragmentManager(), 2);

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout = findViewById(R.id.tabs);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (taskManager == null)
            taskManager = new AsyncTaskManager();
    }

    private void initListeners() {
        // Keep the tabs and the ViewPager in sync.

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changes, so the menu is shown exactly as inflated.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_settings_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.actionSaveSettings:
                try {
                    // The user settings are saved before the departments are validated, so a later
                    // validation failure does not undo that save. A wrong fragment type at either
                    // index throws ClassCastException, which the catch reports as an unexpected
                    // error.
                    userSettingsFragmentActivity = (UserSettingsFragmentActivity) mSectionsPagerAdapter.getItem(0);
                    userSettingsFragmentActivity.saveUserSettingsPreferences();
                    packingDepartmentFragmentActivity = (PackingDepartmentFragmentActivity) mSectionsPagerAdapter.getItem(1);
                    saveAndValidatePackingDepartments();

                } catch (Exception ex) {
                    PackingAssistantLog.e(TAG, "", ex);
                    CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
                }
                return true;
            case R.id.actionCancelSettings:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps only departments whose workstation code is non-null and non-empty; for codes null, ""
     * and "W1", only the "W1" department is returned.
     */
    private List<PlantDepartmentDTO> getPackingDepartmentsToValidate() {
        List<PlantDepartmentDTO> packingDeptListToReturn = new ArrayList<PlantDepartmentDTO>();
        List<PlantDepartmentDTO> packingDeptList = packingDepartmentFragmentActivity.getPackingDepartmentListFromAdapter();

        for (PlantDepartmentDTO plantDepartmentDTO : packingDeptList)
            if ((plantDepartmentDTO.getWorkstationCode() != null) && !"".equals(plantDepartmentDTO.getWorkstationCode()))
                packingDeptListToReturn.add(plantDepartmentDTO);

        return packingDeptListToReturn;
    }

    /**
     * With no department to validate, it shows a toast and sends nothing. Otherwise
     * Utils.isRestWebservice chooses between a Retrofit call and a SOAP task.
     */
    private void saveAndValidatePackingDepartments() {
        List<PlantDepartmentDTO> packingDepartmentsToValidate = getPackingDepartmentsToValidate();
        if (!packingDepartmentsToValidate.isEmpty()) {
            if (Utils.isRestWebservice()) {

                // Wraps the filtered list and the device info in the REST request body that
                // validatePackingDeptWSCodes sends to the path from getWSPath.
                PAPackingDepartmentListRequestDTO request = new PAPackingDepartmentListRequestDTO();
                request.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
                PAPackingDepartmentListDTO packingDeptList = new PAPackingDepartmentListDTO();
                packingDeptList.setPlantDepartmentList(packingDepartmentsToValidate);
                request.setPaPackingDepartmentList(packingDeptList);

                Call<PAPackingDepartmentListDTO> call = RetrofitClient2.getApiRestService().validatePackingDeptWSCodes(PackingAssistantApp.getWSPath(), request);
                call.enqueue(new AbsRetrofitCallback<PAPackingDepartmentListDTO>(UserSettingsActivity.this, getString(R.string.msgCheckWorkstation)) {
                    @Override
                    public void onSuccessResponse(PAPackingDepartmentListDTO response) {
                        // Copies the REST response's error code and department list into the
                        // SOAP-style DTO, so both paths share one success handler.
                        PAValidatePackingDeptWSCodesDTO paValidatePackingDeptWSCodesDTO = new PAValidatePackingDeptWSCodesDTO();
                        paValidatePackingDeptWSCodesDTO.setErrorCode(response.getErrorCode());
                        paValidatePackingDeptWSCodesDTO.setPackingDeptList(response.getPlantDepartmentList());
                        ValidatePackingDeptsWsCodeHelper.onValidatePackingDeptsWsCodesSuccess(paValidatePackingDeptWSCodesDTO, UserSettingsActivity.this);
                    }
                });

            } else {
                ValidatePackingDeptsWSCodes packingDeptsWS = new ValidatePackingDeptsWSCodes(this);
                SoapObject request = packingDeptsWS.createRequest(packingDepartmentsToValidate);
                ValidatePackingDepartmentAsyncTask validatePackingDeptTask = new ValidatePackingDepartmentAsyncTask(this);
                // Uses the manager created in onResume; ValidatePackingDepartmentAsyncTask
                // receives the outcome.
                taskManager.executeTask(packingDeptsWS, request,
                        getResources().getString(R.string.msgCheckWorkstation),
                        validatePackingDeptTask);

            }
        } else
            CustomToast.showShort(getApplicationContext(), R.string.msgWorkstationNotFilled);
    }

    /**
     * Returns the fragment captured by the last Save action, or null if Save has not run yet.
     */
    public UserSettingsFragmentActivity getUserSettingsFragmentActivity() {
        return userSettingsFragmentActivity;
    }

    public PackingDepartmentFragmentActivity getPackingDepartmentFragmentActivity() {
        return packingDepartmentFragmentActivity;
    }

}
