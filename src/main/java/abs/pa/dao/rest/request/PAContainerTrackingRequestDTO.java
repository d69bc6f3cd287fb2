/*
 * Request body that pairs the device block under MD with a PAContainerTrackingDTO under CT. The
 * inner object uses its own CT key for the container ID, so CT appears at two nesting levels with
 * different contents.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.rest.MobileDeviceDTO;
import abs.pa.dao.rest.PAContainerTrackingDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAContainerTrackingRequestDTO implements Serializable{
	
	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * Both fields start null. Set the device info and the tracking object before serializing, or a
	 * default Gson omits the matching key.
	 */
	@SerializedName("CT")
	private PAContainerTrackingDTO paContainerTrackingRequest;


	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}


	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}


	public PAContainerTrackingDTO getPaContainerTrackingRequest() {
		return paContainerTrackingRequest;
	}


	public void setPaContainerTrackingRequest(PAContainerTrackingDTO paContainerTrackingRequest) {
		this.paContainerTrackingRequest = paContainerTrackingRequest;
	}
	
	
	
	
	
	
	
	
	
}
