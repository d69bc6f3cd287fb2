/*
 * Acts as the process-wide hub that the rest of the app calls statically: it keeps the application
 * context, reads and writes device preferences and configuration rows through the ORMLite-backed
 * DatabaseHelper, and builds server URLs from the stored host, port, scheme and path. onCreate
 * must run first, because every other database-backed method goes through
 * DatabaseHelper.getInstance(), which is initialised there. A few in-memory statics (scanned
 * number, article description, bundle-scan flag) carry screen state between callers without
 * persisting it. Refused packing-note numbers are kept on the current system user row, located by
 * the SYSTEMUSERID preference.
 */
package abs.pa.essentials;

import abs.pa.dao.ConfigurationDTO;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.util.AESCripto;
import abs.pa.util.Utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.Arrays;

public class PackingAssistantApp extends Application {

	/**
	 * Held in static fields only, so this value and the two below are lost when the process dies
	 * and are shared by every caller in the process.
	 */
	private static String scannedNumber;
	private static String articleDesc;
	private static boolean isScanBundlesActive = false;

	public static final String APP_CODE = "PA";
	public static final String APP_NAME = "PackingAssistantAndroid";
	private static final String TAG = PackingAssistantApp.class.getName();

	public static final int FULLY_SHORT_ABS_MIN_VERSION = 90402;

	/**
	 * Application context, captured in onCreate; it stays null until then.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// DatabaseHelper.init comes before the crash handler, so the handler and any code running
		// afterwards can already log to the database.
		mContext = getApplicationContext();

		DatabaseHelper.init(mContext); // init database helper for ormlite
		Thread.setDefaultUncaughtExceptionHandler(new PackingAssistantUncaughtExceptionHandler());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		PackingAssistantLog.e(TAG, "Low memory - generating heap dump", null);

		// Cache clearing happens before the heap dump, so the dump is taken after that memory has
		// been released.
		DatabaseHelper.getInstance().clearAllCache();

		Utils.exportHeapDumpToFile(getApplicationContext());
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getWsdlUrl() {
		StringBuilder url = new StringBuilder();

		url.append(Boolean.parseBoolean(getDevicePreferencesValue(DevicePreferencesDTO.SECURE_CONNECTION)) ? "https://" : "http://");
		url.append(getDevicePreferencesValue(DevicePreferencesDTO.HOSTIP)).append(":");

		// Append port number
		url.append(getDevicePreferencesValue(DevicePreferencesDTO.PORTNUMBER)).append("/");

		// Append customPath
		url.append("".equals(getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH)) ? "absws4mobileapps" : getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH)).append("/");

		// append wsdl suffix
		url.append("absws4mobile?wsdl");

		// All whitespace is stripped, so a host or path typed with stray spaces still yields a
		// usable URL.
		return url.toString().replaceAll("\\s+", "");
	}

	public static String getDevicePreferencesValue(String propertyName) {
		// Returns "" when no row exists for the property, so callers can compare against "" or
		// parse a boolean from it without a row check.
		DevicePreferencesDTO devicePreferencesDTO = DatabaseHelper.getInstance().getDevicePreferencesDbManager().queryForProperty(propertyName);
		return devicePreferencesDTO != null ? devicePreferencesDTO.getPropertyValue() : "";
	}

	public static void setDevicePreferencesValue(final String propertyName, final String propertyValue) {
		// Query and write run in one transaction, so the row is created when missing and updated
		// otherwise, never inserted twice. Any failure is only logged; the caller is not told
		// whether the value was saved.
		try {
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
				DevicePreferencesDTO devicePreferencesDTO = DatabaseHelper.getInstance().getDevicePreferencesDbManager().queryForProperty(propertyName);
				if (devicePreferencesDTO == null) {
					devicePreferencesDTO = new DevicePreferencesDTO(propertyName);
				}
				devicePreferencesDTO.setPropertyValue(propertyValue);
				DatabaseHelper.getInstance().getDevicePreferencesDbManager().createOrUpdate(devicePreferencesDTO);
				return null;
			});
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}
	}

	public static void resetParams() {
		// "-1" is written as the stored "nothing selected" value; each call is its own
		// transaction, so a failure part-way leaves the earlier keys reset.
		setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, "-1");
		setDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID, "-1");
		setDevicePreferencesValue(DevicePreferencesDTO.CURRENTCONTAINER, "-1");
	}

	public static String getEmployeeName() {
		// SYSTEMUSERID must hold a decimal number; an empty or non-numeric value makes
		// Long.parseLong throw, and this method does not catch it.
		PASystemUserDTO paSystemUserDTO = DatabaseHelper.getInstance().getPASystemUserDbManager().getSystemUserByID(Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID)));
		return paSystemUserDTO != null ? paSystemUserDTO.getEmployeeName() : "";
	}

	/**
	 * Getters & setters for static fields
	 */
	public static String getScannedNumber() {
		return scannedNumber;
	}

	public static void setScannedNumber(String scannedNumber) {
		PackingAssistantApp.scannedNumber = scannedNumber;
	}

	public static String getArticleDesc() {
		return articleDesc;
	}

	public static void setArticleDesc(String articleDesc) {
		PackingAssistantApp.articleDesc = articleDesc;
	}

	public static void setRefusedPackingNoteNumbers(final String number) {

		try {
			// Reads the stored array, appends the number and writes the array back in one
			// transaction. The same number is appended again if already present, and errors
			// (including a non-numeric SYSTEMUSERID) are logged and swallowed.
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
				PASystemUserDTO systemUser = DatabaseHelper.getInstance().getPASystemUserDbManager().queryForId(Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID)));
				if (systemUser.getArrayNumbers() != null) {
					// copy into a growable list so the new number can be added
					systemUser.setListNumbers(new ArrayList<>(Arrays.asList(systemUser.getArrayNumbers())));
				} else {
					systemUser.setListNumbers(new ArrayList<>());
				}
				systemUser.getListNumbers().add(number);
				// The list is converted back to an array because the array, not the list, is what
				// is handed to createOrUpdate.
				String[] arrayOfNumbers = new String[systemUser.getListNumbers().size()];
				arrayOfNumbers = systemUser.getListNumbers().toArray(arrayOfNumbers);
				systemUser.setArrayNumbers(arrayOfNumbers);
				DatabaseHelper.getInstance().getPASystemUserDbManager().createOrUpdate(systemUser);
				return null;
			});
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}
	}

	public static String getRefusedPackingNoteNumbers() {
		PASystemUserDTO systemUser = DatabaseHelper.getInstance().getPASystemUserDbManager().queryForId(Long.parseLong(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID)));
		StringBuilder numbers = new StringBuilder();
		// Joins the stored numbers with commas, e.g. {"12","15"} becomes "12,15"; no user, no
		// array or an empty array gives "".
		if (systemUser != null && systemUser.getArrayNumbers() != null && systemUser.getArrayNumbers().length > 0) {
			for (String s : systemUser.getArrayNumbers()) {
				numbers.append(s).append(",");
			}
			// Drops the comma appended after the last element.
			numbers.deleteCharAt(numbers.length() - 1);
			return numbers.toString();
		} else {
			return "";
		}
	}

	public static boolean isScanBundlesActive() {
		return isScanBundlesActive;
	}

	public static void setScanBundlesActive(boolean scanBundlesActive) {
		isScanBundlesActive = scanBundlesActive;
	}

	/**
	 * False when the configuration row is missing, its value is not "true", or the lookup throws.
	 */
	public static boolean hasModule(String moduleName) {
		boolean hasModule = false;
		try {
			ConfigurationDTO configurationDTO = DatabaseHelper.getInstance().getConfigurationDBManager().getConfigurationByPropertyName(moduleName);
			if (configurationDTO != null) {
				hasModule = Boolean.parseBoolean(configurationDTO.getPropertyValue());
			}
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}
		return hasModule;
	}

	public static String getCurrentSelectedDepartmentId() {
		return DatabaseHelper.getInstance().getDevicePreferencesDbManager().queryForPropertyValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID);
	}

	public static int getAbsVersion() {
		int absVersion;
		String absVersionString = DatabaseHelper.getInstance().getDevicePreferencesDbManager().queryForPropertyValue(DevicePreferencesDTO.ABSVERSIONNUMBER);

		if (absVersionString.isEmpty()) {
			absVersion = 0;
		} else {
			// Every non-digit is stripped before parsing, so for example "9.04.02" becomes 90402
			// and "v1.2" becomes 12.
			absVersion = Integer.parseInt(absVersionString.replaceAll("[^\\d]", ""));
		}

		return absVersion;
	}

	public static int getIntSettingValue(final String property) {
		try {
			ConfigurationDTO configurationDTO = DatabaseHelper.getInstance().getConfigurationDBManager().getConfigurationByPropertyName(property);
			if (configurationDTO != null) {
				// A non-numeric value throws NumberFormatException, which is caught below, so
				// missing and malformed settings both return 0.
				return Integer.parseInt(configurationDTO.getPropertyValue());
			}
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}
		return 0;
	}

	public static String getWSPath() {

		StringBuilder url = new StringBuilder();
		url.append(PackingAssistantApp.getServerURL()).append("rest").append("/").append("pa");

		return url.toString();
	}

	/**
	 * Same scheme, host and port rules as getWsdlUrl, but the default path is
	 * absmobilerestservices and no WSDL suffix is added.
	 */
	public static String getServerURL() {

		StringBuilder url = new StringBuilder();

		url.append(Boolean.parseBoolean(getDevicePreferencesValue(DevicePreferencesDTO.SECURE_CONNECTION)) ? "https://" : "http://");
		url.append(getDevicePreferencesValue(DevicePreferencesDTO.HOSTIP)).append(":");

		// Append port number
		url.append(getDevicePreferencesValue(DevicePreferencesDTO.PORTNUMBER)).append("/");

		// Append customPath
		url.append("".equals(getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH)) ? "absmobilerestservices" : getDevicePreferencesValue(DevicePreferencesDTO.CUSTOM_PATH)).append("/");

		return url.toString().replaceAll("\\s+", "");
	}

	public static String getAES256EncryptedPassword() {

		String encryptedUserPassword = null;

		try {
			String userPassword = getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERPASSWORD);
			// getDevicePreferencesValue yields "" for a missing row, so the empty string is still
			// encrypted here; null is returned only if encryption throws or the stored value
			// itself is null.
			if (userPassword != null) {
				encryptedUserPassword = AESCripto.encryptAES256(userPassword);
			}
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}

		return encryptedUserPassword;
	}

	public static String getAES256EncryptedUsername() {

		String encryptedUsername = null;

		try {
			String username = getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSER);
			if (username != null) {
				encryptedUsername = AESCripto.encryptAES256(username);
			}
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}

		return encryptedUsername;
	}

	/**
	 * Returns "" when the package lookup fails; versionName is taken as stored in the package
	 * info.
	 */
	public static String retrieveApplicationVersion(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PackingAssistantLog.e(TAG, "", e);
		}
		return versionName;
	}
}
