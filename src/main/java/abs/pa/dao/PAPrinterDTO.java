/*
 * Describes the printer and report settings returned by a SOAP call, mapped to Gson by the short
 * keys below. getDTOFromSoap looks up the named response property and copies nine attributes into
 * the fields. The static constants give the dialog code and report name values used with this DTO.
 */
package abs.pa.dao;

import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class PAPrinterDTO implements Serializable {

	@SerializedName("BC")
	private String businessUnitCode;

	@SerializedName("WC")
	private String workstationCode;

	/**
	 * Parsed as a long from the LS attribute.
	 */
	@SerializedName("LS")
	private long localPrintServerID;

	@SerializedName("HN")
	private String hostname;

	/**
	 * The port is held as a String exactly as received, not as a number.
	 */
	@SerializedName("WP")
	private String webSrvPort;

	/**
	 * An int flag read from PP, with no range check.
	 */
	@SerializedName("PP")
	private int delNotePrintAndProcess;

	@SerializedName("DC")
	private String dialogCode;

	@SerializedName("RN")
	private String reportName;

	/**
	 * Parsed with the boolean helper from PW.
	 */
	@SerializedName("PW")
	private boolean preview;
	
	/**
	 * getDTOFromSoap does not read this field, so it keeps any value given through setErrorCode.
	 */
	@SerializedName("EC")
	private String errorCode;

	/**
	 * Fixed values for dialogCode and reportName; compare them with equals, since the fields are
	 * Strings.
	 */
	public final static String DIALOG_CODE_PACKINGASSISTANTANDROID = "PackingAssistantAndroid";
	public final static String REPORT_NAME_PARKED_NOTE = "ParkedNote";
	public final static String REPORT_NAME_DELIVERY_NOTE = "DeliveryNote";

	

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public long getLocalPrintServerID() {
		return localPrintServerID;
	}

	public void setLocalPrintServerID(long localPrintServerID) {
		this.localPrintServerID = localPrintServerID;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getWebSrvPort() {
		return webSrvPort;
	}

	public void setWebSrvPort(String webSrvPort) {
		this.webSrvPort = webSrvPort;
	}

	public int getDelNotePrintAndProcess() {
		return delNotePrintAndProcess;
	}

	public void setDelNotePrintAndProcess(int delNotePrintAndProcess) {
		this.delNotePrintAndProcess = delNotePrintAndProcess;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns null when soapObject lacks responseName. Otherwise each attribute is read from the
	 * child through the Utils helpers, so absent attributes get those helpers' fallback values
	 * instead of throwing.
	 */
	public static PAPrinterDTO getDTOFromSoap(SoapObject soapObject, String responseName) {

		PAPrinterDTO paPrinterDTO = null;

		if (soapObject.hasProperty(responseName)) {
			SoapObject soapResponse = (SoapObject) soapObject.getProperty(responseName);
			paPrinterDTO = new PAPrinterDTO();

			// Attributes are read in an order that differs from the field order, but each setter
			// stands alone, so the order does not matter.
			paPrinterDTO.setWorkstationCode(Utils.safelyParseStringAttr(soapResponse, "WC"));
			paPrinterDTO.setBusinessUnitCode(Utils.safelyParseStringAttr(soapResponse, "BC"));
			paPrinterDTO.setLocalPrintServerID(Utils.safelyParseLongAttr(soapResponse, "LS"));
			paPrinterDTO.setHostname(Utils.safelyParseStringAttr(soapResponse, "HN"));
			paPrinterDTO.setWebSrvPort(Utils.safelyParseStringAttr(soapResponse, "WP"));
			paPrinterDTO.setDelNotePrintAndProcess(Utils.safelyParseIntAttr(soapResponse, "PP"));
			paPrinterDTO.setDialogCode(Utils.safelyParseStringAttr(soapResponse, "DC"));
			paPrinterDTO.setReportName(Utils.safelyParseStringAttr(soapResponse, "RN"));
			paPrinterDTO.setPreview(Utils.safelyParseBooleanAttr(soapResponse, "PW"));

		}

		return paPrinterDTO;
	}

}
