/*
 * Holds the shared constants for calling the web service: its namespace, the operation names
 * passed to it, and two timeouts in milliseconds. Callers pair WS_NAMESPACE with one operation
 * name, and use the shorter timeout only for the connection test.
 */
package abs.pa.webservice;

public interface IWebServiceBasic {
	

	public static final String WS_NAMESPACE = "http://absws4mobile.webservices.absgroup/";
	
	public static final String WS_TEST_CONNECTION = "testConnection";
	
	public static final String WS_LOGIN_USER_AND_RETRIEVE_DATA = "loginPAUserAndRetrieveData";
	
	public static final String WS_RETRIEVE_PACKING_NOTE = "getPackingNoteInfo";
	
	public static final String WS_SCAN_PACKING_NOTE = "scanPackingNote";
	
	/**
	 * 600000 ms is 10 × 60 × 1000, or ten minutes, and applies to every operation other than the
	 * connection test.
	 */
	public static final int WS_TIMEOUT = 600000; //10 * 60 * 1.000
	
	//Shorter timeout (10 secs) for Web Services that only test the connection
	public static final int WS_TIMEOUT_TEST = 10000; 
	
	/**
	 * Like the other String constants, this value is a remote operation name and must match the
	 * server's spelling exactly.
	 */
	public static final String WS_VALIDATE_WS = "validatePackingDeptWSCodes";
	
	public static final String WS_RETRIEVE_NUMBER_OF_CONTAINERS_FOR_PN = "getNumberOfContainersForPackingNote";
	
	public static final String WS_VALIDATE_AND_PROCESS_UI_POOL = "validateAndProcessUniqueItemPool";
	
	public static final String WS_GET_DELIVERY_DAYS = "getDeliveryDays";
	
	public static final String WS_COMPLETE_PACKING_NOTE = "completePackingNote";
	
	public static final String WS_GET_ROUTE_CONTROL_LIST = "getRouteControlList";
	
	public static final String WS_PRINTER_DETAILS = "getPrinterDetails";
	
	public static final String WS_AUTOMATICALLY_RETRIEVE_NEXT_PACKING_NOTE = "getNextPackingNoteAutomatically";
	
	public static final String WS_UPDATE_PNL_DELIVERED_QTY = "updatePNLDeliveredQty";
	
	public static final String WS_UPDATE_PACKING_NOTE_PARKED_BY_EMPLOYEE = "updatePackingNoteParkedBy";
	
	public static final String WS_CONTAINER_TRACKING = "scanContainerTracking";
}
