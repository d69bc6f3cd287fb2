/*
 * Represents one packing note with its header data, optional printer and optional list of lines.
 * It can be filled two ways: getDTOFromSoap reads a ksoap2 SoapObject attribute by attribute,
 * while a Gson-built note goes through saveRestPackingNote to finish it. Each field's
 * @SerializedName key is the same short code that getDTOFromSoap reads, so both paths fill the
 * same fields from the same names. Both paths also write the note number into the device
 * preferences under CURRENTPACKINGNOTENO, which is state shared with the rest of the app.
 */
package abs.pa.dao;

import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PackingNote implements Serializable {

    @SerializedName("ID")
    private long id;

    @SerializedName("NN")
    private long noteNumber;

    @SerializedName("ND")
    private long packingNoteDate;

    @SerializedName("DT")
    private String packingNoteDayType;

    @SerializedName("RN")
    private long routeNumber;

    @SerializedName("RD")
    private String routeDescription;

    @SerializedName("CN")
    private String customerName;

    @SerializedName("EM")
    private String packingEmployee;

    @SerializedName("ST")
    private int status;

    @SerializedName("PU")
    private long parkedByUserId;

    @SerializedName("PD")
    private long packingDeadLine;

    @SerializedName("RE")
    private String remark;

    /**
     * Null unless the response contained "pnlList"; getDTOFromSoap sets it only when that property
     * exists.
     */
    @SerializedName("pnlList")
    private List<PackingNoteLine> packingNoteLineList;

    @SerializedName("SS")
    private int ssEnterShortCountType;

    @SerializedName("EC")
    private String errorCode;

    @SerializedName("AP")
    private boolean ssAllowParkedPackNote;

    @SerializedName("LP")
    private boolean lastPNforStop;

    @SerializedName("DS")
    private int ssPaDayToShow;

    @SerializedName("CS")
    private boolean calledSecondTime;
    @SerializedName("PS")
    private boolean printParkSheet;

    /**
     * Null unless the response contained a "PR" child.
     */
    @SerializedName("PR")
    private PAPrinterDTO paPrinterDTO;

    @SerializedName("RI")
    private long routeControlId;

    /**
     * Equal to the int default, so a note whose DS value was never set has ssPaDayToShow equal to
     * DAY_TO_SHOW_DELIVERY.
     */
    public static final int DAY_TO_SHOW_DELIVERY = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(long noteNumber) {
        this.noteNumber = noteNumber;
    }

    public long getPackingNoteDate() {
        return packingNoteDate;
    }

    public void setPackingNoteDate(long packingNoteDate) {
        this.packingNoteDate = packingNoteDate;
    }

    public String getPackingNoteDayType() {
        return packingNoteDayType;
    }

    public void setPackingNoteDayType(String packingNoteDayType) {
        this.packingNoteDayType = packingNoteDayType;
    }

    public long getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(long routeNumber) {
        this.routeNumber = routeNumber;
    }

    public String getRouteDescription() {
        return routeDescription;
    }

    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getParkedByUserId() {
        return parkedByUserId;
    }

    public void setParkedByUserId(long parkedByUserId) {
        this.parkedByUserId = parkedByUserId;
    }

    public long getPackingDeadLine() {
        return packingDeadLine;
    }

    public void setPackingDeadLine(long packingDeadLine) {
        this.packingDeadLine = packingDeadLine;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<PackingNoteLine> getPackingNoteLineList() {
        return packingNoteLineList;
    }

    public void setPackingNoteLineList(List<PackingNoteLine> packingNoteLineList) {
        this.packingNoteLineList = packingNoteLineList;
    }

    public int getSsEnterShortCountType() {
        return ssEnterShortCountType;
    }

    public void setSsEnterShortCountType(int ssEnterShortCountType) {
        this.ssEnterShortCountType = ssEnterShortCountType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSsAllowParkedPackNote() {
        return ssAllowParkedPackNote;
    }

    public void setSsAllowParkedPackNote(boolean ssAllowParkedPackNote) {
        this.ssAllowParkedPackNote = ssAllowParkedPackNote;
    }

    public boolean isLastPNforStop() {
        return lastPNforStop;
    }

    public void setLastPNforStop(boolean lastPNforStop) {
        this.lastPNforStop = lastPNforStop;
    }

    public int getSsPaDayToShow() {
        return ssPaDayToShow;
    }

    public void setSsPaDayToShow(int ssPaDayToShow) {
        this.ssPaDayToShow = ssPaDayToShow;
    }

    public boolean isCalledSecondTime() {
        return calledSecondTime;
    }

    public void setCalledSecondTime(boolean calledSecondTime) {
        this.calledSecondTime = calledSecondTime;
    }

    public PAPrinterDTO getPaPrinterDTO() {
        return paPrinterDTO;
    }

    public void setPaPrinterDTO(PAPrinterDTO paPrinterDTO) {
        this.paPrinterDTO = paPrinterDTO;
    }

    public boolean isPrintParkSheet() {
        return printParkSheet;
    }

    public void setPrintParkSheet(boolean printParkSheet) {
        this.printParkSheet = printParkSheet;
    }

    public long getRouteControlId() {
        return routeControlId;
    }

    public void setRouteControlId(long routeControlId) {
        this.routeControlId = routeControlId;
    }

    public String getPackingEmployee() {
        return packingEmployee;
    }

    public void setPackingEmployee(String packingEmployee) {
        this.packingEmployee = packingEmployee;
    }

    /**
     * Returns null when soapObject has no property called dtoName. Unlike the route-control
     * parser, it reads every field whatever the EC error code holds, so callers must check
     * getErrorCode themselves.
     */
    public static PackingNote getDTOFromSoap(SoapObject soapObject, String dtoName) {
        PackingNote packingNoteObj = null;
        if(soapObject.hasProperty(dtoName)){
            SoapObject objectDTO = (SoapObject)soapObject.getProperty(dtoName);
            packingNoteObj = new PackingNote();
            packingNoteObj.setErrorCode(Utils.safelyParseStringAttr(objectDTO,"EC"));

            packingNoteObj.setId(Utils.safelyParseLongAttr(objectDTO, "ID"));
            packingNoteObj.setNoteNumber(Utils.safelyParseLongAttr(objectDTO, "NN"));
            // Side effect: the note number is stored in device preferences as soon as NN is read,
            // before the remaining fields are parsed and even when EC reports an error.
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, String.valueOf(packingNoteObj.getNoteNumber()));
            packingNoteObj.setPackingNoteDate(Utils.safelyParseLongAttr(objectDTO, "ND"));
            packingNoteObj.setPackingNoteDayType(Utils.safelyParseStringAttr(objectDTO, "DT"));
            packingNoteObj.setRouteNumber(Utils.safelyParseLongAttr(objectDTO, "RN"));
            packingNoteObj.setRouteDescription(Utils.safelyParseStringAttr(objectDTO, "RD"));
            packingNoteObj.setCustomerName(Utils.safelyParseStringAttr(objectDTO, "CN"));
            packingNoteObj.setStatus(Utils.safelyParseIntAttr(objectDTO, "ST"));
            packingNoteObj.setParkedByUserId(Utils.safelyParseLongAttr(objectDTO, "PU"));
            packingNoteObj.setPackingDeadLine(Utils.safelyParseLongAttr(objectDTO, "PD"));
            packingNoteObj.setRemark(Utils.safelyParseStringAttr(objectDTO, "RE"));

            packingNoteObj.setSsEnterShortCountType(Utils.safelyParseIntAttr(objectDTO, "SS"));
            packingNoteObj.setSsAllowParkedPackNote(Utils.safelyParseBooleanAttr(objectDTO, "AP"));
            packingNoteObj.setSsPaDayToShow(Utils.safelyParseIntAttr(objectDTO, "DS"));
            packingNoteObj.setCalledSecondTime(Utils.safelyParseBooleanAttr(objectDTO, "CS"));
            packingNoteObj.setLastPNforStop(Utils.safelyParseBooleanAttr(objectDTO, "LP"));

            // The printer is parsed from its own nested "PR" object, not as a flat attribute, and
            // is left null when absent.
            if(objectDTO.hasProperty("PR")){
                packingNoteObj.setPaPrinterDTO(PAPrinterDTO.getDTOFromSoap(objectDTO, "PR"));
            }
            packingNoteObj.setPrintParkSheet(Utils.safelyParseBooleanAttr(objectDTO, "PS"));

            // PackingNoteLine.getDTOFromSoap is given the whole note object rather than the
            // "pnlList" child, so it must find that child itself.
            if(objectDTO.hasProperty("pnlList")){
                packingNoteObj.setPackingNoteLineList(PackingNoteLine.getDTOFromSoap(objectDTO));
            }
            packingNoteObj.setRouteControlId(Utils.safelyParseLongAttr(objectDTO, "RI"));
            packingNoteObj.setPackingEmployee(Utils.safelyParseStringAttr(objectDTO, "EM"));

        }

        return packingNoteObj;
    }


    /**
     * Parse Packing Note object and its attributes after getting Rest response. Saving it to preferences.
     * @param packingNote
     */
    public static void saveRestPackingNote(PackingNote packingNote){

        // Dereferences packingNote at once, so the argument must not be null; this stores the note
        // number in preferences just as the SOAP path does.
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO, String.valueOf(packingNote.getNoteNumber()));

        // Employee and remark are passed through Utils.safelyParseRestStringAttr and written back
        // onto the same object, so this method changes the note it is given.
        packingNote.setPackingEmployee(Utils.safelyParseRestStringAttr(packingNote.getPackingEmployee()));
        packingNote.setRemark(Utils.safelyParseRestStringAttr(packingNote.getRemark()));

        // The bundle-count step on the lines runs only when Utils.isEmptyList reports that the
        // list holds entries.
        if(!Utils.isEmptyList(packingNote.getPackingNoteLineList())){
            PackingNoteLine.fillRestNoOfBundles(packingNote.getPackingNoteLineList());
        }
    }

}
