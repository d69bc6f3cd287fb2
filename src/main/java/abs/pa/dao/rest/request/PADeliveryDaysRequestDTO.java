/*
 * Sends a PADeliveryDaysDTO under the key DD together with the device block under MD.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.PADeliveryDaysDTO;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PADeliveryDaysRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	
	/**
	 * Gson serializes the nested PADeliveryDaysDTO with that class's own field mappings, so its
	 * inner key names are set there and not here.
	 */
	@SerializedName("DD")
	private PADeliveryDaysDTO paDeliveryDays;


	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}


	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}


	public PADeliveryDaysDTO getPaDeliveryDays() {
		return paDeliveryDays;
	}


	public void setPaDeliveryDays(PADeliveryDaysDTO paDeliveryDays) {
		this.paDeliveryDays = paDeliveryDays;
	}
	
	
	
}
