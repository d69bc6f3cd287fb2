/*
 * Bundles the device block under MD with a FullyShortUniqueItemDTO under SU into one Gson object.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.FullyShortUniqueItemDTO;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAShortUiRequestDTO implements Serializable{
	
	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * The nested class's own mappings decide the shape of the item. This class fixes only the SU
	 * key and the device block, and an unset item is omitted rather than sent as null.
	 */
	@SerializedName("SU")
	private FullyShortUniqueItemDTO paFullyShortUniqueItemDTO;

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public FullyShortUniqueItemDTO getPaFullyShortUniqueItemDTO() {
		return paFullyShortUniqueItemDTO;
	}

	public void setPaFullyShortUniqueItemDTO(FullyShortUniqueItemDTO paFullyShortUniqueItemDTO) {
		this.paFullyShortUniqueItemDTO = paFullyShortUniqueItemDTO;
	}
	
	
	
	
}
