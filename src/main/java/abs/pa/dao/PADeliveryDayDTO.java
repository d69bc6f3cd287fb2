/*
 * Carries one delivery day from a delivery-days response, mapped to Gson by the short keys below
 * and filled by PADeliveryDaysDTO.
 */
package abs.pa.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PADeliveryDayDTO implements Serializable {

	/**
	 * Kept as a long number exactly as parsed from the DD attribute, with no conversion to a date
	 * type.
	 */
	@SerializedName("DD")
	private long deliveryDate;

	@SerializedName("DC")
	private String dayColor;

	@SerializedName("PC")
	private int packedPercent;

	@SerializedName("PR")
	private int parkedPercent;

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDayColor() {
		return dayColor;
	}

	public void setDayColor(String dayColor) {
		this.dayColor = dayColor;
	}

	public int getPackedPercent() {
		return packedPercent;
	}

	public void setPackedPercent(int packedPercent) {
		this.packedPercent = packedPercent;
	}

	public int getParkedPercent() {
		return parkedPercent;
	}

	public void setParkedPercent(int parkedPercent) {
		this.parkedPercent = parkedPercent;
	}

}
