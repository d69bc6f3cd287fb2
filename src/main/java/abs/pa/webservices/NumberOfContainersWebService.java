/*
 * Asks the server how many containers belong to a packing note and turns the reply into a
 * PANumberOfContainersDTO. The caller first fills the inherited request through createRequest,
 * then the base task sends it and passes the reply to parseSOAPResponse, which converts it inside
 * one database transaction.
 */
package abs.pa.webservices;

import abs.pa.dao.PANumberOfContainersDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import org.ksoap2.serialization.SoapObject;

public class NumberOfContainersWebService extends
		AbstractProgressableAsyncTask<SoapObject, PANumberOfContainersDTO> {
	/**
	 * A lambda cannot assign a local variable, so the transaction body stores its result here for
	 * parseSOAPResponse to return afterwards.
	 */
	private PANumberOfContainersDTO paNumberOfContainersDTOResponse;

	public NumberOfContainersWebService(Context context) {
		super(WebServiceBasic.WS_RETRIEVE_NUMBER_OF_CONTAINERS_FOR_PN, context);
	}

	/**
	 * Method creates the getNumberOfContainersForPackingNote request. All the
	 * attributes along with their values are being added into the SOAP request
	 * object.
	 * 
	 * @param packingNoteNumber
	 *            : PackingNote Number
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(String packingNoteNumber) {
		SoapObject paPackingNoteIdentifierDetailSO = new SoapObject();
		paPackingNoteIdentifierDetailSO.addAttribute("PN", packingNoteNumber);

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paPackingNoteIdentifierDetailSO);

		return request;
	}

	@Override
	protected PANumberOfContainersDTO parseSOAPResponse(SoapObject soapResponse)
			throws Exception {

		// If the conversion throws, callInTransaction rolls the transaction back and the exception
		// leaves parseSOAPResponse.
		TransactionManager
				.callInTransaction(
						DatabaseHelper.getInstance().getConnectionSource(),
						() -> {
							paNumberOfContainersDTOResponse = PANumberOfContainersDTO
									.getDTOFromSoap(
											soapResponse,
											"getNumberOfContainersForPackingNoteResponse");

							return null;
						});

		return paNumberOfContainersDTOResponse;
	}

}
