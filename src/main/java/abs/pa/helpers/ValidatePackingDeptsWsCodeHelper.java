/*
 * Handles the server's validation of packing-department web-service codes for the user settings
 * screen. On an OK response, the server list is merged with the departments currently shown in the
 * adapter. If any code is invalid, the user is warned and the list refreshed with the merged data;
 * otherwise the merged list is saved and navigation continues. Navigation depends on whether
 * settings were opened from login, whether the mode was changed, and the stored PAMODE preference.
 */
package abs.pa.helpers;

import abs.pa.R;
import abs.pa.activity.ScanPackingNoteActivity;
import abs.pa.activity.SelectDeliveryDayActivity;
import abs.pa.activity.UserSettingsActivity;
import abs.pa.activity.fragments.PackingDepartmentFragmentActivity;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PAValidatePackingDeptWSCodesDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.CustomToast;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.WebServiceUtil;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class ValidatePackingDeptsWsCodeHelper {

	private static final String TAG = ValidatePackingDeptsWsCodeHelper.class.getName();

	private ValidatePackingDeptsWsCodeHelper() {
	}

	public static void onValidatePackingDeptsWsCodesSuccess(PAValidatePackingDeptWSCodesDTO paValidatePackingDeptWSCodesDTO, UserSettingsActivity userSettingsActivity) {
		PackingAssistantLog.d(TAG, paValidatePackingDeptWSCodesDTO.toString());

		List<PlantDepartmentDTO> packingDepartmentList = paValidatePackingDeptWSCodesDTO.getPackingDeptList();

		if (paValidatePackingDeptWSCodesDTO.getErrorCode().equals(ErrorCodes.CODE_OK)) {
			PackingDepartmentFragmentActivity packingDepartmentFragmentActivity = userSettingsActivity.getPackingDepartmentFragmentActivity();

			// The merge is built before the validity check so the refreshed list can show the
			// server's result even when codes are rejected.
			List<PlantDepartmentDTO> updatedPlantDepartmentList = WebServiceUtil.updatePackingDeptsAfterValidation(packingDepartmentList, packingDepartmentFragmentActivity.getPackingDepartmentListFromAdapter());
			if (WebServiceUtil.areInvalidWSCodes(packingDepartmentList)) {
				CustomToast.showShort(userSettingsActivity.getApplicationContext(), R.string.WS_NOT_VALID);
				packingDepartmentFragmentActivity.refreshListData(updatedPlantDepartmentList);
			} else {
				updatePlantDeptDBAndGoToNextActivity(updatedPlantDepartmentList, userSettingsActivity);
				// Runs after callNextActivity has already started the next screen or finished this
				// activity.
				userSettingsActivity.getUserSettingsFragmentActivity().updateContainerTracking();
			}
		} else {
			CustomToast.showShort(userSettingsActivity.getApplicationContext(), R.string.CODE_UNEXPECTED);
		}
	}

	private static void updatePlantDeptDBAndGoToNextActivity(List<PlantDepartmentDTO> packingDeptList, UserSettingsActivity userSettingsActivity) {
		CustomToast.showShort(userSettingsActivity.getApplicationContext(), R.string.WS_VALID);
		// The department list is saved before any navigation, so the next screen reads the
		// validated data.
		WebServiceUtil.updatePackingDepartmentList(packingDeptList);
		callNextActivity(userSettingsActivity);
	}

	private static void callNextActivity(final UserSettingsActivity userSettingsActivity) {
		CustomToast.showShort(userSettingsActivity.getApplicationContext(), R.string.msgAllConfigSaved);

		int openedFrom = -1;
		Bundle bundle = userSettingsActivity.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt yields 0 when the key is absent, while a missing bundle leaves -1.
			openedFrom = bundle.getInt(UserSettingsActivity.OPENED_FROM);
		}

		boolean isPaMode = Boolean.parseBoolean(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PAMODE));

		Intent nextIntent;
		// From login or after a mode change a new screen is opened; otherwise the settings screen
		// just closes.
		if (openedFrom == UserSettingsActivity.ACCESSED_FROM_LOGIN || userSettingsActivity.getUserSettingsFragmentActivity().isModeChanged()) {
			if (isPaMode && userSettingsActivity.getUserSettingsFragmentActivity().isModeChanged()) {
				nextIntent = new Intent(userSettingsActivity.getApplicationContext(), SelectDeliveryDayActivity.class);
				// A mode change toggles PAMODE: true becomes false here and false becomes true
				// below, each paired with the other start screen.
				PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.PAMODE, "false");
			} else if (isPaMode) {
				nextIntent = new Intent(userSettingsActivity.getApplicationContext(), ScanPackingNoteActivity.class);
			} else if (userSettingsActivity.getUserSettingsFragmentActivity().isModeChanged()) {
				nextIntent = new Intent(userSettingsActivity.getApplicationContext(), ScanPackingNoteActivity.class);
				PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.PAMODE, "true");
			} else {
				nextIntent = new Intent(userSettingsActivity.getApplicationContext(), SelectDeliveryDayActivity.class);
			}
		} else {
			userSettingsActivity.finish();
			return;
		}

		// CLEAR_TASK with NEW_TASK empties the back stack, so the next screen becomes the root and
		// back cannot return to settings.
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		userSettingsActivity.startActivity(nextIntent);
	}
}
