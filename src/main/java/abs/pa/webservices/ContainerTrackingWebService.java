/*
 * Sends a scanned packing note number and container number to the container tracking service. It
 * returns the server's error code string, which callers can compare against the ErrorCodes
 * constants.
 */
package abs.pa.webservices;

import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Container tracking for outgoing goods. 
 *
 */

public class ContainerTrackingWebService extends AbstractProgressableAsyncTask<SoapObject, String>  {
	
	public ContainerTrackingWebService(Context context) {
		super(WebServiceBasic.WS_CONTAINER_TRACKING, context);
	}

	/**
	 * "PN" carries the packing note number and "CT" the container number, both in arg2 after
	 * device info in arg1.
	 */
	public SoapObject createRequest(String packingNoteNumber, String containerNumber) {
		
		SoapObject paramsPropertyContainer = new SoapObject();
		paramsPropertyContainer.addAttribute("PN", packingNoteNumber);
		paramsPropertyContainer.addAttribute("CT", containerNumber);
		
		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paramsPropertyContainer);
		
		return request;
	}

	@Override
	protected String parseSOAPResponse(SoapObject resultsRequestSOAP)
			throws Exception {

		// When the response lacks this element, the method returns CODE_OK instead of failing.
		if(resultsRequestSOAP.hasProperty("scanContainerTrackingResponse")) {			
			SoapObject resultPropertyContainer = (SoapObject)resultsRequestSOAP.getProperty("scanContainerTrackingResponse"); 

			// The "EC" attribute holds the result code that callers check against ErrorCodes.
			return Utils.safelyParseStringAttr(resultPropertyContainer, "EC");			
					
		} else {
			// no response element -> treated as OK
			return ErrorCodes.CODE_OK;
		}
	}
	
}
