/*
 * Turns a login reply into stored state: the system user, the plant departments and the
 * configuration list go to the database, and the version number and settings password go to the
 * device preferences. Two routes end in the same writes. getDTOFromSoap parses a SOAP reply and
 * saves each part as it reads it. A DTO built by Gson keeps the parts in its fields until
 * savePALoginResponse saves them. Both routes stop before any write when the error code is not
 * ErrorCodes.CODE_OK.
 */
package abs.pa.dao.loginresponse;

import abs.pa.dao.ConfigurationDTO;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PALoginResponseDTO {

    private static final String TAG = PALoginResponseDTO.class.getName();
    @SerializedName("EC")
    private String errorCode;
    @SerializedName("SU")
    private PASystemUserDTO paSystemUserDTO;
    /**
     * Only the JSON route reads this list; savePALoginResponse passes it to
     * saveRestPlantDepartments, which adds departments without touching rows already stored.
     */
    @SerializedName("plantDepartmentList")
    private List<PlantDepartmentDTO> plantDepartmentList;
    @SerializedName("SP")
    private String settingsPasswordPA;
    @SerializedName("configList")
    private List<ConfigurationDTO> configurationList;

    @SerializedName("VN")
    private String absVersionNumber;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns null when responseName is absent. On a non-"OK" code nothing is stored and only
     * errorCode is set; on "OK" the user, departments and configuration are written to the
     * database as a side effect, and the DTO's other fields stay null.
     */
    public static PALoginResponseDTO getDTOFromSoap(final SoapObject response, String responseName) throws Exception {
        PALoginResponseDTO paLoginResponseDTO = null;
        if (response.hasProperty(responseName)) {
            SoapObject paLoginResponseSoapObject = (SoapObject) response.getProperty(responseName);
            paLoginResponseDTO = new PALoginResponseDTO();
            String errorCodeFromServer = Utils.safelyParseStringAttr(paLoginResponseSoapObject, "EC");
            paLoginResponseDTO.setErrorCode(errorCodeFromServer);
            if (!errorCodeFromServer.equals(ErrorCodes.CODE_OK)) {
                return paLoginResponseDTO;
            }

            // The user is saved before the department list below, so the lookup of the default
            // department in saveSystemUser sees only departments stored by earlier logins.
            if (paLoginResponseSoapObject.hasProperty("SU")) {
                PASystemUserDTO.getDTOFromSoap(paLoginResponseSoapObject);
            }

            if (paLoginResponseSoapObject.hasProperty("plantDepartmentList")) {
                PlantDepartmentDTO.getDTOFromSoapAtLogin(paLoginResponseSoapObject);
            }

            if (paLoginResponseSoapObject.hasProperty("configList")) {

                PackingAssistantLog.d(TAG, Utils.getTs() + ": Start saving config list");
                SoapObject configurationListSoapObject = (SoapObject) paLoginResponseSoapObject.getProperty("configList");
                // The table is emptied before the batch write, so the stored configuration is
                // replaced, not merged; a "configList" element with no children leaves the table
                // empty.
                TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), ConfigurationDTO.class);
                DatabaseHelper.getInstance().getConfigurationDBManager().createOrUpdateListOfRecordsInBatch(getConfigurationListFromSoap(configurationListSoapObject));
                PackingAssistantLog.d(TAG, Utils.getTs() + ": End saving config list");
            }
            // These two preferences are written on every "OK" reply, whatever other elements the
            // reply had.
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.ABSVERSIONNUMBER, Utils.safelyParseStringAttr(paLoginResponseSoapObject, "VN"));
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SETTINGSPASSWORDPA, Utils.safelyParseStringAttr(paLoginResponseSoapObject, "SP"));
        }
        return paLoginResponseDTO;
    }

    /**
     * Keeps the children in response order and drops any that are not SoapObject, so the list can
     * be shorter than the property count: 3 children, one of them a primitive, give 2 entries.
     */
    private static ArrayList<ConfigurationDTO> getConfigurationListFromSoap(SoapObject configurationListSoapObject) {
        ArrayList<ConfigurationDTO> configurationList = new ArrayList<ConfigurationDTO>();
        for (int i = 0; i < configurationListSoapObject.getPropertyCount(); i++) {

            Object objClass = configurationListSoapObject.getProperty(i);
            // Making sure this is a SoapObject
            if (objClass instanceof SoapObject) {
                configurationList.add(ConfigurationDTO.getDTOFromSoap((SoapObject) objClass));
            }
        }
        return configurationList;
    }

    public PASystemUserDTO getPaSystemUserDTO() {
        return paSystemUserDTO;
    }

    public void setPaSystemUserDTO(PASystemUserDTO paSystemUserDTO) {
        this.paSystemUserDTO = paSystemUserDTO;
    }

    public List<PlantDepartmentDTO> getPlantDepartmentList() {
        return plantDepartmentList;
    }

    public void setPlantDepartmentList(List<PlantDepartmentDTO> plantDepartmentList) {
        this.plantDepartmentList = plantDepartmentList;
    }

    public String getSettingsPasswordPA() {
        return settingsPasswordPA;
    }

    public void setSettingsPasswordPA(String settingsPasswordPA) {
        this.settingsPasswordPA = settingsPasswordPA;
    }

    public List<ConfigurationDTO> getConfigurationList() {
        return configurationList;
    }

    public void setConfigurationList(List<ConfigurationDTO> configurationList) {
        this.configurationList = configurationList;
    }

    public String getAbsVersionNumber() {
        return absVersionNumber;
    }

    public void setAbsVersionNumber(String absVersionNumber) {
        this.absVersionNumber = absVersionNumber;
    }

    /**
     * The saving half of the JSON route. It needs a DTO whose error code is set, because
     * getErrorCode is dereferenced first. Each part is skipped when absent: a null user, an empty
     * department list or a null configuration list.
     */
    public static void savePALoginResponse(PALoginResponseDTO paLoginResponseDTO) throws SQLException {
        if (!paLoginResponseDTO.getErrorCode().equals(ErrorCodes.CODE_OK)) {
            return;
        }
        if (paLoginResponseDTO.getPaSystemUserDTO() != null) {
            PASystemUserDTO.saveSystemUser(paLoginResponseDTO.getPaSystemUserDTO());
        }

        if (!Utils.isEmptyList(paLoginResponseDTO.getPlantDepartmentList())) {
            PlantDepartmentDTO.saveRestPlantDepartments(paLoginResponseDTO.getPlantDepartmentList());
        }

        // A null list leaves the stored configuration as it is, but an empty list that is not null
        // still clears the table. Unlike on the SOAP route, the records pass through
        // ConfigurationDTO.stampImportedTimestamps before the batch write.
        if (paLoginResponseDTO.getConfigurationList() != null) {
            PackingAssistantLog.d(TAG, Utils.getTs() + ": Start saving config list");
            TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), ConfigurationDTO.class);
            DatabaseHelper.getInstance().getConfigurationDBManager().createOrUpdateListOfRecordsInBatch(ConfigurationDTO.stampImportedTimestamps(paLoginResponseDTO.getConfigurationList()));
            PackingAssistantLog.d(TAG, Utils.getTs() + ": End saving config list");
        }
        //Update Packing Assistant Version number
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.ABSVERSIONNUMBER, paLoginResponseDTO.getAbsVersionNumber());
        // Written after the database steps, so if one of those throws SQLException, these
        // preferences keep their old values.
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SETTINGSPASSWORDPA, paLoginResponseDTO.getSettingsPasswordPA());
    }
}
