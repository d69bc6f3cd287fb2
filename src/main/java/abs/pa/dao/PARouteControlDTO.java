/*
 * Holds one route control record for a plant department: its description, deadline, packed and
 * parked percentages, route number, packing day and rejected note numbers. Only the Gson keys and
 * setters fill it; unlike the response DTOs here, it has no SOAP factory.
 */
package abs.pa.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PARouteControlDTO implements Serializable {

	/**
	 * The same PI key holds the plant department id in PADeliveryDaysDTO and
	 * PAPackingNScanResponseDTO.
	 */
	@SerializedName("PI")
	private long plantDepartmentId;
	
	@SerializedName("ID")
	private long routeControlId;
	
	@SerializedName("RD")
	private String routeDescription;

	/**
	 * Held as a plain int from PD, with no unit conversion in this class.
	 */
	@SerializedName("PD")
	private int packingDeadline;

	/**
	 * PC and PR reuse the key names from PADeliveryDayDTO, where they hold the same kind of
	 * percentages.
	 */
	@SerializedName("PC")
	private int packedPercent;

	@SerializedName("PR")
	private int parkedPercent;

	@SerializedName("RN")
	private long routeNumber;

	@SerializedName("PY")
	private int packingDay;
	
	/**
	 * All rejected packing note numbers come as one String under PX and are not split or parsed
	 * here.
	 */
	@SerializedName("PX")
	private String packingNoteNumbersRejected;
	
	/**
	 * Matches a packedPercent of 100. For example, packedPercent == PACKED_COMPLETED is true for
	 * 100 and false for 99.
	 */
	public static final int PACKED_COMPLETED = 100;

	public long getRouteControlId() {
		return routeControlId;
	}

	public void setRouteControlId(long routeControlId) {
		this.routeControlId = routeControlId;
	}

	public int getPackingDeadline() {
		return packingDeadline;
	}

	public void setPackingDeadline(int packingDeadline) {
		this.packingDeadline = packingDeadline;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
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

	public long getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(long routeNumber) {
		this.routeNumber = routeNumber;
	}

	public int getPackingDay() {
		return packingDay;
	}

	public void setPackingDay(int packingDay) {
		this.packingDay = packingDay;
	}

	public long getPlantDepartmentId() {
		return plantDepartmentId;
	}

	public void setPlantDepartmentId(long plantDepartmentId) {
		this.plantDepartmentId = plantDepartmentId;
	}

	public String getPackingNoteNumbersRejected() {
		return packingNoteNumbersRejected;
	}

	public void setPackingNoteNumbersRejected(String packingNoteNumbersRejected) {
		this.packingNoteNumbersRejected = packingNoteNumbersRejected;
	}

}
