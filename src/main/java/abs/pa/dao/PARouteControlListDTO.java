/*
 * Holds a route-control list response, filled either by Gson from the @SerializedName keys or from
 * a ksoap2 SoapObject through getDTOFromSoap. getDTOFromSoap reads the named child and stores its
 * EC error code. Only when that code equals ErrorCodes.CODE_OK does it go on to build the route
 * list through getRouteControlListDTOFromSoap and read the amber and red warning deadlines. Plant
 * department, delivery date and mobile device info are not read on the SOAP path and keep their
 * defaults there.
 */
package abs.pa.dao;

import abs.pa.dao.rest.MobileDeviceDTO;
import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PARouteControlListDTO implements Serializable {

    @SerializedName("PI")
    private long plantDepartmentID;

    @SerializedName("EC")
    private String errorCode;

    /**
     * Gson reads this list under the key "routeControl", but the SOAP parser reads it from a child
     * named "routeControlList".
     */
    @SerializedName("routeControl")
    private List<PARouteControlDTO> routeControlList;

    @SerializedName("RWD")
    private int paRedWarningDeadlineSS;

    @SerializedName("AWD")
    private int paAmberWarningDeadlineSS;

    @SerializedName("DD")
    private long deliveryDate;

    @SerializedName("MD")
    private MobileDeviceDTO mobileDeviceInfo;

    public int getPaRedWarningDeadlineSS() {
        return paRedWarningDeadlineSS;
    }

    public void setPaRedWarningDeadlineSS(int paRedWarningDeadlineSS) {
        this.paRedWarningDeadlineSS = paRedWarningDeadlineSS;
    }

    public int getPaAmberWarningDeadlineSS() {
        return paAmberWarningDeadlineSS;
    }

    public void setPaAmberWarningDeadlineSS(int paAmberWarningDeadlineSS) {
        this.paAmberWarningDeadlineSS = paAmberWarningDeadlineSS;
    }

    public List<PARouteControlDTO> getRouteControlList() {
        return routeControlList;
    }

    public void setRouteControlList(List<PARouteControlDTO> routeControlList) {
        this.routeControlList = routeControlList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public long getPlantDepartmentID() {
        return plantDepartmentID;
    }

    public void setPlantDepartmentID(long plantDepartmentID) {
        this.plantDepartmentID = plantDepartmentID;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public MobileDeviceDTO getMobileDeviceInfo() {
        return mobileDeviceInfo;
    }

    public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
        this.mobileDeviceInfo = mobileDeviceInfo;
    }

    /**
     * Returns null when soapObject has no property called dtoName; any non-null result carries the
     * error code read from EC.
     */
    public static PARouteControlListDTO getDTOFromSoap(SoapObject soapObject, String dtoName) {
        PARouteControlListDTO paRouteControlListDTO = null;
        if(soapObject.hasProperty(dtoName)){
        SoapObject objectDTO = (SoapObject)soapObject.getProperty(dtoName);

        paRouteControlListDTO = new PARouteControlListDTO();
        String errorCode = Utils.safelyParseStringAttr(objectDTO,"EC");
        paRouteControlListDTO.setErrorCode(errorCode);
        // For any code other than CODE_OK the method returns early, so the list stays null and
        // both deadlines stay 0; callers must check the error code before reading them.
        if(!errorCode.equals(ErrorCodes.CODE_OK)){
            return paRouteControlListDTO;
        }

        paRouteControlListDTO.setRouteControlList(getRouteControlListDTOFromSoap(objectDTO));
        paRouteControlListDTO.setPaAmberWarningDeadlineSS(Utils.safelyParseIntAttr(objectDTO, "AWD"));
            paRouteControlListDTO.setPaRedWarningDeadlineSS(Utils.safelyParseIntAttr(objectDTO, "RWD"));
        }
        return paRouteControlListDTO;
    }

    /**
     * Turns each child of the "routeControlList" property into one PARouteControlDTO, reading
     * attributes ID, RN, RD, PD, PC, PR and PY, and keeps the children's order.
     */
    private static List<PARouteControlDTO> getRouteControlListDTOFromSoap(SoapObject objectDTO) {
        List<PARouteControlDTO> routeControlList = new ArrayList<>();
        SoapObject routeControlListSoap = (SoapObject)objectDTO.getProperty("routeControlList");

        PARouteControlDTO paRouteControlDTO;
        SoapObject routeControlSoap;
        // Walks by index over getPropertyCount, so three children give a list of three entries in
        // the same order, and no children give an empty list rather than null.
        for(int i = 0;i<routeControlListSoap.getPropertyCount();i++) {
            routeControlSoap = (SoapObject) routeControlListSoap.getProperty(i);
            paRouteControlDTO = new PARouteControlDTO();
            paRouteControlDTO.setRouteControlId(Utils.safelyParseLongAttr(routeControlSoap,"ID"));
            paRouteControlDTO.setRouteNumber(Utils.safelyParseLongAttr(routeControlSoap,"RN"));
            paRouteControlDTO.setRouteDescription(Utils.safelyParseStringAttr(routeControlSoap,"RD"));
            paRouteControlDTO.setPackingDeadline(Utils.safelyParseIntAttr(routeControlSoap,"PD"));
            paRouteControlDTO.setPackedPercent(Utils.safelyParseIntAttr(routeControlSoap,"PC"));
            paRouteControlDTO.setParkedPercent(Utils.safelyParseIntAttr(routeControlSoap,"PR"));
            paRouteControlDTO.setPackingDay(Utils.safelyParseIntAttr(routeControlSoap,"PY"));
            routeControlList.add(paRouteControlDTO);
        }
        return routeControlList;
    }
}
