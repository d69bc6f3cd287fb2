/*
 * Sends one scanned unique item for validation against a packing note line and reads back the
 * server's verdict. createRequest copies six fields of the caller's DTO into attributes of arg2,
 * beside the inherited device info in arg1. parseSOAPResponse builds a new DTO from the reply's
 * attributes rather than updating the one that was sent.
 */
package abs.pa.webservices;

import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.util.Utils;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class ValidateAndProcessUIPoolWebService extends
		AbstractProgressableAsyncTask<SoapObject, PAUIPoolValidationAndProcessingDTO> {

	public ValidateAndProcessUIPoolWebService(Context context) {
		super(WebServiceBasic.WS_VALIDATE_AND_PROCESS_UI_POOL, context);
	}

	/**
	 * Method creates the validateAndProcessUniqueItemPool request. All the attributes
	 * along with their values are being added into the SOAP request object.
	 * @param paUIPoolValidationAndProcessingDTO : DTO object with data submitted
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(
			PAUIPoolValidationAndProcessingDTO paUIPoolValidationAndProcessingDTO) {
		
		SoapObject paUIPoolValidationAndProcessingSO = new SoapObject();
		paUIPoolValidationAndProcessingSO.addAttribute("PN",
				paUIPoolValidationAndProcessingDTO.getPackingNoteId());
		paUIPoolValidationAndProcessingSO.addAttribute("PNL",
				paUIPoolValidationAndProcessingDTO.getPackingNoteLineId());
		paUIPoolValidationAndProcessingSO.addAttribute("UI",
				paUIPoolValidationAndProcessingDTO.getUniqueItemIdCode());
		paUIPoolValidationAndProcessingSO.addAttribute("WS",
				paUIPoolValidationAndProcessingDTO.getWorkstationCode());
		paUIPoolValidationAndProcessingSO.addAttribute("VQ",
				paUIPoolValidationAndProcessingDTO.getValidateQuestion());
		// VQ and ST are sent here and also read back from the reply under the same keys in
		// parseSOAPResponse.
		paUIPoolValidationAndProcessingSO.addAttribute("ST",
				paUIPoolValidationAndProcessingDTO.isCalledSecondTime());

		
		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2", paUIPoolValidationAndProcessingSO);
		return request;
	}

	@Override
	protected PAUIPoolValidationAndProcessingDTO parseSOAPResponse(SoapObject soapResponse) {
		// Stays null when the reply lacks validateAndProcessUniqueItemResponse, so callers get
		// null rather than an empty DTO.
		PAUIPoolValidationAndProcessingDTO paUIPoolValidationAndProcessingDTO = null;
		if (soapResponse.hasProperty("validateAndProcessUniqueItemResponse")) {
			// The cast assumes the property is a nested object; a primitive value under that name
			// would throw ClassCastException.
			SoapObject so = (SoapObject)soapResponse.getProperty("validateAndProcessUniqueItemResponse");
			paUIPoolValidationAndProcessingDTO = new PAUIPoolValidationAndProcessingDTO();
			paUIPoolValidationAndProcessingDTO.setErrorCode(Utils.safelyParseStringAttr(so, "EC"));
			paUIPoolValidationAndProcessingDTO.setWrongCustomer(Utils.safelyParseLongAttr(so, "WC"));
			paUIPoolValidationAndProcessingDTO.setPackingNoteLineId(Utils.safelyParseLongAttr(so, "PNL"));
			// The delivered quantity comes from attribute DC, and WC fills wrongCustomer as a
			// long, unlike the workstation code sent as WS.
			paUIPoolValidationAndProcessingDTO.setDeliveredQty(Utils.safelyParseIntAttr(so, "DC"));
			paUIPoolValidationAndProcessingDTO.setValidateQuestion(Utils.safelyParseIntAttr(so, "VQ"));
			paUIPoolValidationAndProcessingDTO.setCalledSecondTime(Utils.safelyParseBooleanAttr(so, "ST"));
		} 
		return paUIPoolValidationAndProcessingDTO;
	}
}
