/*
 * Carries one scan under the keys MD, PN, PI and AL. These hold the device block, a scanned string
 * that is either a packing note number or a container ID, the plant department ID, and a flag that
 * allows containers to be scanned.
 */
package abs.pa.dao.rest.request;

import abs.pa.dao.rest.MobileDeviceDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAPackingNScanRequestDTO implements Serializable{

	@SerializedName("MD")
	private MobileDeviceDTO mobileDeviceInfo;
	
	/**
	 * One string field takes both kinds of scanned value, so nothing in this class tells them
	 * apart.
	 */
	@SerializedName("PN")
	private String pnNumberOrContainerID;

	/**
	 * plantDepartmentID and allowScanContainers are primitives, so absent keys read as 0 and
	 * false. A department ID of 0 cannot be told apart from one that was never sent.
	 */
	@SerializedName("PI")
	private long plantDepartmentID;
	
	@SerializedName("AL")
	private boolean allowScanContainers;

	
	public String getPnNumberOrContainerID() {
		return pnNumberOrContainerID;
	}

	public void setPnNumberOrContainerID(String pnNumberOrContainerID) {
		this.pnNumberOrContainerID = pnNumberOrContainerID;
	}
	
	
	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public boolean isAllowScanContainers() {
		return allowScanContainers;
	}

	public void setAllowScanContainers(boolean allowScanContainers) {
		this.allowScanContainers = allowScanContainers;
	}

	public MobileDeviceDTO getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(MobileDeviceDTO mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}
	
	
}
