/*
 * Carries the error code and container count from one SOAP response, with Gson keys EC and NC.
 */
package abs.pa.dao;

import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class PANumberOfContainersDTO implements Serializable {

	@SerializedName("EC")
	private String errorCode;

	@SerializedName("NC")
	private int numberOfContainers;

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns null when soapObject lacks the responseName property. Otherwise it reads EC and NC
	 * from that child. Unlike PADeliveryDaysDTO, it fills the count whatever the error code is.
	 */
	public static PANumberOfContainersDTO getDTOFromSoap(SoapObject soapObject, String responseName) {

		PANumberOfContainersDTO paGetNumberofContainersDTO = null;

		if (soapObject.hasProperty(responseName)) {
			SoapObject soapResponse = (SoapObject) soapObject.getProperty(responseName);
			paGetNumberofContainersDTO = new PANumberOfContainersDTO();

			paGetNumberofContainersDTO.setErrorCode(Utils.safelyParseStringAttr(soapResponse, "EC"));
			paGetNumberofContainersDTO.setNumberOfContainers(Utils.safelyParseIntAttr(soapResponse, "NC"));

		}

		return paGetNumberofContainersDTO;
	}

}
