/*
 * Wraps a ProcessPnDTO with the calling device's MobileDeviceDTO so Gson sends both as one JSON
 * object, with the device under MD and the process data under PN.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.ProcessPnDTO;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PACompletePNRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * Either part stays null if it is not set, and a default Gson then leaves that key out of the
	 * output.
	 */
	@SerializedName("PN")
	private ProcessPnDTO processPNDTO;

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public ProcessPnDTO getProcessPNDTO() {
		return processPNDTO;
	}

	public void setProcessPNDTO(ProcessPnDTO processPNDTO) {
		this.processPNDTO = processPNDTO;
	}
	
	
	
}
