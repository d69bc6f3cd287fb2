/*
 * Holds the shared timeouts, SOAP namespace and web service method names that
 * AbstractProgressableAsyncTask uses to build each request and its HTTP transport.
 */
package abs.pa.webservice;

public class WebServiceBasic {
	
	// -------------------------------------------------
	// ----------------- Timeout --------------------
	// ----------------- in millisecnds ----------------
	
	public static final int WS_TIMEOUT = 600000;
	/**
	 * Chosen over WS_TIMEOUT only when the task's method name equals WS_TEST_CONNECTION, so a
	 * connection test gives up after 10 seconds instead of 600 seconds.
	 */
	public static final int WS_TIMEOUT_TEST = 10000;
	
	// -------------------------------------------------
	// ---------- WebServices Names-----------------
	// --------------------------------------------------
	
	public final static String WS_NAMESPACE = "http://absws4mobile.webservices.absgroup/";

	/**
	 * Each name below becomes the request SoapObject's name and, appended to WS_NAMESPACE, the
	 * SOAP action passed to the transport call, so each must match an operation the server
	 * exposes.
	 */
	public final static String WS_CONTAINER_TRACKING = "scanContainerTracking";
	public final static String WS_LOGIN_USER_AND_RETRIEVE_DATA = "loginPAUserAndRetrieveData";
	public final static String WS_SCAN_PACKING_NOTE = "scanPackingNote";
	public final static String WS_VALIDATE_AND_PROCESS_UI_POOL = "validateAndProcessUniqueItemPool";
	public final static String WS_RETRIEVE_PACKING_NOTE = "getPackingNoteInfo";
	public final static String WS_AUTOMATICALLY_RETRIEVE_NEXT_PACKING_NOTE = "getNextPackingNoteAutomatically" ;
	public final static String WS_TEST_CONNECTION = "testConnection";
	public final static String WS_COMPLETE_PACKING_NOTE = "completePackingNote";
	public final static String WS_RETRIEVE_NUMBER_OF_CONTAINERS_FOR_PN = "getNumberOfContainersForPackingNote";
	public final static String WS_UPDATE_PNL_DELIVERED_QTY = "updatePNLDeliveredQty";
	public final static String WS_VALIDATE_WS = "validatePackingDeptWSCodes";
	public final static String WS_UPDATE_PACKING_NOTE_PARKED_BY_EMPLOYEE = "updatePackingNoteParkedBy";
	public final static String WS_FULLY_SHORT_UNIQUE_ITEM = "fullyShortUniqueItem" ;

	public final static String WS_GET_ROUTE_CONTROL_LIST = "getRouteControlList";
	
	public final static String WS_GET_DELIVERY_DAYS = "getDeliveryDays";
	
	
	// -------------------------------------------------
	// ----------------------------------------------
	
	private WebServiceBasic() {
		// Private constructor to prevent instantion
	}
	
	
	

}
