/*
 * Sends the server a request to complete a packing note and parses the reply into a ProcessPnDTO.
 * createRequest takes the note ID and a status flag and nests the current workstation code under
 * them. Parsing reads the "completePackingNoteResponse" element directly, with no database
 * transaction.
 */
package abs.pa.webservices;

import abs.pa.R;
import abs.pa.dao.ProcessPnDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Attempts to complete the processing of a packing note
 * Receives as parameters the ID of the packing note and a status flag
 *
 */

public class CompletePackingNoteWebservice extends AbstractProgressableAsyncTask<SoapObject, ProcessPnDTO>  {
	
	public CompletePackingNoteWebservice(Context context) {
		super(WebServiceBasic.WS_COMPLETE_PACKING_NOTE, context);
	}

	/**
	 * Builds arg2 with "ID" and "ST" attributes and a nested "PR" child holding "WC", and puts
	 * device info in arg1.
	 */
	public SoapObject createRequest(long packingNoteId, boolean status) {
		
		SoapObject paramsPropertyContainer = new SoapObject();
		paramsPropertyContainer.addAttribute("ID", packingNoteId);
		paramsPropertyContainer.addAttribute("ST", status);
		
		SoapObject plantPropertyContainer = new SoapObject();
		// The workstation code comes from the current plant department record in the local
		// database.
		String workstationCode = DatabaseHelper.getInstance().getPlantDepartmentDbManager().getCurrentWSCode();
		plantPropertyContainer.addAttribute("WC", workstationCode);
		
		paramsPropertyContainer.addProperty("PR", plantPropertyContainer);
		
		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paramsPropertyContainer);
		
		return request;
	}

	@Override
	protected ProcessPnDTO parseSOAPResponse(SoapObject resultsRequestSOAP)
			throws Exception {
		//Prepare the progress bar message
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(R.string.msgSavingData));				
		}
		
		// The progress message above is set before this parse, so the user sees the saving text
		// while it runs.
		return ProcessPnDTO.getDTOFromSoap(resultsRequestSOAP, "completePackingNoteResponse");
	}
	
	
}
