/*
 * Login request that holds only the device block under MD. Its mobileUser and password fields
 * carry the login values.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PALoginRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDevice;

	public MobileDeviceDTO getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDeviceDTO mobileDevice) {
		this.mobileDevice = mobileDevice;
	}
	
	
}
