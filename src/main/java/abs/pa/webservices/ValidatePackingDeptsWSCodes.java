package abs.pa.webservices;

import abs.pa.dao.PAValidatePackingDeptWSCodesDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.webservice.AbstractProgressableAsyncTask;
import abs.pa.webservice.WebServiceBasic;

import android.content.Context;

import java.util.List;
import java.util.ListIterator;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends the list of packing departments so the server can check their workstation codes.
 */
public class ValidatePackingDeptsWSCodes
		extends
		AbstractProgressableAsyncTask<SoapObject, PAValidatePackingDeptWSCodesDTO> {
	public ValidatePackingDeptsWSCodes(Context context) {
		super(WebServiceBasic.WS_VALIDATE_WS, context);
	}

	/**
	 * Method creates the validatePackingDeptWSCodes request. All the attributes
	 * along with their values are being added into the SOAP request object.
	 * @param plantDepartmentList : List of the packing depts that must be validated
	 * @return correctly built {@link SoapObject} request
	 */
	public SoapObject createRequest(List<PlantDepartmentDTO> plantDepartmentList) {
		// This object becomes arg2 and receives the nested plantDepartmentList.
		SoapObject packingDeptWSObject = new SoapObject();

		request.addProperty("arg1", mobileDeviceInfo);
		request.addProperty("arg2",
				setListOfPlantDepts(packingDeptWSObject, plantDepartmentList));

		return request;
	}

	@Override
	protected PAValidatePackingDeptWSCodesDTO parseSOAPResponse(SoapObject soapResponse)
			throws Exception {
		// The response is read from validateWSCodesResponse, not
		// validatePackingDeptWSCodesResponse.
		return PAValidatePackingDeptWSCodesDTO.getDTOFromSoap(soapResponse,
				"validateWSCodesResponse");
	}

	/**
	 * Method takes the list of plant departments as a parameter and sets it up as SoapObject properties
	 * accordingly by creating the same nested structure as in the webservice so the data can be successfully transferred. 
	 * @param soToBePopulated	: Base SO object
	 * @param plantDepartmentList : List of the packing depts that must be validated
	 * @return SoapObject : built SoapObject that can be used as a whole parameter
	 */
	private SoapObject setListOfPlantDepts(SoapObject soToBePopulated, List<PlantDepartmentDTO> plantDepartmentList) {
		// A null list throws here. Null entries are skipped.
		ListIterator<PlantDepartmentDTO> it = plantDepartmentList
				.listIterator();
		SoapObject plantDeptListSO = new SoapObject();
		while (it.hasNext()) {
			PlantDepartmentDTO packingDepartmentDTO = it.next();
			if (packingDepartmentDTO != null) {
				SoapObject soPlantDeptDTO = new SoapObject();
				soPlantDeptDTO.addAttribute("ID", packingDepartmentDTO.getId());
				if (packingDepartmentDTO.getDescription() != null) {
					soPlantDeptDTO.addAttribute("DS",
							packingDepartmentDTO.getDescription());
				}
				if (packingDepartmentDTO.getWorkstationCode() != null) {
					soPlantDeptDTO.addAttribute("WS",
							packingDepartmentDTO.getWorkstationCode());
					// Only departments that have a workstation code are added to the list; without
					// a code the department is not sent at all.
					plantDeptListSO.addProperty("plantDepartment",
							soPlantDeptDTO);
				}
			}
		}
		soToBePopulated.addProperty("plantDepartmentList", plantDeptListSO);
		return soToBePopulated;
	}

}
