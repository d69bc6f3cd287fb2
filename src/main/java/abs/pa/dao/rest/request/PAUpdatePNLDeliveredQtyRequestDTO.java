/*
 * Wraps a PAUpdatePNLDeliveredQtyDTO under UP with the device block under MD. The inner object's
 * IDs, quantity and status are primitives and always serialize as numbers. Once the UP object
 * exists, any of those never set is still sent as 0.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.rest.MobileDeviceDTO;
import abs.pa.dao.rest.PAUpdatePNLDeliveredQtyDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAUpdatePNLDeliveredQtyRequestDTO implements Serializable{
	
	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * If this field is null, a default Gson omits UP entirely instead of sending zero values.
	 */
	@SerializedName("UP")
	private PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO;


	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}


	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}


	public PAUpdatePNLDeliveredQtyDTO getUpdatePnlDeliveredQtyDTO() {
		return updatePnlDeliveredQtyDTO;
	}


	public void setUpdatePnlDeliveredQtyDTO(PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) {
		this.updatePnlDeliveredQtyDTO = updatePnlDeliveredQtyDTO;
	}
	
	
	
	
}
