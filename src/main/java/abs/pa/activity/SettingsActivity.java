/*
 * Displays the connection and device settings kept in the device preferences store, lets the user
 * change them when opened in edit mode, and writes them back in a single database transaction.
 * onCreate finds the views, applies the access mode from the intent, attaches listeners and only
 * then loads the stored values. The Save and Test Connection menu actions both validate and save
 * first, and the test then uses REST or SOAP depending on Utils.isRestWebservice. The Export
 * button asks for storage permission and then shows ExportDatabaseDialog. startExportingDatabase
 * runs ExportingDatabase, which encrypts the database file into the Download folder on a
 * background thread. Empty DB asks for confirmation and erases through actionYes.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.dialogs.ExportDatabaseDialog;
import abs.pa.activity.dialogs.QuestionYesNoDialog;
import abs.pa.activity.dialogs.SimpleMessageDialog;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.AESCripto;
import abs.pa.util.CustomToast;
import abs.pa.util.DeviceUuidFactory;
import abs.pa.util.PermissionsUtil;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.TestConnectionWebService;
import abs.pa.webservices.rest.TestConnectionWs;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements both listener interfaces so that the yes/no dialog reports back through actionYes and
 * actionNo, and a granted storage permission reaches onPermissionGranted, which starts the export
 * flow.
 */
public class SettingsActivity extends AppCompatActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener, PermissionsUtil.PermissionListener
{
    /**
     * Intent extra key whose int value selects ACCESS_MODE_VIEW or ACCESS_MODE_EDIT. When extras
     * exist but lack this key, getInt returns 0, which matches neither mode, so setAccessMode
     * disables every input just as view mode does.
     */
    public final static String PARAM_ACCESS_MODE = "PARAM_ACCESS_MODE";
    public final static int ACCESS_MODE_VIEW = 1;
    public final static int ACCESS_MODE_EDIT = 2;

    private static final String TAG = SettingsActivity.class.getName();

    private Button btnExportDb,btnEmptyDb;

    private EditText editHostIP, editPort, editCustomPath, editPlantCode;

    private Switch switchSecureConnection,switchDebugMode, switchMobileRestServices,switchCustomWebPath;
    /**
     * Stays at view mode when the activity is started without extras, so the screen is read-only
     * unless the caller asks for edit mode.
     */
    private int accessMode = ACCESS_MODE_VIEW;

    private TextInputLayout inputLayoutHostIP, inputLayoutPort, inputLayoutPlantCode,inputCustomPath;

    private ScrollView scrollView;

    /**
     * Created lazily in onResume and used only by testSoapConnection; it is null until the first
     * onResume.
     */
    AsyncTaskManager taskManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup is logged and swallowed, so the activity stays open with
        // whatever was initialised before the failure.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_connection_settings);
            Toolbar toolbar = findViewById(R.id.toolbarSettings);
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.titleSettings);
            initComponents();
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                accessMode = extras.getInt(PARAM_ACCESS_MODE);

            // Applied before refreshData, which then overrides the enabled state of the custom
            // path field on its own.
            setAccessMode(accessMode);
            initListeners();
            // refreshData runs after the listeners are attached, so loading a stored true for
            // CUSTOMWEBPATH fires actionCustomWebserviceChanged. That requests focus on the path
            // field even in view mode; refreshData then enables the field only in edit mode.
            refreshData();
        }
        catch(Exception ex)
        {
            PackingAssistantLog.e(TAG, "", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_settings_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // One manager is kept for the life of the activity instead of a new one on every resume.
        if (taskManager == null)
            taskManager = new AsyncTaskManager();
    }

    private void initComponents()
    {
        btnExportDb = findViewById(R.id.btnExportDB);
        btnEmptyDb = findViewById(R.id.btnEmptyDB);

        editHostIP = findViewById(R.id.editHostIP);
        editPort = findViewById(R.id.editPort);
        editPlantCode = findViewById(R.id.editPlantCode);
        inputLayoutHostIP = findViewById(R.id.inputHostIP);
        inputLayoutPort = findViewById(R.id.inputPort);
        inputLayoutPlantCode = findViewById(R.id.inputPlantCode);

        switchCustomWebPath = findViewById(R.id.switchCustomWebPath);
        inputCustomPath = findViewById(R.id.inputCustomPath);
        editCustomPath = findViewById(R.id.editCustomPath);
        switchDebugMode = findViewById(R.id.switchDebugMode);

        switchSecureConnection = findViewById(R.id.switchSecureConnection);
        switchMobileRestServices = findViewById(R.id.switchMobileRestServices);

        scrollView = findViewById(R.id.settingsScrollView);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItemSave = menu.findItem(R.id.actionSaveSettings);
        MenuItem menuItemCancel = menu.findItem(R.id.actionCancelSettings);

        // Both items are forced visible each time the menu is prepared; other items keep whatever
        // state the inflated menu gives them.
        menuItemSave.setVisible(true);
        menuItemCancel.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Hides the soft keyboard before any action, so validation errors and dialogs are not
        // covered by it.
        Utils.closeKeyboard(this);

        switch(item.getItemId())
        {
            case R.id.actionSaveSettings:
                // Thanks to short-circuit evaluation, nothing is written when validation fails,
                // and the field errors stay on screen.
                if (validateDevicePreferences() && saveDevicePreferences())
                {
                    // A failed save keeps the screen open; saveDevicePreferences has shown why.
                    finish();
                    // Uses the application context because the toast is shown after finish() and
                    // must outlive this activity.
                    CustomToast.showShort(getApplicationContext(), R.string.msgAllConfigSaved);
                }
                return true;
            case R.id.actionCancelSettings:
                // Nothing has been written yet, so leaving through back discards every unsaved
                // edit.
                onBackPressed();
                return true;
            case R.id.actionTestConnection:
                // The form is saved before testing, so the stored preferences match what is on
                // screen when testConnection and Utils.isRestWebservice run.
                if (validateDevicePreferences() && saveDevicePreferences())
                {
                    testConnection();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean saveDevicePreferences()
    {
        try
        {
            // All nine writes run inside one ORMLite transaction on the helper's connection
            // source. An exception from any of them rolls the transaction back and is handled by
            // the catch below, which makes this method return false.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.HOSTIP, editHostIP.getText().toString());
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.PORTNUMBER, editPort.getText().toString());
                    // Switch states are stored as the strings "true" or "false"; refreshData reads
                    // them back with Boolean.parseBoolean.
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SECURE_CONNECTION, String.valueOf(switchSecureConnection.isChecked()));
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.MOBILE_REST_SERVICE, String.valueOf(switchMobileRestServices.isChecked()));
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_WEB_PATH, String.valueOf(switchCustomWebPath.isChecked()));
                    // When the custom path switch is off this stores an empty path, because
                    // actionCustomWebserviceChanged clears the field as the switch is turned off.
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH, editCustomPath.getText().toString());
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.PLANTCODE, editPlantCode.getText().toString());
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.DEBUGMODE, String.valueOf(switchDebugMode.isChecked()));
                    // The device UUID is stored on every save.
                    PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.DEVICEUUID, new DeviceUuidFactory(SettingsActivity.this).getDeviceUuid().toString());
                    return null;
                }
            });
            return true;
        }
        catch (Exception ex)
        {
            PackingAssistantLog.e(TAG, "", ex);
            CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
            return false;
        }
    }

    /**
     * Each input and both database buttons are enabled only for ACCESS_MODE_EDIT. Any other value,
     * including 0 from a missing extra, disables all of them.
     */
    private void setAccessMode(int accessMode)
    {
        editHostIP.setEnabled(accessMode == ACCESS_MODE_EDIT);
        editPort.setEnabled(accessMode == ACCESS_MODE_EDIT);
        switchSecureConnection.setEnabled(accessMode == ACCESS_MODE_EDIT);
        switchMobileRestServices.setEnabled(accessMode == ACCESS_MODE_EDIT);
        switchCustomWebPath.setEnabled(accessMode == ACCESS_MODE_EDIT);
        editCustomPath.setEnabled(accessMode == ACCESS_MODE_EDIT);
        editPlantCode.setEnabled(accessMode == ACCESS_MODE_EDIT);
        switchDebugMode.setEnabled(accessMode == ACCESS_MODE_EDIT);

        btnEmptyDb.setEnabled(accessMode == ACCESS_MODE_EDIT);
        btnExportDb.setEnabled(accessMode == ACCESS_MODE_EDIT);
    }

    /**
     * Loads every stored preference into its control. The stored value "-1" is shown as an empty
     * field; for example, a HOSTIP of "-1" leaves editHostIP blank. Switches use
     * Boolean.parseBoolean, so anything other than "true" (ignoring case), including null or "-1",
     * leaves the switch off.
     */
    private void refreshData()
    {
        editHostIP.setText("-1".equals(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.HOSTIP)) ? "" : PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.HOSTIP));
        editPort.setText("-1".equals(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PORTNUMBER)) ? "" : PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PORTNUMBER));
        switchSecureConnection.setChecked(Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SECURE_CONNECTION)));
        switchMobileRestServices.setChecked(Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.MOBILE_REST_SERVICE)));
        // Because listeners are already attached, setting this to true runs
        // actionCustomWebserviceChanged, which enables the path field whatever the access mode is.
        switchCustomWebPath.setChecked(Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_WEB_PATH)));
        // Corrects the state the listener may have set: the path field is editable only in edit
        // mode with the switch on.
        editCustomPath.setEnabled(accessMode == ACCESS_MODE_EDIT && switchCustomWebPath.isChecked());
        // The text is set after the switch, so a listener call on switching off, which clears the
        // field, cannot wipe the loaded path.
        editCustomPath.setText("-1".equals(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH)) ? "" : PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH));

        editPlantCode.setText(!"-1".equals(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PLANTCODE)) ? PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PLANTCODE) : "");
        switchDebugMode.setChecked(Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.DEBUGMODE)));
    }

    public void initListeners()
    {
        // A grant, either immediate or later through onRequestPermissionsResult, ends in
        // onPermissionGranted and from there in exportDatabase.
        btnExportDb.setOnClickListener(view -> PermissionsUtil.checkPermissionAndDoAction(SettingsActivity.this,PermissionsUtil.REQUEST_STORAGE));

        // Only asks for confirmation; the erase itself happens in actionYes when the user agrees.
        btnEmptyDb.setOnClickListener(view -> {
            QuestionYesNoDialog dialog = QuestionYesNoDialog.newInstance(getString(R.string.msgEraseDB), getResources().getString(R.string.titleWarning));
            dialog.setBtnYesMessage(getString(R.string.ok));
            dialog.setBtnNoMessage(getString(R.string.cancel));
            dialog.show(getSupportFragmentManager(), "");
        });

        switchCustomWebPath.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsActivity.this.actionCustomWebserviceChanged(buttonView,isChecked)
        );
    }

    /**
     * Turning the switch on enables the field, sets the input hint and moves focus to the field.
     * Turning it off also clears any error, empties the text and drops focus, so the next save
     * stores an empty custom path.
     */
    private void actionCustomWebserviceChanged(CompoundButton buttonView, boolean isChecked)
    {
        editCustomPath.setEnabled(isChecked);
            inputCustomPath.setHint(getString(isChecked ? R.string.enterCustomPath : R.string.customWsDisabled));
            if (isChecked)
                inputCustomPath.requestFocus();
            else {
                inputCustomPath.setErrorEnabled(false);
                editCustomPath.setText(null);
                inputCustomPath.clearFocus();
            }
    }

    private boolean validateDevicePreferences()
    {
        // Every field is validated so that all errors are shown at once
        boolean plantCodeValid = Utils.validateEditText(editPlantCode, inputLayoutPlantCode, scrollView, R.string.msgEmptyPlantCode);
        // The custom path is checked only while its switch is on; when the switch is off, this
        // part counts as valid without calling the validator.
        boolean customPathValid = !switchCustomWebPath.isChecked() || Utils.validateEditText(editCustomPath, inputCustomPath, scrollView,
                R.string.msgEmptyWebServicePath);
        boolean portValid = Utils.validateEditText(editPort, inputLayoutPort, scrollView, R.string.msgEmptyPort);
        boolean hostIPValid = Utils.validateEditText(editHostIP, inputLayoutHostIP, scrollView, R.string.msgEmptyHostIP);
        return plantCodeValid && customPathValid && portValid && hostIPValid;
    }

    /**
     * Public entry point that hands the password to a new background export task as its only
     * parameter.
     */
    public void startExportingDatabase(String password)
    {
        new ExportingDatabase().execute(password);
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground encrypts the file, and
     * onPostExecute dismisses the dialog. exportDatabaseToFile catches its own exceptions, so the
     * dialog is dismissed even after a failed export.
     */
    protected class ExportingDatabase extends AsyncTask<String, Void, Void>
    {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params)
        {
            // params[0] is the password passed to startExportingDatabase.
            exportDatabaseToFile(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(SettingsActivity.this, getResources().getString(R.string.txtExportingDB), getResources().getString(R.string.lblExporting));

        }

        /**
         * Called from doInBackground. It reports success with a dialog showing the output path,
         * and failure with a toast plus a log entry.
         */
        private void exportDatabaseToFile(String password)
        {
            try
            {
            	// Takes the path of the open SQLite file from the helper, so the export reads the
            	// live database file.
            	String sourceFilename = DatabaseHelper.getInstance().getReadableDatabase().getPath();
                String destinationPath = getOutputFile();
                // The database file is copied encrypted with the passed password as key
                // material, not as plain SQLite.
                AESCripto.encryptFile(sourceFilename, destinationPath, password);
                
                showMessageDialog(destinationPath);
            }
            catch(Exception ex)
            {
                CustomToast.showLong(getApplicationContext(), R.string.msgExportDBCancel);
                PackingAssistantLog.e(TAG, "", ex);
            }
        }

        /**
         * Builds the output name by appending a suffix to the File's path string rather than
         * creating a child file. The result is
         * Download/<APP_NAME>_v<version>[_Plant_<code>]_<date>_<time>; for a time of 14:05:09 the
         * last part is 140509.
         */
        private String getOutputFile()
        {
                File file = new File(File.separatorChar + "sdcard" + File.separatorChar + "Download" + File.separatorChar + PackingAssistantApp.APP_NAME);
                DevicePreferencesDTO devicePreference = DatabaseHelper.getInstance().getDevicePreferencesDbManager().queryForProperty(DevicePreferencesDTO.PLANTCODE);
                String fileNameSuffix = "";

                String version = "_v" + PackingAssistantApp.retrieveApplicationVersion(SettingsActivity.this);
                // The plant segment is added only when a PLANTCODE row exists and its value is not
                // the empty string.
                if (devicePreference != null && !"".equals(devicePreference.getPropertyValue()))
                    fileNameSuffix = version + "_Plant_" + devicePreference.getPropertyValue();
                else
                    fileNameSuffix = version;

                String time = Utils.formatTime(new Date());
                // Relies on formatTime giving three colon-separated parts. Fewer parts throw
                // ArrayIndexOutOfBoundsException, which exportDatabaseToFile catches and reports
                // as a cancelled export.
                String[] timeParts = time.split(":");
                time = timeParts[0] + timeParts[1] + timeParts[2];
                String exportDate = Utils.formatDateStandardShort(Calendar.getInstance().getTime());
                fileNameSuffix += "_"+exportDate+"_" + time;
                return file + fileNameSuffix;
        }
        
        private void showMessageDialog(String filename)
        {
        	FragmentManager fm = getSupportFragmentManager();
        	// The message includes the full output path so the user can find the encrypted file.
        	SimpleMessageDialog dialog = SimpleMessageDialog.newInstance(getString(R.string.msgExportDBOk) + " \n\n PATHS: \n\n" + filename + "\n\n", getString(R.string.titleWarning));
        	dialog.show(fm, "simpleMessageDialog");
        }
    }

    /**
     * Runs when the Empty DB confirmation is accepted. It deletes the rows of every table first
     * and then resets the app's in-memory parameters through PackingAssistantApp.resetParams.
     */
    @Override
    public void actionYes()
    {
        DatabaseHelper.getInstance().deleteAllDataFromAllTables();
        PackingAssistantApp.resetParams();
    }

    @Override
    public void actionNo()
    {
    }

    /**
     * Utils.isRestWebservice decides the service kind; it is called after the save in
     * onOptionsItemSelected.
     */
    private void testConnection()
    {
        if (Utils.isRestWebservice())
            testRestConnection();
        else
            testSoapConnection();
    }

    private void testRestConnection()
    {
        TestConnectionWs.testConnection(SettingsActivity.this);
    }

    /**
     * Builds the SOAP request and runs it through taskManager with a progress message. Only the
     * exact, case-sensitive result "OK" counts as success; any other string shows the not-OK
     * toast. Transport failures go to ErrorCodes, and errors while building the request are only
     * logged.
     */
    private void testSoapConnection()
    {
        TestConnectionWebService testConnectionSoap = new TestConnectionWebService(this);
            try
            {
                SoapObject request = testConnectionSoap.createRequest();
                taskManager.executeTask(testConnectionSoap, request, getResources().getString(R.string.msgCheckDataConectivity), new OnAsyncTaskCompleteListener<String>()
                {
                    @Override
                    public void onTaskCompleteSuccess(String result)
                    {
                        PackingAssistantLog.d(TAG,result);
                        if (result.equals("OK"))
                            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_OK));
                        else
                            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
                    }

                    @Override
                    public void onTaskFailed(Exception ex)
                    {
                        ErrorCodes.showConnectionErrorsOnTaskFail(ex);
                    }
                });
            }
            catch (Exception ex)
            {
                PackingAssistantLog.e(TAG, "", ex);
            }
    }

    /**
     * Shows the export dialog; the encryption itself starts later, through startExportingDatabase.
     */
    private void exportDatabase()
    {
        FragmentManager fm = getSupportFragmentManager();
        ExportDatabaseDialog exportDatabaseDialog = new ExportDatabaseDialog();
        exportDatabaseDialog.show(fm, "");
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil)
    {
		exportDatabase();
    }

	/**
	 * Forwards the permission result to PermissionsUtil together with the storage request code,
	 * which calls onPermissionGranted when access was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		PermissionsUtil.actionOnPermissionGranted(requestCode,grantResults, SettingsActivity.this, PermissionsUtil.REQUEST_STORAGE);
	}


}
