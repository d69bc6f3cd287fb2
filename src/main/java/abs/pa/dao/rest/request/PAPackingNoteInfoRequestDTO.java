/*
 * Pairs the device block under MD with a PackingNote under PN for Gson.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.PackingNote;
import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAPackingNoteInfoRequestDTO implements Serializable{
	
	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;

	/**
	 * The field holds the PackingNote type itself rather than a separate DTO. Every field Gson
	 * serializes in PackingNote goes over the wire, so changes to PackingNote change this
	 * request's JSON.
	 */
	@SerializedName("PN")
	private PackingNote packingNoteDTO;
	
	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public PackingNote getPackingNoteDTO() {
		return packingNoteDTO;
	}

	public void setPackingNoteDTO(PackingNote packingNoteDTO) {
		this.packingNoteDTO = packingNoteDTO;
	}
	
	

}
