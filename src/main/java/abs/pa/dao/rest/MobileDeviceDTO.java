/*
 * Carries the identity of a mobile client as nine string fields: application code and version,
 * user and password, plant, workstation, device code, UUID and OS version. Gson reads and writes
 * each field under a two-letter JSON key. The request wrappers embed one of these under the key
 * MD, so the same device block goes along with each call.
 */
package abs.pa.dao.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileDeviceDTO implements Serializable{

	/**
	 * Only the key strings fix the wire format, so a field can be renamed safely but a changed key
	 * breaks the exchange. Every field starts null, and Gson leaves a field null when its key is
	 * absent.
	 */
	@SerializedName("AC")
	private String appCode;
	@SerializedName("AV")
	private String appVersion;
	@SerializedName("MU")
	private String mobileUser;
	@SerializedName("PW")
	private String password;
	@SerializedName("PC")
	private String plantCode;
	@SerializedName("WC")
	private String workstationCode;
	@SerializedName("MD")
	private String mobileDeviceCode;
	@SerializedName("UI")
	private String uuid;
	@SerializedName("OV")
	private String osVersion;
	
	
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getMobileUser() {
		return mobileUser;
	}
	public void setMobileUser(String mobileUser) {
		this.mobileUser = mobileUser;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPlantCode() {
		return plantCode;
	}
	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}
	public String getWorkstationCode() {
		return workstationCode;
	}
	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}
	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}	
	
	
}
