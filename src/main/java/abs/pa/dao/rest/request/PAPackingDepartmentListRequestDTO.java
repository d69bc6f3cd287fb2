/*
 * Sends the device block under MD together with a PAPackingDepartmentListDTO under PDL, the same
 * type that carries a department list and an error code.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.rest.MobileDeviceDTO;
import abs.pa.dao.rest.PAPackingDepartmentListDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAPackingDepartmentListRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * Reusing PAPackingDepartmentListDTO lets the request carry plantDepartmentList and EC. If the
	 * field is left null, the whole nested object is omitted from the JSON.
	 */
	@SerializedName("PDL")
	private PAPackingDepartmentListDTO paPackingDepartmentList;

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public PAPackingDepartmentListDTO getPaPackingDepartmentList() {
		return paPackingDepartmentList;
	}

	public void setPaPackingDepartmentList(PAPackingDepartmentListDTO paPackingDepartmentList) {
		this.paPackingDepartmentList = paPackingDepartmentList;
	}
	
	
}
