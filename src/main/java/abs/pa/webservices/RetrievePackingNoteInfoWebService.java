/*
 * Requests a packing note's details by its number and converts the reply into a PackingNote.
 * createRequest puts the inherited device info in arg1 and the number, as attribute NN, in arg2;
 * the base task sends it and hands the reply to parseSOAPResponse. That method shows a saving
 * message, converts the reply inside one database transaction and logs timestamps before and after
 * the work.
 */
package abs.pa.webservices;

import abs.pa.dao.PackingNote;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import org.ksoap2.serialization.SoapObject;

public class RetrievePackingNoteInfoWebService extends
		AbstractProgressableAsyncTask<SoapObject, PackingNote> {
	private static final String TAG = LoginAndDownloadData.class.getName();
	/**
	 * Written from inside the transaction lambda, which cannot assign a local variable, and read
	 * back once the transaction has returned.
	 */
	private PackingNote packingNoteResponse;

	public RetrievePackingNoteInfoWebService(Context context) {
		super(WebServiceBasic.WS_RETRIEVE_PACKING_NOTE, context);
	}

	/**
	 * Method creates the getPackingNoteInfo request. All the attributes along
	 * with their values are being added into the SOAP request object.
	 * 
	 * @param packingNoteNumber
	 *            : PackingNote Number
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(String packingNoteNumber) {
		SoapObject paPackingNoteIdentifierSO = new SoapObject();
		paPackingNoteIdentifierSO.addAttribute("NN", packingNoteNumber);

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paPackingNoteIdentifierSO);

		return request;
	}

	@Override
	protected PackingNote parseSOAPResponse(SoapObject soapResponse)
			throws Exception {
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());
		// The message is set only when a requesting context exists, because the string resource is
		// read through that context.
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(
					abs.pa.R.string.msgSavingData));
		}

		TransactionManager
				.callInTransaction(
						DatabaseHelper.getInstance().getConnectionSource(),
						() -> {
							packingNoteResponse = PackingNote
									.getDTOFromSoap(soapResponse,
											"getPackingNoteInfoResponse");

							return null;
						});

		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());

		return packingNoteResponse;
	}

}
