package abs.pa.webservices;

import abs.pa.dao.PackingNote;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Sets or clears who parked a packing note; the server sends back the updated packing note.
 */
public class UpdatePackingNoteParkedByWebService extends
		AbstractProgressableAsyncTask<SoapObject, PackingNote> {
	private static final String TAG = UpdatePackingNoteParkedByWebService.class
			.getName();

	public UpdatePackingNoteParkedByWebService(Context context) {
		super(WebServiceBasic.WS_UPDATE_PACKING_NOTE_PARKED_BY_EMPLOYEE, context);
	}

	/**
	 * Method creates the updatePackingNoteParkedBy request. All the attributes
	 * along with their values are being added into the SOAP request object.
	 * @param packingNoteId	: ID of the PackingNote that is being parked
	 * @param packingNoteNumber	: Number of the PackingNote that is being parked
	 * @param parkingUser : User that is parking the PackingNote
	 * @param clearSheet	: When the request is called from the close PN the PS sheet is already printed and must be cleared
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(long packingNoteId, String packingNoteNumber, PASystemUserDTO parkingUser, boolean clearSheet) {
		SoapObject packingNoteSO = new SoapObject();
		packingNoteSO.addAttribute("NN", packingNoteNumber);
		packingNoteSO.addAttribute("ID", packingNoteId);
		// With no parking user, -999 is sent as the user id and the print-parked-sheet flag is
		// false.
		packingNoteSO.addAttribute("PU", parkingUser != null ? parkingUser.getEmployeeID() : -999L);
		packingNoteSO.addAttribute("PS", parkingUser != null && parkingUser.isPrintParkedSheet());
		packingNoteSO.addAttribute("CS", clearSheet);
		
		// Add Packing Department
		SoapObject pdSO = new SoapObject();
		pdSO.addAttribute("WC", DatabaseHelper.getInstance().getPlantDepartmentDbManager().getCurrentWSCode());
		packingNoteSO.addProperty("PR", pdSO);

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", packingNoteSO);
		return request;
	}

	@Override
	protected PackingNote parseSOAPResponse(SoapObject soapResponse)
			throws Exception {
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(
					abs.pa.R.string.msgSavingData));
		}
		// Parsing runs without a transaction here.
		PackingNote packingNoteResponse = PackingNote.getDTOFromSoap(
				soapResponse, "updatePackingNoteParkedByResponse");

		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB"
				+ Utils.getTsLong());
		return packingNoteResponse;
	}

}
