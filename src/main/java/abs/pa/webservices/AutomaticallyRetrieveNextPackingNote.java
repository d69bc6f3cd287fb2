/*
 * Builds the SOAP request that asks the server for the next packing note to scan and parses the
 * reply into a PackingNote. createRequest reads the selected route, the selected department and
 * the refused packing note numbers from the app's stored preferences. It looks up the current
 * system user in the local database and wraps everything into the inherited request next to
 * mobileDeviceInfo. parseSOAPResponse runs the parsing inside an ORMLite transaction. It passes
 * the result out through a field, because the anonymous Callable cannot assign a local variable of
 * the enclosing method.
 */
package abs.pa.webservices;

import abs.pa.R;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

import org.ksoap2.serialization.SoapObject;

/**
 * Automatically retrieves the next packing note to be scanned
 */
public class AutomaticallyRetrieveNextPackingNote extends AbstractProgressableAsyncTask<SoapObject, PackingNote> {

	/**
	 * Tag for the debug log lines that timestamp the start and end of parsing.
	 */
	private static final String TAG = AutomaticallyRetrieveNextPackingNote.class.getName();

	/**
	 * Written by the Callable inside the transaction and read once callInTransaction has returned.
	 */
	private PackingNote packingNoteResponse;
	
	public AutomaticallyRetrieveNextPackingNote(Context context) {
		super(WebServiceBasic.WS_AUTOMATICALLY_RETRIEVE_NEXT_PACKING_NOTE, context);
	}

	/**
	 * Creates request to be sent
	 */
	@Override
	public SoapObject createRequest() {
		// Sent as the "PX" attribute next to the route ("ID") and department ("PI") values.
		String refusedPackingNoteNumbers = PackingAssistantApp.getRefusedPackingNoteNumbers();
		
		//Currently selected route
		String routeIdString = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDROUTEID);

		//Currently selected department
		String depIdString = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID);

		SoapObject packingNotePropContainer = new SoapObject();
		packingNotePropContainer.addAttribute("ID", routeIdString);
		packingNotePropContainer.addAttribute("PX", refusedPackingNoteNumbers);
		packingNotePropContainer.addAttribute("PI", depIdString);
		
		
		//Current user ID and employee ID
		String userIDString = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID);
		// Throws NumberFormatException when the stored user ID preference is null or not numeric,
		// so a user ID must already be stored before this request is built.
		long currentUserId = Long.parseLong(userIDString);
		
		// The system user row must already exist locally, because ORMLite's queryForId returns
		// null when no row matches and the next lines dereference the result.
		PASystemUserDTO currentUser = DatabaseHelper.getInstance().getPASystemUserDbManager().queryForId(currentUserId);

		SoapObject currentEmployeeIDContainer = new SoapObject();
		currentEmployeeIDContainer.addAttribute("ID", currentUser.getId());
		currentEmployeeIDContainer.addAttribute("EMP", currentUser.getEmployeeID());

		//add all 3 wrapped parameters to the request
		request.addProperty("arg1", mobileDeviceInfo);
		// Parameter order matters to the service: arg1 carries device info, arg2 carries route,
		// refused numbers and department, and arg3 carries user and employee IDs.
		request.addProperty("arg2", packingNotePropContainer);
		request.addProperty("arg3", currentEmployeeIDContainer);
		return request;
	}

	/**
	 * Parses obtained result and saves data to database
	 */
	@Override
	protected PackingNote parseSOAPResponse(
			SoapObject resultsRequestSOAP) throws Exception {
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		// The progress message is set only when a requester context was supplied.
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(R.string.msgSavingData));				
		}
		//the whole operation of parsing and saving data in DB is done within a DB transaction
		TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// Reads the "getNextPackingNoteResponse" element. Any database writes made while
				// parsing are committed together, or rolled back when an exception is thrown, and
				// ORMLite rethrows that exception.
				packingNoteResponse = PackingNote.getDTOFromSoap(resultsRequestSOAP, "getNextPackingNoteResponse");
				return null;
			}
		});
		
		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		// Reached only when the transaction succeeded, since a failure propagates out of
		// callInTransaction first.
		return packingNoteResponse;
	}
	
}
