/*
 * Fetches the route control list for a delivery date and converts the reply into a
 * PARouteControlListDTO. createRequest pairs the inherited device info in arg1 with a selection
 * object in arg2 holding the currently selected department from device preferences and the date.
 * parseSOAPResponse then shows a saving message and converts the reply, logging timestamps before
 * and after.
 */
package abs.pa.webservices;

import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PARouteControlListDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class RouteControlsWebservice extends
		AbstractProgressableAsyncTask<SoapObject, PARouteControlListDTO> {
	private static final String TAG = LoginAndDownloadData.class.getName();

	public RouteControlsWebservice(Context context) {
		super(WebServiceBasic.WS_GET_ROUTE_CONTROL_LIST, context);
	}

	/**
	 * Method creates the getRouteControlList request. All the attributes along
	 * with their values are being added into the SOAP request object.
	 * @param deliveryDate : Selected date (Today, Tomorrow or user selected)
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(long deliveryDate) {
		SoapObject paSelectionParametersSO = new SoapObject();
		// The department is read from preferences when createRequest runs, so changing the
		// selected department before that call changes what is requested.
		paSelectionParametersSO.addAttribute(
				"PI",
				PackingAssistantApp
						.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID));
		paSelectionParametersSO.addAttribute("DD", deliveryDate);

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paSelectionParametersSO);
		return request;
	}

	@Override
	protected PARouteControlListDTO parseSOAPResponse(SoapObject soapResponse)
			throws Exception {
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(
					abs.pa.R.string.msgSavingData));
		}
		// The conversion runs directly here, without the database transaction that the packing
		// note services wrap around theirs.
		PARouteControlListDTO paRouteControlListDTOResponse = PARouteControlListDTO
				.getDTOFromSoap(soapResponse, "getRouteControlListResponse");

		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());
		return paRouteControlListDTOResponse;
	}

}
