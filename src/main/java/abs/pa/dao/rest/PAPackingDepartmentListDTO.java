/*
 * Pairs a list of PlantDepartmentDTO entries with an error code string for Gson, under the keys
 * plantDepartmentList and EC. PAPackingDepartmentListRequestDTO nests it under PDL.
 */
package abs.pa.dao.rest;

import abs.pa.dao.loginresponse.PlantDepartmentDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PAPackingDepartmentListDTO implements Serializable{
	
	/**
	 * The key is the field name itself. If the key is missing the list stays null rather than
	 * empty, so readers must check for null before iterating.
	 */
	@SerializedName("plantDepartmentList")
	private List<PlantDepartmentDTO> plantDepartmentList;

	@SerializedName("EC")
	private String errorCode;

	public List<PlantDepartmentDTO> getPlantDepartmentList() {
		return plantDepartmentList;
	}

	public void setPlantDepartmentList(List<PlantDepartmentDTO> plantDepartmentList) {
		this.plantDepartmentList = plantDepartmentList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


		
	
}
