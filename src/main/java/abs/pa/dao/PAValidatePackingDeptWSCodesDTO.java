/*
 * Parses a packing-department validation response from a ksoap2 SoapObject, or holds one filled by
 * Gson. getDTOFromSoap reads the named child, stores its EC error code and then builds the
 * department list through getPlantDeptsListDTOFromSoap. Each department carries its own id,
 * description, workstation code, container-tracking flag and error code.
 */
package abs.pa.dao;

import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PAValidatePackingDeptWSCodesDTO {
    @SerializedName("plantDepartmentList")
    private List<PlantDepartmentDTO> packingDeptList;

    @SerializedName("EC")
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<PlantDepartmentDTO> getPackingDeptList() {
        return packingDeptList;
    }

    public void setPackingDeptList(List<PlantDepartmentDTO> packingDeptList) {
        this.packingDeptList = packingDeptList;
    }

    public static PAValidatePackingDeptWSCodesDTO getDTOFromSoap(SoapObject soapObject, String dtoName) {
        // Stays null, and is returned as null, when soapObject has no property called dtoName.
        PAValidatePackingDeptWSCodesDTO paValidatePackingDeptWSCodesDTO = null;
        if(soapObject.hasProperty(dtoName)){
            SoapObject objectDTO = (SoapObject)soapObject.getProperty(dtoName);

            paValidatePackingDeptWSCodesDTO = new PAValidatePackingDeptWSCodesDTO();
            String errorCode = Utils.safelyParseStringAttr(objectDTO,"EC");
            paValidatePackingDeptWSCodesDTO.setErrorCode(errorCode);

            // Only GENERIC_ERROR stops parsing; any other code, including other error codes, still
            // goes on to read the department list.
            if(errorCode.equals(ErrorCodes.GENERIC_ERROR)){
                return paValidatePackingDeptWSCodesDTO;
            }
            paValidatePackingDeptWSCodesDTO.setPackingDeptList(getPlantDeptsListDTOFromSoap(objectDTO));

        }

        return paValidatePackingDeptWSCodesDTO;
    }

    /**
     * Public, so other parsers can reuse it; each child of "plantDepartmentList" becomes one
     * PlantDepartmentDTO in the same order, and no children give an empty list.
     */
    public static List<PlantDepartmentDTO> getPlantDeptsListDTOFromSoap(SoapObject objectDTO) {
        List<PlantDepartmentDTO> plantDeptList = new ArrayList<>();
        SoapObject plantDeptsListSoap = (SoapObject)objectDTO.getProperty("plantDepartmentList");

        PlantDepartmentDTO plantDeptDTO;
        SoapObject plantDeptSoapObj;
        for(int i = 0; i<plantDeptsListSoap.getPropertyCount(); i++) {
            plantDeptSoapObj = (SoapObject) plantDeptsListSoap.getProperty(i);
            plantDeptDTO = new PlantDepartmentDTO();
            plantDeptDTO.setId(Utils.safelyParseLongAttr(plantDeptSoapObj,"ID"));
            plantDeptDTO.setDescription(Utils.safelyParseStringAttr(plantDeptSoapObj,"DS"));
            plantDeptDTO.setWorkstationCode(Utils.safelyParseStringAttr(plantDeptSoapObj,"WS"));
            plantDeptDTO.setServerContainerTracking(Utils.safelyParseBooleanAttr(plantDeptSoapObj, "CT"));
            // Each department keeps its own EC code, separate from the response-level code set in
            // getDTOFromSoap.
            plantDeptDTO.setErrorCode(Utils.safelyParseStringAttr(plantDeptSoapObj,"EC"));
            plantDeptList.add(plantDeptDTO);
        }

        return plantDeptList;
    }
}
