/*
 * Collects a user name and password, stores both in the device preferences, and logs in over SOAP
 * or REST depending on Utils.isRestWebservice(). Both paths end in onLoginResponse, which shows
 * the error for a missing or non-OK answer and otherwise opens the screen chosen by getNextScreen.
 * The settings button opens settings in edit mode when no settings password is stored. Otherwise
 * it asks for the password: a matching entry gives edit mode, and any other entry gives view mode.
 */
package abs.pa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapObject;

import java.util.List;

import abs.pa.R;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.loginresponse.PALoginResponseDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.dao.rest.request.PALoginRequestDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.LoginAndDownloadData;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

/**
 * Logs the user in against the server and opens the first working screen; also opens the
 * connection settings, in edit mode only for whoever knows the settings password.
 */
public class LogInActivity extends AppCompatActivity {

	private static final String TAG = LogInActivity.class.getName();

	private EditText etUserName;
	private EditText etPassword;
	private final AsyncTaskManager taskManager = new AsyncTaskManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
		etUserName = findViewById(R.id.etUserName);
		etPassword = findViewById(R.id.etPassword);
		// Prefills the last user name that logIn stored, so a returning user only types the
		// password.
		etUserName.setText(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSER));
		findViewById(R.id.btnLogIn).setOnClickListener(view -> logIn());
		findViewById(R.id.btnSettings).setOnClickListener(view -> openSettings());
	}

	private void logIn() {
		// Only the user name is trimmed; spaces typed in the password are kept and sent.
		String userName = etUserName.getText().toString().trim();
		String password = etPassword.getText().toString();
		// With either field empty, nothing is stored and no request is sent.
		if (userName.isEmpty() || password.isEmpty()) {
			ErrorCodes.checkAndShowGenericErrors(ErrorCodes.CODE_LOGIN_EMPTY_USER);
			return;
		}
		// Every request reads the credentials from the device preferences.
		PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSER, userName);
		// Both values are stored before the server answers, so they stay stored even when the
		// login fails.
		PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERPASSWORD, password);
		if (Utils.isRestWebservice()) {
			logInRest();
		} else {
			logInSoap();
		}
	}

	private void logInSoap() {
		LoginAndDownloadData loginTask = new LoginAndDownloadData(this);
		SoapObject request = loginTask.createRequest();
		taskManager.executeTask(loginTask, request, getString(R.string.lblLoading), new OnAsyncTaskCompleteListener<PALoginResponseDTO>() {
			@Override
			public void onTaskCompleteSuccess(PALoginResponseDTO loginResponse) {
				onLoginResponse(loginResponse);
			}

			@Override
			public void onTaskFailed(Exception e) {
				ErrorCodes.showConnectionErrorsOnTaskFail(e);
			}
		});
	}

	private void logInRest() {
		PALoginRequestDTO request = new PALoginRequestDTO();
		request.setMobileDevice(WebServiceUtil.getRestMobileDeviceInfo());
		RetrofitClient2.getApiRestService().loginPAUserAndRetrieveData(PackingAssistantApp.getWSPath(), request)
				.enqueue(new AbsRetrofitCallback<PALoginResponseDTO>(this, getString(R.string.lblLoading)) {
					@Override
					public void onSuccessResponse(PALoginResponseDTO loginResponse) {
						try {
							// The REST answer is saved here before it is checked; if saving
							// throws, the error is only logged and onLoginResponse still decides
							// what happens next.
							PALoginResponseDTO.savePALoginResponse(loginResponse);
						} catch (Exception e) {
							PackingAssistantLog.e(TAG, "", e);
						}
						onLoginResponse(loginResponse);
					}
				});
	}

	/**
	 * Shared end of the SOAP and REST paths. A null answer shows CODE_UNEXPECTED, and any code
	 * other than CODE_OK shows that code's message.
	 */
	private void onLoginResponse(PALoginResponseDTO loginResponse) {
		if (loginResponse == null) {
			ErrorCodes.checkAndShowGenericErrors(ErrorCodes.CODE_UNEXPECTED);
		} else if (!ErrorCodes.CODE_OK.equals(loginResponse.getErrorCode())) {
			ErrorCodes.checkAndShowGenericErrors(loginResponse.getErrorCode());
		} else {
			startActivity(getNextScreen());
		}
	}

	/**
	 * The user settings come first while no department has a workstation code; then the packing
	 * mode picks the scan screen or the delivery days.
	 */
	private Intent getNextScreen() {
		List<PlantDepartmentDTO> departmentsWithWS = DatabaseHelper.getInstance().getPlantDepartmentDbManager().getPlantDepartmentListWithWS();
		if (Utils.isEmptyList(departmentsWithWS)) {
			Intent intent = new Intent(this, UserSettingsActivity.class);
			intent.putExtra(UserSettingsActivity.OPENED_FROM, UserSettingsActivity.ACCESSED_FROM_LOGIN);
			return intent;
		}
		// Boolean.parseBoolean is true only for "true" in any letter case, so any other PAMODE
		// value opens SelectDeliveryDayActivity.
		boolean isPaMode = Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PAMODE));
		return new Intent(this, isPaMode ? ScanPackingNoteActivity.class : SelectDeliveryDayActivity.class);
	}

	private void openSettings() {
		String settingsPassword = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SETTINGSPASSWORDPA);
		// An empty settings password means settings are not protected, so edit mode opens straight
		// away.
		if (settingsPassword.isEmpty()) {
			startSettings(SettingsActivity.ACCESS_MODE_EDIT);
			return;
		}
		// The password input type hides the typed characters in the dialog.
		EditText etSettingsPassword = new EditText(this);
		etSettingsPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// A wrong password does not block access; it opens settings read-only. Cancel opens
		// nothing.
		new AlertDialog.Builder(this, R.style.AppDialogTheme)
				.setTitle(R.string.titleSettings)
				.setMessage(R.string.msgEnterPassword)
				.setView(etSettingsPassword)
				.setPositiveButton(R.string.ok, (dialog, which) -> startSettings(settingsPassword.equals(etSettingsPassword.getText().toString())
						? SettingsActivity.ACCESS_MODE_EDIT : SettingsActivity.ACCESS_MODE_VIEW))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void startSettings(int accessMode) {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, accessMode);
		startActivity(intent);
	}
}
