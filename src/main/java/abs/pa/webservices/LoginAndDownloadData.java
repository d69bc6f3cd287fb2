package abs.pa.webservices;

import abs.pa.R;
import abs.pa.dao.loginresponse.PALoginResponseDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

import org.ksoap2.serialization.SoapObject;

/**
 * Attempts to log in and retrieve master data
 */
public class LoginAndDownloadData extends AbstractProgressableAsyncTask<SoapObject, PALoginResponseDTO> {

	/**
	 * Tag used for the timing log lines.
	 */
	private static final String TAG = LoginAndDownloadData.class.getName();

	/**
	 * Set inside the transaction callback and returned after it completes.
	 */
	private PALoginResponseDTO paLoginResponseDTO;
	
	/**
	 * The operation name selects the remote login and master data method.
	 */
	public LoginAndDownloadData(Context context) {
		super(WebServiceBasic.WS_LOGIN_USER_AND_RETRIEVE_DATA, context);
	}

	/**
	 * Creates request to be sent
	 */
	@Override
	public SoapObject createRequest() {
		// Login needs only the device info; credentials and identity are carried in it.
		request.addProperty("arg1", mobileDeviceInfo);
		return request;
	}

	/**
	 * Parses obtained result and saves data to database
	 */
	@Override
	protected PALoginResponseDTO parseSOAPResponse(
			SoapObject resultsRequestSOAP) throws Exception {
		// Start and end timestamps bracket parsing and saving, which can be long for master data.
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		if (requesterContext != null) {
			// Switches the progress message before saving begins.
			setMessage(requesterContext.getResources().getString(R.string.msgSavingData));				
		}
		//the whole operation of parsing and saving data in DB is done within a DB transaction
		TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// All master data is parsed and saved in one transaction, so a failure midway
				// leaves the previous data untouched.
				paLoginResponseDTO = PALoginResponseDTO.getDTOFromSoap(resultsRequestSOAP, "loginPAUserAndRetrieveDataResponse");
				return null;
			}
		});
		
		// Reached only on success; on failure the exception propagates to the base task.
		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		// Null only if the parser returned null.
		return paLoginResponseDTO;
	}
	
}
