/*
 * Wraps a delivery-days response: an error code and the list of PADeliveryDayDTO entries parsed
 * from SOAP. getDTOFromSoap looks up the named response property and reads EC first. The private
 * helper builds the list only when that code matches ErrorCodes.CODE_OK.
 */
package abs.pa.dao;

import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PADeliveryDaysDTO implements Serializable {

	@SerializedName("deliveryDayList")
	private List<PADeliveryDayDTO> deliveryDayList;

	@SerializedName("PI")
	private long plantDepartmentID;

	@SerializedName("EC")
	private String errorCode;

	public List<PADeliveryDayDTO> getDeliveryDayList() {
		return deliveryDayList;
	}

	public void setDeliveryDayList(List<PADeliveryDayDTO> deliveryDayList) {
		this.deliveryDayList = deliveryDayList;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns null when soapObject has no property named responseName. Otherwise it returns a DTO
	 * whose list is set only on success.
	 */
	public static PADeliveryDaysDTO getDTOFromSoap(SoapObject soapObject, String responseName) {

		PADeliveryDaysDTO paDeliveryDaysDTO = null;

		if (soapObject.hasProperty(responseName)) {
			SoapObject soapResponse = (SoapObject) soapObject.getProperty(responseName);
			paDeliveryDaysDTO = new PADeliveryDaysDTO();

			String errorCode = Utils.safelyParseStringAttr(soapResponse, "EC");
			paDeliveryDaysDTO.setErrorCode(errorCode);
			// On any code other than CODE_OK it returns early, so the delivery day list stays null
			// and callers must check the error code before reading it.
			if (!errorCode.equals(ErrorCodes.CODE_OK)) {
				return paDeliveryDaysDTO;
			}

			paDeliveryDaysDTO.setDeliveryDayList(getDeliveryDaysListDTOFromSoap(soapResponse));

		}

		return paDeliveryDaysDTO;

	}

	/**
	 * Expects a child property named deliveryDayList, with one SoapObject for each day.
	 */
	private static List<PADeliveryDayDTO> getDeliveryDaysListDTOFromSoap(SoapObject deliveryDaysSoapObject) {
		List<PADeliveryDayDTO> deliveryDayList = new ArrayList<PADeliveryDayDTO>();

		SoapObject deliveryDayListSoapObject = (SoapObject) deliveryDaysSoapObject.getProperty("deliveryDayList");

		// Walks the children by index, so the order of the list follows the order in the SOAP
		// response. An empty child gives an empty list, not null.
		for (int i = 0; i < deliveryDayListSoapObject.getPropertyCount(); i++) {

			SoapObject deliveryDaySoapObject = (SoapObject) deliveryDayListSoapObject.getProperty(i);

			PADeliveryDayDTO deliveryDayDTO = new PADeliveryDayDTO();

			// DD is parsed as a long, DC as a string, and PC and PR as ints, to match the field
			// types.
			deliveryDayDTO.setDeliveryDate(Utils.safelyParseLongAttr(deliveryDaySoapObject, "DD"));
			deliveryDayDTO.setDayColor(Utils.safelyParseStringAttr(deliveryDaySoapObject, "DC"));
			deliveryDayDTO.setPackedPercent(Utils.safelyParseIntAttr(deliveryDaySoapObject, "PC"));
			deliveryDayDTO.setParkedPercent(Utils.safelyParseIntAttr(deliveryDaySoapObject, "PR"));

			deliveryDayList.add(deliveryDayDTO);

		}
		return deliveryDayList;

	}

}
