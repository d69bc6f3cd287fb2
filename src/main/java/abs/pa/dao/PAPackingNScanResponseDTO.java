/*
 * Holds the result of a packing note scan that arrives as a SOAP response and is mapped to Gson by
 * short keys. getDTOFromSoap finds the named response property, reads each attribute into its
 * field, and then copies the transport article into PackingAssistantApp through setArticleDesc.
 * savePAPackingNScanResponseDTO repeats only that last step for an instance obtained some other
 * way. Building a DTO from SOAP therefore changes application-wide state as a side effect.
 */
package abs.pa.dao;

import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

public class PAPackingNScanResponseDTO {
	
	@SerializedName("EC")
	private String errorCode;
	
	@SerializedName("ST")
	private String status;
	
	/**
	 * PN is a boolean in this response, unlike the string PN key in ConfigurationDTO.
	 */
	@SerializedName("PN")
	private boolean packingNote;
	
	@SerializedName("PI")
	private long plantDepartmentID;
	
	@SerializedName("EN")
	private String employeeName;
	
	@SerializedName("TA")
	private String transportArticle;
	
	@SerializedName("DC")
	private int dnContainerScan;
	
	/**
	 * Read as a long from TS without any conversion.
	 */
	@SerializedName("TS")
	private long dnTimestamp;
	
	@SerializedName("NN")
	private long noteNumber;
	
	@SerializedName("DCN")
	private String defaultContainerNumber;
	
	/**
	 * A status code in the same string form as the status field, so compare it with equals against
	 * getStatus().
	 */
	public static final String IN_PROGRESS = "20";
	
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public boolean isPackingNote() {
		return packingNote;
	}
	public void setPackingNote(boolean packingNote) {
		this.packingNote = packingNote;
	}
	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}
	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public String getTransportArticle() {
		return transportArticle;
	}
	public void setTransportArticle(String transportArticle) {
		this.transportArticle = transportArticle;
	}
	public int getDnContainerScan() {
		return dnContainerScan;
	}
	public void setDnContainerScan(int dnContainerScan) {
		this.dnContainerScan = dnContainerScan;
	}
	public long getDnTimestamp() {
		return dnTimestamp;
	}
	public void setDnTimestamp(long dnTimestamp) {
		this.dnTimestamp = dnTimestamp;
	}
	public long getNoteNumber() {
		return noteNumber;
	}
	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}
	
	public String getDefaultContainerNumber() {
		return defaultContainerNumber;
	}
	public void setDefaultContainerNumber(String defaultContainerNumber) {
		this.defaultContainerNumber = defaultContainerNumber;
	}
	/**
	 * Returns null when responseName is absent, and then the article description in
	 * PackingAssistantApp is left as it was.
	 */
	public static PAPackingNScanResponseDTO getDTOFromSoap(SoapObject soapObject,
			String responseName) {

		PAPackingNScanResponseDTO paGetPackingNScanResponseDTO = null;

		if (soapObject.hasProperty(responseName)) {
			SoapObject soapResponse = (SoapObject) soapObject
					.getProperty(responseName);
			paGetPackingNScanResponseDTO = new PAPackingNScanResponseDTO();
			
			// All attributes are read whatever the error code is. Fields of a failed response hold
			// whatever the Utils parse helpers return for missing values.
			paGetPackingNScanResponseDTO.setErrorCode(Utils.safelyParseStringAttr(soapResponse, "EC"));
			paGetPackingNScanResponseDTO.setPlantDepartmentID(Utils.safelyParseLongAttr(soapResponse, "PI"));
			paGetPackingNScanResponseDTO.setEmployeeName(Utils.safelyParseStringAttr(soapResponse, "EN"));
			paGetPackingNScanResponseDTO.setStatus(Utils.safelyParseStringAttr(soapResponse, "ST"));
			paGetPackingNScanResponseDTO.setPackingNote(Utils.safelyParseBooleanAttr(soapResponse, "PN"));
			paGetPackingNScanResponseDTO.setTransportArticle(Utils.safelyParseStringAttr(soapResponse, "TA"));
			paGetPackingNScanResponseDTO.setDnContainerScan(Utils.safelyParseIntAttr(soapResponse, "DC"));
			paGetPackingNScanResponseDTO.setDnTimestamp(Utils.safelyParseLongAttr(soapResponse, "TS"));
			paGetPackingNScanResponseDTO.setNoteNumber(Utils.safelyParseLongAttr(soapResponse, "NN"));
			paGetPackingNScanResponseDTO.setDefaultContainerNumber(Utils.safelyParseStringAttr(soapResponse, "DCN"));
			// Runs after the fields are set, so the value it copies is the TA attribute just
			// parsed, even when that value is null or empty.
			PackingAssistantApp.setArticleDesc(paGetPackingNScanResponseDTO.getTransportArticle());

		}

		return paGetPackingNScanResponseDTO;
	}
	/**
	 * Copies only the transport article into PackingAssistantApp and persists none of the other
	 * fields. A null argument throws NullPointerException.
	 */
	public static void savePAPackingNScanResponseDTO(PAPackingNScanResponseDTO paPackingNScanResponse){
		PackingAssistantApp.setArticleDesc(paPackingNScanResponse.getTransportArticle());
	}

}
