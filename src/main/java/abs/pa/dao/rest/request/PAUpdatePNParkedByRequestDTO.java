/*
 * Pairs the device block under MD with a whole PackingNote under PN. This is the same JSON shape
 * as PAPackingNoteInfoRequestDTO, so only the Java class tells the two requests apart.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.PackingNote;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAUpdatePNParkedByRequestDTO implements Serializable{
	
	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	@SerializedName("PN")
	private PackingNote pn;

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public PackingNote getPn() {
		return pn;
	}

	public void setPn(PackingNote pn) {
		this.pn = pn;
	}
	
	
	
	
	
}
