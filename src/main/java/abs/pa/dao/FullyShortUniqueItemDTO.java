package abs.pa.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * REST request part ("SU") and answer of fullyShortUniqueItem: the line to short and the error code.
 */
public class FullyShortUniqueItemDTO implements Serializable {

	/**
	 * These short keys are the JSON names the server exchanges. The Java field names can change;
	 * the SerializedName values cannot.
	 */
	@SerializedName("PNL")
	private long packingNoteLineId;

	@SerializedName("EC")
	private String errorCode;

	public void setPackingNoteLineId(long packingNoteLineId) {
		this.packingNoteLineId = packingNoteLineId;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
