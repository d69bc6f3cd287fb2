package abs.pa.webservices;

import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.dao.rest.MobileDeviceDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.ABSCripto;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Shared helpers: the device-info header used as arg1 in both SOAP and REST calls, and handling of
 * department validation results.
 */
public class WebServiceUtil {
	private static final String TAG = WebServiceUtil.class.getName();

	// This helper class doesn't need to be instantiated
	private WebServiceUtil() {}
	
	/**
	 * Method creates and fills the SoapObject with the application and device specific information
	 * @return SOAP object with the application and device specific information
	 */
	public static SoapObject getMobileDeviceInfo() {
		SoapObject mobileDeviceInfo = new SoapObject();

		mobileDeviceInfo.addAttribute("AC", PackingAssistantApp.APP_CODE);
		mobileDeviceInfo.addAttribute("AV", PackingAssistantApp
				.retrieveApplicationVersion(PackingAssistantApp.getContext()));
		mobileDeviceInfo.addAttribute("MU",
				PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSER));
		// If encryption throws, the error is logged and "PW" is left out of the request rather
		// than sent empty.
		String enPswd = "";
		try {
			enPswd = ABSCripto
					.encryptPassword(PackingAssistantApp
							.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERPASSWORD));
			mobileDeviceInfo.addAttribute("PW", enPswd);
		} catch (Exception e1) {
			PackingAssistantLog.e(TAG, e1.getMessage(), e1);
		}
		mobileDeviceInfo.addAttribute("PC",
				PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PLANTCODE));
		mobileDeviceInfo.addAttribute("UI",
				PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.DEVICEUUID));

		return mobileDeviceInfo;
	}

	/**
	 * Method creates and fills the MobileDeviceDTO with the application and device specific information
	 * @return Mobile Device Info REST Object with all parameters filled in
	 */
	public static MobileDeviceDTO getRestMobileDeviceInfo() {
		MobileDeviceDTO mobileDeviceInfo = new MobileDeviceDTO();

		mobileDeviceInfo.setAppCode(PackingAssistantApp.APP_CODE);
		mobileDeviceInfo.setAppVersion(PackingAssistantApp
				.retrieveApplicationVersion(PackingAssistantApp.getContext()));
		mobileDeviceInfo.setMobileUser(PackingAssistantApp
				.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSER));
		// If encryption throws, the password stays unset on the DTO.
		String enPswd = "";
			try {
				enPswd = ABSCripto
						.encryptPassword(PackingAssistantApp
								.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERPASSWORD));
				mobileDeviceInfo.setPassword(enPswd);
			} catch (Exception e1) {
				PackingAssistantLog.e(TAG, "", e1);
			}
			mobileDeviceInfo.setPlantCode(PackingAssistantApp
					.getDevicePreferencesValue(DevicePreferencesDTO.PLANTCODE));
			mobileDeviceInfo.setUuid(PackingAssistantApp
					.getDevicePreferencesValue(DevicePreferencesDTO.DEVICEUUID));

		return mobileDeviceInfo;
	}
	
	/**
	 * Travers through the list of departments and check if any of the returns result with ERR_WS_001 code
	 * that means that one or more of the WS codes are not valid
	 * @param departments : List of validated WS Codes {@link PlantDepartmentDTO} objects
	 * @return true if one of the departments has WS code with ERR_WS_001
	 */
	public static boolean areInvalidWSCodes(List<PlantDepartmentDTO> departments) {
		boolean invalidCodes = false;
		// Returns true as soon as one department has the code ERR_WS_001. An empty list gives
		// false, and a null list throws.
		for (PlantDepartmentDTO department : departments) {
			if (ErrorCodes.CODE_INVALID_WS.equals(department.getErrorCode())) {
				invalidCodes = true; 
				break;
			}
		}
		return invalidCodes;
	}
	
	/**
	 * Travers through the list of departments and updates the appropriate record in the DB.
	 * If some of the departments are invalid (there was an error returned) they are skipped.
	 * Valid departments with a WS code are set as the 'active' one until the currently
	 * selected department is reached.
	 * @param departments : List of packing depts to be stored
	 */
	public static void updatePackingDepartmentList(final List<PlantDepartmentDTO> departments) {
		try {
			TransactionManager
			.callInTransaction(DatabaseHelper.getInstance()
					.getConnectionSource(), () -> {
				    // Throws if no department is selected or the id is not numeric; that exception
				    // is not a SQLException, so it is not caught below.
				    long currentSelectedDept = Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId());
					boolean firstAcvPDFound = false;
					for (PlantDepartmentDTO pDep : departments) {
						// Update only departments with valid WS codes
						if (pDep.getErrorCode() == null || ErrorCodes.CODE_OK.equals(pDep.getErrorCode())) {
							DatabaseHelper.getInstance().getPlantDepartmentDbManager()
							.createOrUpdate(pDep);
							
							// Each valid department with a workstation code becomes the selected
							// one until the previously selected id is reached, which then stays.
							// If that id never appears, the last such department stays selected.
							// The preference is written inside the transaction but is not rolled
							// back with it.
							if (!firstAcvPDFound && (pDep.getWorkstationCode() != null) && !"".equals(pDep.getWorkstationCode())) {
								PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID, String.valueOf(pDep.getId()));
								firstAcvPDFound = pDep.getId() == currentSelectedDept;
							}
						}
					}
					return null;
					});					
		} catch (SQLException e) {
			PackingAssistantLog.d(TAG,"");
		}
	}
	
	/**
	 * Go through the list of Validation result from the server and use it to update the list 
	 * @param paValidateWSCodesResponseList : List of the WS Validation Result (DTO objects) 
	 * @param pdList : List of packing depts object that must be updated
	 * @return List of updated packing depts
	 */
	public static List<PlantDepartmentDTO> updatePackingDeptsAfterValidation(
			List<PlantDepartmentDTO> paValidateWSCodesResponseList,
			List<PlantDepartmentDTO> pdList) {
		// Matching by id is O(n*m). If the validated list holds the same id twice, the later entry
		// wins. The entries in pdList are changed in place and the same list is returned.
		for (PlantDepartmentDTO pDept : pdList) {
			for (PlantDepartmentDTO pDeptValidated : paValidateWSCodesResponseList) {
				if (pDept.getId() == pDeptValidated.getId()) {
					pDept.setErrorCode(pDeptValidated.getErrorCode());
					pDept.setServerContainerTracking(pDeptValidated.isServerContainerTracking());
				}
			}
		}
		return pdList;
	}
}
