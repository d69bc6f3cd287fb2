package abs.pa.webservices;

import abs.pa.dao.PAPackingNScanResponseDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import org.ksoap2.serialization.SoapObject;

/**
 * Client for scanPackingNote; the scan result is parsed and stored inside a transaction.
 */
public class ScanPackingNoteWebService extends
		AbstractProgressableAsyncTask<SoapObject, PAPackingNScanResponseDTO> {
	private static final String TAG = LoginAndDownloadData.class.getName();
	/**
	 * Set inside the transaction lambda and returned after the transaction finishes.
	 */
	private PAPackingNScanResponseDTO paPackingNScanResponse;

	public ScanPackingNoteWebService(Context context) {
		super(WebServiceBasic.WS_SCAN_PACKING_NOTE, context);
	}

	/**
	 * Method creates the scanPackingNote request. All the attributes along with
	 * their values are being added into the SOAP request object.
	 * 
	 * @param packingNoteNumber
	 *            : PackingNote Number
	 * @param plantId
	 *            : Plant ID of the PN
	 * @param manualPLExceptions
	 *            : Flag that indicates if exceptions are allowed or not.
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(String packingNoteNumber, long plantId,
			boolean manualPLExceptions) {
		SoapObject paRequestSO = new SoapObject();
		paRequestSO.addAttribute("PN", packingNoteNumber);
		paRequestSO.addAttribute("PI", plantId);
		// "AL" carries whether manual exceptions are allowed for this scan.
		paRequestSO.addAttribute("AL", manualPLExceptions);

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paRequestSO);

		return request;
	}

	@Override
	protected PAPackingNScanResponseDTO parseSOAPResponse(SoapObject soapResponse)
			throws Exception {
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(
					abs.pa.R.string.msgSavingData));
		}

		// Everything getDTOFromSoap writes commits together or rolls back together.
		TransactionManager
				.callInTransaction(
						DatabaseHelper.getInstance().getConnectionSource(),
						() -> {
							paPackingNScanResponse = PAPackingNScanResponseDTO
									.getDTOFromSoap(soapResponse,
											"scanPackingNoteResponse");

							return null;
						});

		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());

		return paPackingNScanResponse;
	}

}
