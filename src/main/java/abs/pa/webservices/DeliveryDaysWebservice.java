/*
 * Requests the delivery days of the department currently selected in the device preferences and
 * parses the reply into a PADeliveryDaysDTO. createRequest sends the department ID as the "PI"
 * attribute after device info. parseSOAPResponse parses inside an ORMLite transaction and hands
 * the result out through a field written by the anonymous Callable.
 */
package abs.pa.webservices;

import abs.pa.R;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PADeliveryDaysDTO;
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
 * Retrieves the delivery days for the currently selected department
 */
public class DeliveryDaysWebservice extends AbstractProgressableAsyncTask<SoapObject, PADeliveryDaysDTO> {

	/**
	 * The tag is built from LoginAndDownloadData's class name, so this task's timing logs appear
	 * under that class's tag.
	 */
	private static final String TAG = LoginAndDownloadData.class.getName();

	/**
	 * Assigned inside the transaction's Callable and returned after callInTransaction completes.
	 */
	private PADeliveryDaysDTO deliveryDaysResponse;
	
	public DeliveryDaysWebservice(Context context) {
		super(WebServiceBasic.WS_GET_DELIVERY_DAYS, context);
	}

	/**
	 * Creates request to be sent
	 */
	@Override
	public SoapObject createRequest() {
		SoapObject paramsPropertyContainer = new SoapObject();
		
		// The department ID is forwarded as the stored string, without parsing, so a missing
		// preference is passed through unchanged.
		String currentDepartmentIdString = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID);
		paramsPropertyContainer.addAttribute("PI", currentDepartmentIdString);
		
		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paramsPropertyContainer);
		
		return request;
	}

	/**
	 * Parses obtained result and saves data to database
	 */
	@Override
	protected PADeliveryDaysDTO parseSOAPResponse(
			SoapObject resultsRequestSOAP) throws Exception {
		// Start and end timestamps bracket the parse so its duration can be read from the debug
		// log.
		PackingAssistantLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		// Skipped when no requester context was given.
		if (requesterContext != null) {
			setMessage(requesterContext.getResources().getString(R.string.msgSavingData));				
		}
		//the whole operation of parsing and saving data in DB is done within a DB transaction
		TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// Parses the "getDeliveryDaysResponse" element. Any database writes made during
				// parsing commit together, or roll back when it throws.
				deliveryDaysResponse = PADeliveryDaysDTO.getDTOFromSoap(resultsRequestSOAP, "getDeliveryDaysResponse");
				return null;
			}
		});
		
		PackingAssistantLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
		// Not reached if the transaction threw, because the exception propagates to the caller.
		return deliveryDaysResponse;
	}
	
}
