/*
 * Holds the error code strings returned by the server and by the app, and turns them into long
 * toast messages. checkAndShowGenericErrors matches a code in a string switch and shows its
 * localized text, returning true when a message was shown and false otherwise.
 * showConnectionErrorsOnTaskFail chooses a message from the type of the exception that failed a
 * task. Its printer variant formats the current workstation code into the text. Every message uses
 * the application context from PackingAssistantApp, so callers need not pass one.
 */
package abs.pa.webservices;

import abs.pa.R;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.CustomToast;

import android.content.Context;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.ksoap2.transport.HttpResponseException;

/**
 * Constants and static helpers only.
 */
public class ErrorCodes {

	/**
	 * A private constructor keeps the class from being instantiated.
	 */
	private ErrorCodes(){}
	
	/**
	 * "-999" is listed in the switch and shows the unexpected-error message.
	 */
	public static final String GENERIC_ERROR = "-999";

	//Operational Error Codes
	public static final String CODE_OK = "OK";
	public static final String CODE_INVALIDPLANT = "ERR_LOGIN_002";
	public static final String CODE_NODATAFOUND = "ERR_LOGIN_005";
	
	public static final String CODE_PAANDROID_NOTLICENSED = "ERR_LOGIN_011";
	
	
	/**
	 * CODE_PACKING_NOTE_INCORRECT_PLANT_DEP has no case in checkAndShowGenericErrors, so for it
	 * the method returns false and the caller has to react.
	 */
	public static final String CODE_PACKING_NOTE_INVALID = "ERR_PN_001";
	public static final String CODE_PACKING_NOTE_ALREADY_PROCESSED = "ERR_PN_002";
	public static final String CODE_PACKING_NOTE_CANCELLED = "ERR_PN_003";
	public static final String CODE_PACKING_NOTE_PRE = "ERR_PN_004";
	public static final String CODE_PACKING_NOTE_INCORRECT_PLANT_DEP = "ERR_PN_005";
	public static final String CODE_PACKING_NOTE_STATUS_NOT_NEW_OR_IN_PROGRESS = "ERR_PN_006";
	public static final String CODE_PACKING_NOTE_EMPTY = "ERR_PN_007";
	public static final String CODE_PACKING_NOTE_ERR_PROCESSING = "ERR_PN_008";
	public static final String CODE_PACKING_NOTE_NOT_ON_ROUTE_CONTROL = "ERR_PN_009";
	
	/**
	 * Only codes 001 to 004 of this group have cases in the switch, so 005, 006 and 007 make
	 * checkAndShowGenericErrors return false.
	 */
	public static final String CODE_UNIQUE_BUNDLE_NOT_FOUND = "ERR_UB_001";
	public static final String CODE_UNIQUE_BUNDLE_ALREADY_SCANNED_OUT = "ERR_UB_002";
	public static final String CODE_UNIQUE_BUNDLE_PACK_NOT_IMPLEMENTED = "ERR_UB_003";
	public static final String CODE_UNIQUE_BUNDLE_BELONGS_TO_ANOTHER_CUSTOMER = "ERR_UB_004";
	public static final String CODE_UNIQUE_BUNDLE_PRODUCT_NOT_USED_BY_CUSTOMER = "ERR_UB_005";
	public static final String CODE_UNIQUE_BUNDLE_QTY_NOT_MATCH = "ERR_UB_006";
	public static final String CODE_UNIQUE_ERROR_WHILE_ADDING_NEW_PNL = "ERR_UB_007";
	
	/**
	 * Of this group only CODE_UNIQUE_ITEM_NOT_IN_RANGE has a case, so codes 002 to 010 return
	 * false and are left to the caller.
	 */
	public static final String CODE_UNIQUE_ITEM_NOT_IN_RANGE = "ERR_UI_001";
	public static final String CODE_UNIQUE_ITEM_NOT_FOUND = "ERR_UI_002";
	public static final String CODE_UNIQUE_ITEM_NOT_POOL = "ERR_UI_003";
	public static final String CODE_UNIQUE_ITEM_NOT_IN_CIRC = "ERR_UI_004";
	public static final String CODE_UNIQUE_ITEM_ALREADY_SCANNED_OUT = "ERR_UI_005";
	public static final String CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_RELATED_CUSTOMER = "ERR_UI_006";
	public static final String CODE_UNIQUE_ITEM_PART_OF_A_UNIQUE_BUNDLE = "ERR_UI_007";
	public static final String CODE_UNIQUE_ITEM_MAXIMUM_NR_OF_WASHES = "ERR_UI_008";
	public static final String CODE_UNIQUE_ITEM_PROHIBIT_DELIVERY = "ERR_UI_009";
	public static final String CODE_UNIQUE_ITEM_BELONGS_TO_ANOTHER_PRODUCT = "ERR_UI_010";

	/**
	 * CODE_CONTAINER_INCORRECT_PLANT_DEP has no case in the switch, while the other five container
	 * codes do.
	 */
	public static final String CODE_CONTAINER_INVALID = "ERR_CT_001";
	public static final String CODE_CONTAINER_NOT_IN_USE = "ERR_CT_002";
	public static final String CODE_CONTAINER_NOT_LINKED = "ERR_CT_003";
	public static final String CODE_CONTAINER_INACTIVE = "ERR_CT_004";
	public static final String CODE_CONTAINER_INCORRECT_PLANT_DEP = "ERR_CT_005";
	public static final String CODE_CONTAINER_ALREADY_SCANNED = "ERR_CT_006";

	//Login errors
	public static final String CODE_LOGIN_EMPTY_USER = "ERR_LOGIN_001";
	public static final String CODE_LOGIN_INVALID_SYS_USER = "ERR_LOGIN_006";
	public static final String CODE_LOGIN_INACTIVE_SYS_USER = "ERR_LOGIN_012";
	public static final String CODE_NO_EMPLOYEE_LINKED = "ERR_LOGIN_013";
	public static final String CODE_LOGIN_LOCKEDOUT_EXCEPTION = "ERR_LOGIN_008";
	/**
	 * This code has no case in the switch, so it is left to the caller, as are CODE_OK and
	 * CODE_INVALID_WS.
	 */
	public static final String CODE_LOGIN_CHANGE_PASSWORD_EXCEPTION = "ERR_LOGIN_009";
	/**
	 * Shares the service-unavailable message in the switch.
	 */
	public static final String CODE_LOGIN_REMOTE_EXCEPTION = "ERR_LOGIN_010";
	
	//Custom AP app Errors
	public static final String CODE_APP_VERSION_TOO_OLD = "998";
	/**
	 * The app-side codes are plain numeric strings, unlike the prefixed server codes.
	 */
	public static final String CODE_UNEXPECTED = "999";
	public static final String CODE_SERVICE_UNAVAILABLE = "1000";
	
	//Invalid WS
	public static final String CODE_INVALID_WS = "ERR_WS_001";
	
	//Server version information
	public static final String CODE_INCORRECT_SERVER_VERSION = "ERR_SRV_VERSION";

	/**
	 * Checks for certain error codes which should always display a specific error message and shows this message to the user
	 * @param errorCode - the error code from the server
	 * @return boolean indicating if the error was shown to the user. This error MUST be mandatory
	 * shown to the user. 
	 */
	public static boolean checkAndShowGenericErrors(String errorCode) {
		// A switch on a null String throws NullPointerException. The catch below logs it, along
		// with any failure while showing a toast, and the method then returns false.
		try  {
			// A String switch compares with equals, and every case label must be a compile-time
			// constant, which these static final literals are.
			switch(errorCode) {
			// "998" reuses the incorrect-server-version message instead of a message of its own.
			case CODE_APP_VERSION_TOO_OLD:
				return showErrorMessage(R.string.CODE_INCORRECT_SERVER_VERSION);
			case CODE_UNEXPECTED:
				return showErrorMessage(R.string.CODE_UNEXPECTED);
			case CODE_SERVICE_UNAVAILABLE:
				return showErrorMessage(R.string.CODE_SERVICE_UNAVAILABLE);
			case CODE_LOGIN_REMOTE_EXCEPTION:
				return showErrorMessage(R.string.CODE_SERVICE_UNAVAILABLE);
			case CODE_LOGIN_EMPTY_USER:
				return showErrorMessage(R.string.CODE_LOGIN_EMPTY_USER);
			case CODE_LOGIN_LOCKEDOUT_EXCEPTION:
				return showErrorMessage(R.string.CODE_LOGIN_LOCKEDOUT_EXCEPTION);
			case CODE_INVALIDPLANT:
				return showErrorMessage(R.string.CODE_INVALIDPLANT);
			case CODE_NODATAFOUND:
				return showErrorMessage(R.string.CODE_NODATAFOUND);
			case CODE_LOGIN_INVALID_SYS_USER:
				return showErrorMessage(R.string.CODE_LOGIN_INVALID_SYS_USER);
			case GENERIC_ERROR:
				return showErrorMessage(R.string.CODE_UNEXPECTED);
			case CODE_PAANDROID_NOTLICENSED:
				return showErrorMessage(R.string.CODE_PAANDROID_NOTLICENSED);
			case CODE_PACKING_NOTE_INVALID:
				// The scanned number from PackingAssistantApp is formatted into the message, for
				// example the number just scanned followed by the resource's invalid-note text.
				return showErrorMessage(R.string.CODE_PACKING_NOTE_INVALID, PackingAssistantApp.getScannedNumber());
			case CODE_PACKING_NOTE_ALREADY_PROCESSED:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_ALREADY_PROCESSED);
			case CODE_PACKING_NOTE_CANCELLED:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_CANCELLED);
			case CODE_PACKING_NOTE_PRE:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_PRE);
			case CODE_LOGIN_INACTIVE_SYS_USER:
				return showErrorMessage(R.string.CODE_LOGIN_INACTIVE_SYS_USER);
			case CODE_NO_EMPLOYEE_LINKED:
				return showErrorMessage(R.string.CODE_NO_EMPLOYEE_LINKED);
			case CODE_CONTAINER_INVALID:
				return showErrorMessage(R.string.CODE_CONTAINER_INVALID, PackingAssistantApp.getScannedNumber());
			case CODE_CONTAINER_NOT_IN_USE:
				return showErrorMessage(R.string.CODE_CONTAINER_NOT_IN_USE);
			case CODE_CONTAINER_NOT_LINKED:
				return showErrorMessage(R.string.CODE_CONTAINER_NOT_LINKED);
			case CODE_CONTAINER_INACTIVE:
				return showErrorMessage(R.string.CODE_CONTAINER_INACTIVE);
			case CODE_CONTAINER_ALREADY_SCANNED:
				return showErrorMessage(R.string.CODE_CONTAINER_ALREADY_SCANNED);
			case CODE_UNIQUE_ITEM_NOT_IN_RANGE:
				return showErrorMessage(R.string.CODE_UNIQUE_ITEM_NOT_IN_RANGE);
			case CODE_PACKING_NOTE_STATUS_NOT_NEW_OR_IN_PROGRESS:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_STATUS_NOT_NEW_OR_IN_PROGRESS);
			case CODE_PACKING_NOTE_EMPTY:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_EMPTY);
			case CODE_PACKING_NOTE_ERR_PROCESSING:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_ERR_PROCESSING);
			case CODE_PACKING_NOTE_NOT_ON_ROUTE_CONTROL:
				return showErrorMessage(R.string.CODE_PACKING_NOTE_NOT_ON_ROUTE_CONTROL);
			case CODE_UNIQUE_BUNDLE_NOT_FOUND:
				return showErrorMessage(R.string.CODE_UNIQUE_BUNDLE_NOT_FOUND);
			case CODE_UNIQUE_BUNDLE_ALREADY_SCANNED_OUT:
				return showErrorMessage(R.string.CODE_UNIQUE_BUNDLE_ALREADY_SCANNED_OUT);
			case CODE_UNIQUE_BUNDLE_PACK_NOT_IMPLEMENTED:
				return showErrorMessage(R.string.CODE_UNIQUE_BUNDLE_PACK_NOT_IMPLEMENTED);
			case CODE_UNIQUE_BUNDLE_BELONGS_TO_ANOTHER_CUSTOMER:
				return showErrorMessage(R.string.CODE_UNIQUE_BUNDLE_BELONGS_TO_ANOTHER_CUSTOMER);
			case CODE_INCORRECT_SERVER_VERSION:
				return showErrorMessage(R.string.CODE_INCORRECT_SERVER_VERSION);
			}
			
		} catch (Exception exc) {
			// Logged with an empty tag and message, so only the stack trace identifies it.
			PackingAssistantLog.e("", "", exc);
		}
			
		// Reached for any code without a case, including CODE_OK, and after a caught exception.
		return false;
	}
	
	/**
	 * @param messageResId - string resource id of the message to show
	 * @return always true
	 */
	private static boolean showErrorMessage(int messageResId) {
		// Uses the application context, so the toast shows without a reference to the calling
		// screen.
		CustomToast.showLong(PackingAssistantApp.getContext(), messageResId);
		return true;
	}
	
	/**
	 * @param messageResId - string resource id of the message to show
	 * @param value - value to be formatted in the message 
	 * @return always true
	 */
	private static boolean showErrorMessage(int messageResId, String value) {
		// getString(resId, value) substitutes value into the resource's format argument before the
		// toast is shown.
		CustomToast.showLong(PackingAssistantApp.getContext(), PackingAssistantApp.getContext().getString(messageResId, value));
		return true;
	}
	
	
	/**
	 * Show to the user a localized (according to ui language of the device, not service) text for a connection error
	 * @param causingException - the exception which made the task fail
	 */
	public static void showConnectionErrorsOnTaskFail(Throwable causingException) {
		// Uses the non-printer message variants.
		showConnectionErrorsOnTaskFail(causingException, false);
	}
	
	/**
	 * Show to the user a localized (according to ui language of the device, not service) text for a connection error
	 * @param causingException - the exception which made the task fail
	 * @param isPrinterError - whether the printer variant of the message should be shown
	 */
	public static void showConnectionErrorsOnTaskFail(Throwable causingException, boolean isPrinterError) {
		// The workstation code is looked up on every call but is used only in the printer variants
		// of the messages.
		Context ctx = PackingAssistantApp.getContext();
		String wsCode = DatabaseHelper.getInstance().getPlantDepartmentDbManager().getCurrentWSCode();
		// Branches are checked in order: connection refused, timeout, HTTP error status, any other
		// exception, then null.
		if (causingException instanceof ConnectException) {
			
			//		the exception is ConnectException -> the server did not respond
			CustomToast.showLong(ctx, isPrinterError ? ctx.getString(R.string.CODE_SERVICE_PRINTER_UNAVAILABLE, wsCode) : ctx.getString(R.string.CODE_DEVICE_CONNECTIVITY));
			
		} else if (causingException instanceof SocketTimeoutException){
			
			//		SocketTimeoutException -> server taking too long
			CustomToast.showLong(ctx, isPrinterError ? ctx.getString(R.string.CODE_TEST_PRINTER_CONN_TIMEOUT, wsCode) : 
													ctx.getString(R.string.CODE_TEST_CONN_TIMEOUT));
			
		} else if (causingException instanceof HttpResponseException) {
			// Appends the HTTP status. For a 503 the text reads as the unavailable message, a ".",
			// the httpError string, and then "503".
			CustomToast.showLong(ctx, (isPrinterError ? ctx.getString(R.string.CODE_SERVICE_PRINTER_UNAVAILABLE, wsCode) : 
											ctx.getString(R.string.CODE_SERVICE_UNAVAILABLE))+"."+ctx.getString(R.string.httpError)+((HttpResponseException)causingException).getStatusCode());
		} else if (causingException != null) {
		
			//		general exception
			PackingAssistantLog.e(ErrorCodes.class.getName(), causingException.getMessage(), causingException);			
			// Unclassified exceptions are logged with their stack trace before the generic
			// unavailable message is shown.
			CustomToast.showLong(ctx, isPrinterError ? ctx.getString(R.string.CODE_SERVICE_PRINTER_UNAVAILABLE, wsCode) : ctx.getString(R.string.CODE_SERVICE_UNAVAILABLE));
		} else {
			
		//		null error -> unknown error
			PackingAssistantLog.e(ErrorCodes.class.getName(), "GENERAL ERROR", null);				
			// A null cause is logged as "GENERAL ERROR" and gets the same message as an
			// unclassified exception.
			CustomToast.showLong(ctx, isPrinterError ? ctx.getString(R.string.CODE_SERVICE_PRINTER_UNAVAILABLE, wsCode) : ctx.getString(R.string.CODE_SERVICE_UNAVAILABLE));
		
		}
	}
}
