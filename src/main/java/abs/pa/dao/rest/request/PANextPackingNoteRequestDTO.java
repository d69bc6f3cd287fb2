/*
 * Groups three parts into one Gson object: the device block under MD, the selected
 * PARouteControlDTO under RC and a PASystemUserDTO under SU.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.PARouteControlDTO;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PANextPackingNoteRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * selectedRouteControl and systemUserDTO are independent of the device block. Each is
	 * serialized with its own class's mappings, and any part left null is omitted by a default
	 * Gson.
	 */
	@SerializedName("RC")
	private PARouteControlDTO selectedRouteControl;
	
	/**
	 * SU here holds a system user, while PAShortUiRequestDTO uses SU for a
	 * FullyShortUniqueItemDTO. A key's meaning is fixed only within its enclosing class.
	 */
	@SerializedName("SU")
	private PASystemUserDTO systemUserDTO;

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public PARouteControlDTO getSelectedRouteControl() {
		return selectedRouteControl;
	}

	public void setSelectedRouteControl(PARouteControlDTO selectedRouteControl) {
		this.selectedRouteControl = selectedRouteControl;
	}

	public PASystemUserDTO getSystemUserDTO() {
		return systemUserDTO;
	}

	public void setSystemUserDTO(PASystemUserDTO systemUserDTO) {
		this.systemUserDTO = systemUserDTO;
	}
	
	
	
	
	
	
	
	
	
	
	
}
