/*
 * Sends a PAUIPoolValidationAndProcessingDTO under UIP together with the device block under MD.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAUIPoolValidationAndProcessingRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * The field is named paUniqueItemPool but its type is PAUIPoolValidationAndProcessingDTO, and
	 * the JSON key UIP follows neither name. Fields can be renamed freely as long as the key
	 * string is kept.
	 */
	@SerializedName("UIP")
	private PAUIPoolValidationAndProcessingDTO paUniqueItemPool;

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public PAUIPoolValidationAndProcessingDTO getPaUniqueItemPool() {
		return paUniqueItemPool;
	}

	public void setPaUniqueItemPool(PAUIPoolValidationAndProcessingDTO paUniqueItemPool) {
		this.paUniqueItemPool = paUniqueItemPool;
	}

	
	
	
}
