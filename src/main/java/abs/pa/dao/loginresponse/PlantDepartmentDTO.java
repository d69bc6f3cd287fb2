/*
 * Stores plant departments as ORMLite rows keyed by id, added from the department list of a login
 * reply. There are two entry points: getDTOFromSoapAtLogin for SOAP and saveRestPlantDepartments
 * for lists built by Gson. Both only insert ids not yet in the table, so existing rows, with their
 * workstation codes and tracking flags, are never overwritten. Departments missing from a reply
 * are never removed.
 */
package abs.pa.dao.loginresponse;

import abs.pa.db.DatabaseHelper;
import abs.pa.db.PlantDepartmentDbManager;
import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "PlantDepartmentDTO", daoClass = PlantDepartmentDbManager.class)
public class PlantDepartmentDTO implements Serializable {

    /**
     * Matches the field name, which ORMLite uses as the column name when none is given, so queries
     * can filter on workstationCode.
     */
    public static final String COLUMN_WORKSTATION_CODE = "workstationCode";
    @DatabaseField(dataType = DataType.LONG, id = true, canBeNull = false)
    @SerializedName("ID")
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    @SerializedName("DS")
    private String description;

    @DatabaseField(dataType = DataType.STRING)
    @SerializedName("WS")
    private String workstationCode;

    /**
     * Has no short key and is not read from SOAP, so new rows start false unless Gson finds the
     * field name in the JSON.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean userContainerTracking;

    @DatabaseField(dataType = DataType.BOOLEAN)
    @SerializedName("CT")
    private boolean serverContainerTracking;

    /**
     * Not a database column, so it is lost once the row is stored.
     */
    @SerializedName("EC")
    private String errorCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWorkstationCode() {
        return workstationCode;
    }

    public void setWorkstationCode(String workstationCode) {
        this.workstationCode = workstationCode;
    }

    public boolean isUserContainerTracking() {
        return userContainerTracking;
    }

    public void setUserContainerTracking(boolean userContainerTracking) {
        this.userContainerTracking = userContainerTracking;
    }

    public boolean isServerContainerTracking() {
        return serverContainerTracking;
    }

    public void setServerContainerTracking(boolean serverContainerTracking) {
        this.serverContainerTracking = serverContainerTracking;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Reads only "ID" and "DS" from each child of "plantDepartmentList", so a new row gets a null
     * workstation code and both tracking flags false.
     */
    public static void getDTOFromSoapAtLogin(SoapObject loginResponseSoapObject) {
        SoapObject plantDepartmentListSoapObject = (SoapObject) loginResponseSoapObject.getProperty("plantDepartmentList");
        for (int i = 0; i < plantDepartmentListSoapObject.getPropertyCount(); i++) {
            SoapObject plantDepartmentSoapObject = (SoapObject) plantDepartmentListSoapObject.getProperty(i);
            PlantDepartmentDTO plantDepartmentDTO = new PlantDepartmentDTO();
            plantDepartmentDTO.setId(Utils.safelyParseLongAttr(plantDepartmentSoapObject, "ID"));
            plantDepartmentDTO.setDescription(Utils.safelyParseStringAttr(plantDepartmentSoapObject, "DS"));

            //save only if plant department is not already present in database
            PlantDepartmentDTO alreadySavedPlantDepartmentDTO = DatabaseHelper
                    .getInstance().getPlantDepartmentDbManager()
                    .queryForId(plantDepartmentDTO.getId());
            if (alreadySavedPlantDepartmentDTO == null) {
                DatabaseHelper.getInstance().getPlantDepartmentDbManager().createOrUpdate(plantDepartmentDTO);
            }
        }
    }

    /**
     * Entries built by Gson may carry a description and the "CT" flag, and these are stored as
     * received for new ids. For example, a list with ids 3 and 5, against a table that already
     * holds 3, inserts only 5.
     */
    public static void saveRestPlantDepartments(List<PlantDepartmentDTO> plantDepartmentList) {
        for (PlantDepartmentDTO plantDepartmentDTO : plantDepartmentList) {
            //save only if plant department is not already present in database
            PlantDepartmentDTO alreadySavedPlantDepartmentDTO = DatabaseHelper
                    .getInstance().getPlantDepartmentDbManager()
                    .queryForId(plantDepartmentDTO.getId());
            if (alreadySavedPlantDepartmentDTO == null) {
                // The workstation code is set only on the device, so a server value is not stored.
                plantDepartmentDTO.setWorkstationCode(null);
                DatabaseHelper.getInstance().getPlantDepartmentDbManager().createOrUpdate(plantDepartmentDTO);
            }
        }
    }
}
