package abs.pa.webservices;

import abs.pa.dao.PackingNoteLine;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends the delivered quantity and auxiliary status of one packing note line; the result is an
 * error code string.
 */
public class UpdatePNLDeliveredQtyWebService extends
		AbstractProgressableAsyncTask<SoapObject, String> {

	public UpdatePNLDeliveredQtyWebService(Context context) {
		super(WebServiceBasic.WS_UPDATE_PNL_DELIVERED_QTY, context);
	}

	/**
	 * Method creates the updatePNLDeliveredQty request. All the attributes
	 * along with their values are being added into the SOAP request object.
	 * @param packingNoteId : PN ID
	 * @param packingNoteLine : {@link PackingNoteLine} object that should be updated
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(long packingNoteId, PackingNoteLine packingNoteLine) {
		SoapObject paPackingNoteIdentifierDetailSO = new SoapObject();
		paPackingNoteIdentifierDetailSO.addAttribute("PN", packingNoteId);
		// Only the line id, delivered quantity and auxiliary status are sent, not the whole line.
		paPackingNoteIdentifierDetailSO.addAttribute("PNL", packingNoteLine.getId());
		paPackingNoteIdentifierDetailSO.addAttribute("DQ", packingNoteLine.getDeliveredQty());
		paPackingNoteIdentifierDetailSO.addAttribute("AS", packingNoteLine.getAuxiliaryStatus());

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paPackingNoteIdentifierDetailSO);
		
		return request;
	}

	@Override
	protected String parseSOAPResponse(SoapObject soapResponse) {
		// A missing response property is read as "OK". Otherwise the "EC" attribute is returned as
		// the error code.
		return soapResponse.hasProperty("updatePNLDeliveredQtyResponse") ?
				Utils.safelyParseStringAttr((SoapObject)soapResponse.getProperty("updatePNLDeliveredQtyResponse"), "EC")
					: ErrorCodes.CODE_OK;
	}
}
