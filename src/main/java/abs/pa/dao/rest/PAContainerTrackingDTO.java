/*
 * Holds a container primary ID, a packing note string and an error code, which Gson maps to the
 * keys CT, PN and EC. PAContainerTrackingRequestDTO nests it under its own CT key.
 */
package abs.pa.dao.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAContainerTrackingDTO implements Serializable{

	@SerializedName("CT")
	private String containerPrimaryID;
	
	/**
	 * errorCode is a plain string that nothing here interprets, so callers decide what null or a
	 * given value means.
	 */
	@SerializedName("EC")
	private String errorCode;
	
	@SerializedName("PN")
	private String packingNote;
	
	
	public String getPackingNote() {
		return packingNote;
	}
	public void setPackingNote(String packingNote) {
		this.packingNote = packingNote;
	}
	public String getContainerPrimaryID() {
		return containerPrimaryID;
	}
	public void setContainerPrimaryID(String containerPrimaryID) {
		this.containerPrimaryID = containerPrimaryID;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	
	
	
}
