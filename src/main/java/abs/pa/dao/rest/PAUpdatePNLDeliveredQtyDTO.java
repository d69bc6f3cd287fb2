/*
 * Points at one packing note line by its packing note ID and line ID, and carries a new delivered
 * quantity, an auxiliary status and an error code. Gson maps these to the keys PN, PNL, DQ, AS and
 * EC. PAUpdatePNLDeliveredQtyRequestDTO wraps it under UP together with the device block.
 */
package abs.pa.dao.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAUpdatePNLDeliveredQtyDTO implements Serializable{
	
	/**
	 * The numeric fields are primitives, so an absent key leaves 0 rather than null. A zero ID or
	 * quantity therefore cannot be told apart from one that was never sent.
	 */
	@SerializedName("PN")
	private long pnID;

	@SerializedName("PNL")
	private long packingNoteLineID;
	
	/**
	 * updatedDeliveredQty is an int, and Gson rejects a JSON number outside the int range when
	 * parsing into it.
	 */
	@SerializedName("DQ")
	private int updatedDeliveredQty;
	@SerializedName("EC")
	private String errorCode;
	@SerializedName("AS")
	private int auxiliaryStatus;
	
	public long getPnID() {
		return pnID;
	}
	public void setPnID(long pnID) {
		this.pnID = pnID;
	}
	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}
	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}
	public int getUpdatedDeliveredQty() {
		return updatedDeliveredQty;
	}
	public void setUpdatedDeliveredQty(int updatedDeliveredQty) {
		this.updatedDeliveredQty = updatedDeliveredQty;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public int getAuxiliaryStatus() {
		return auxiliaryStatus;
	}
	public void setAuxiliaryStatus(int auxiliaryStatus) {
		this.auxiliaryStatus = auxiliaryStatus;
	}

		
	
}
