package abs.pa.webservices;

import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Builds an empty request to check that the service endpoint can be reached.
 */
public class TestConnectionWebService extends
		AbstractProgressableAsyncTask<SoapObject, String> {
	public TestConnectionWebService(Context context) {
		super(WebServiceBasic.WS_TEST_CONNECTION, context);
	}

	/**
	 * Method creates the testConnection request. Because the request has no
	 * attributes and properties the request object remains empty, only the web
	 * service method is being specified.
	 * 
	 * @return correctly built SoapObject request
	 */
	@Override
	public SoapObject createRequest() {
		// Unlike the other services, this builds its own request with the explicit namespace
		// instead of filling the shared request.
		return new SoapObject(WebServiceBasic.WS_NAMESPACE,
				wsMethodName);
	}

	@Override
	protected String parseSOAPResponse(SoapObject soapResponse) {
		// A response without the testConnectionResponse property still counts as "OK".
		return soapResponse.hasProperty("testConnectionResponse") ? soapResponse
				.getPrimitivePropertySafelyAsString("testConnectionResponse")
				: "OK";
	}

}
