/*
 * Calls the fullyShortUniqueItem service for one packing note line. It returns the "EC" error code
 * from the reply, or CODE_OK when the reply has no fullyShortUniqueItemResponse element.
 */
package abs.pa.webservices;

import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Calls the fullyShortUniqueItem service for a packing note line.
 */

public class FullyShortUniqueItemWebService extends AbstractProgressableAsyncTask<SoapObject, String>  {
	
	public FullyShortUniqueItemWebService(Context context) {
		super(WebServiceBasic.WS_FULLY_SHORT_UNIQUE_ITEM, context);
	}

	@Override
	protected String parseSOAPResponse(SoapObject resultsRequestSOAP)
			throws Exception {

		// A missing response element is treated as success and returned as CODE_OK.
		if(resultsRequestSOAP.hasProperty("fullyShortUniqueItemResponse")) {			
			SoapObject resultPropertyContainer = (SoapObject)resultsRequestSOAP.getProperty("fullyShortUniqueItemResponse"); 

			return Utils.safelyParseStringAttr(resultPropertyContainer, "EC");			
					
		} else {
			// no response element -> treated as OK
			return ErrorCodes.CODE_OK;
		}
	}

	/**
	 * Sends the line ID as the "PNL" attribute in arg2, after device info in arg1. The reply
	 * reports only an error code, so callers check it against ErrorCodes.
	 */
	public SoapObject createRequest(long packingNoteLineId) {
		SoapObject packingNoteLinePropContainer = new SoapObject();
		packingNoteLinePropContainer.addAttribute("PNL", packingNoteLineId);
		
		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", packingNoteLinePropContainer);
		
		return request;
	}
}
