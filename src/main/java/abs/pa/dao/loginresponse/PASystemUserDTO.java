/*
 * Stores the logged-in system user as an ORMLite row keyed by id, and copies parts of it into the
 * device preferences. Both login routes end in saveSystemUser: the SOAP route through
 * getDTOFromSoap, which builds the user from the "SU" element, and the JSON route directly with a
 * user built by Gson. saveSystemUser records the user id and mode in the preferences and may set
 * the current department. Before writing the new row, it clears the table if the table's first row
 * belongs to another user.
 */
package abs.pa.dao.loginresponse;

import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.db.PASystemUserDbManager;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "PASystemUserDTO", daoClass = PASystemUserDbManager.class )
public class PASystemUserDTO implements Serializable {

    /**
     * Values of packingMode. saveSystemUser stores PAMODE as "true" only for PACKING_MODE, so
     * PAPERLESS_MODE or any other number gives "false".
     */
    public static final int PACKING_MODE = 0;
    public static final int PAPERLESS_MODE = 1;

	@DatabaseField(dataType = DataType.LONG, id = true, canBeNull = false)
	@SerializedName("ID")
	private long id;

	@DatabaseField(dataType = DataType.LONG)
	@SerializedName("EMP")
	private long employeeID;

	@DatabaseField(dataType = DataType.BOOLEAN)
	@SerializedName("LH")
	private boolean leftHandedOperation;

	@DatabaseField(dataType = DataType.BOOLEAN)
	@SerializedName("PB")
	private boolean piecesNotBundles;

	@DatabaseField(dataType = DataType.BOOLEAN)
	@SerializedName("PS")
	private boolean printParkedSheet;

	@DatabaseField(dataType = DataType.LONG)
	@SerializedName("PI")
	private long defaultPlantDepartmentId;

	@DatabaseField(dataType = DataType.INTEGER)
	@SerializedName("PM")
	private int packingMode;

    /**
     * Kept in the table as one serialized value; it has no short key, so Gson maps it by its field
     * name, and the SOAP route never sets it.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    String[] arrayNumbers;

	/**
	 * Neither stored in the table nor read from SOAP; only the setter, or Gson under the field
	 * name, fills it.
	 */
	private List<String> listNumbers;

    //Employee Name
    @DatabaseField(dataType = DataType.STRING)
    @SerializedName("EN")
    private String employeeName;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows read out of the table.
	 */
	public PASystemUserDTO(){

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
	}

	public boolean isLeftHandedOperation() {
		return leftHandedOperation;
	}

	public void setLeftHandedOperation(boolean leftHandedOperation) {
		this.leftHandedOperation = leftHandedOperation;
	}

	public boolean isPiecesNotBundles() {
		return piecesNotBundles;
	}

	public void setPiecesNotBundles(boolean piecesNotBundles) {
		this.piecesNotBundles = piecesNotBundles;
	}

	public boolean isPrintParkedSheet() {
		return printParkedSheet;
	}

	public void setPrintParkedSheet(boolean printParkedSheet) {
		this.printParkedSheet = printParkedSheet;
	}

	public long getDefaultPlantDepartmentId() {
		return defaultPlantDepartmentId;
	}

	public void setDefaultPlantDepartmentId(long defaultPlantDepartmentId) {
		this.defaultPlantDepartmentId = defaultPlantDepartmentId;
	}

	public int getPackingMode() {
		return packingMode;
	}

	public void setPackingMode(int packingMode) {
		this.packingMode = packingMode;
	}

	public String[] getArrayNumbers() {
		return arrayNumbers;
	}

	public void setArrayNumbers(String[] arrayNumbers) {
		this.arrayNumbers = arrayNumbers;
	}

	public List<String> getListNumbers() {
		return listNumbers;
	}

	public void setListNumbers(List<String> listNumbers) {
		this.listNumbers = listNumbers;
	}

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

	/**
	 * read the system user from the response and save it
	 * @param response
	 * @throws Exception
	 */
	public static void getDTOFromSoap(final SoapObject response) throws Exception {
		// Reads every stored field except arrayNumbers, so a SOAP login writes the row with
		// arrayNumbers null and replaces any earlier value for the same id.
		SoapObject suSoapObject = (SoapObject) response.getProperty("SU");
		PASystemUserDTO paSystemUserDTO = new PASystemUserDTO();
		paSystemUserDTO.setId(Utils.safelyParseLongAttr(suSoapObject, "ID"));
		paSystemUserDTO.setEmployeeID(Utils.safelyParseLongAttr(suSoapObject, "EMP"));
		paSystemUserDTO.setLeftHandedOperation(Utils.safelyParseBooleanAttr(suSoapObject, "LH"));
		paSystemUserDTO.setPiecesNotBundles(Utils.safelyParseBooleanAttr(suSoapObject, "PB"));
		paSystemUserDTO.setPrintParkedSheet(Utils.safelyParseBooleanAttr(suSoapObject, "PS"));
		paSystemUserDTO.setPackingMode(Utils.safelyParseIntAttr(suSoapObject, "PM"));
		paSystemUserDTO.setDefaultPlantDepartmentId(Utils.safelyParseLongAttr(suSoapObject, "PI"));
        paSystemUserDTO.setEmployeeName(Utils.safelyParseStringAttr(suSoapObject, "EN"));

		// Save system user DTO
		PASystemUserDTO.saveSystemUser(paSystemUserDTO);

	}

    /**
     * check if saved system user is the current system user or likely to
     * different system user
     * @param paSystemUserDTO
     * @throws SQLException
     */
    private static void clearSystemUserTableIfRecordsForOtherSystemUserExists(
            PASystemUserDTO paSystemUserDTO) throws SQLException {
        List<PASystemUserDTO> systemUsers = DatabaseHelper.getInstance()
                .getPASystemUserDbManager().queryForAll();
        // Only the first row's id is compared: a table holding id 7 is cleared when user 9 logs
        // in, while a table holding 9 is kept and its row is later updated by createOrUpdate. An
        // empty table is left alone.
        if (systemUsers.size() > 0 && systemUsers.get(0).getId()!= paSystemUserDTO.getId()) {
            DatabaseHelper.getInstance().clearSystemUserTable();
        }
    }

    /**
     * set current department
     * @param paSystemUserDTO
     */
    private static void setCurrentDepartment(PASystemUserDTO paSystemUserDTO) {
        PlantDepartmentDTO plantDepartmentDTO = DatabaseHelper
                .getInstance().getPlantDepartmentDbManager()
                .queryForId(paSystemUserDTO.getDefaultPlantDepartmentId());
        // The preference is set only when the default department is already stored and has a
        // non-empty workstation code; otherwise the previously selected department stays in place.
        if (plantDepartmentDTO != null && plantDepartmentDTO.getWorkstationCode() != null && !"".equals(plantDepartmentDTO.getWorkstationCode())) {
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDDEPID,
                    String.valueOf(paSystemUserDTO.getDefaultPlantDepartmentId()));
        }
    }

    /**
     * save the current system user to database
     * @param paSystemUserDTO
     * @throws SQLException
     */
    public static void saveSystemUser(PASystemUserDTO paSystemUserDTO)
            throws SQLException {
        // The id preference is written first, before any step that can throw SQLException, so it
        // is updated even if the database write fails.
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SYSTEMUSERID, String.valueOf(paSystemUserDTO.getId()));
        setCurrentDepartment(paSystemUserDTO);
        // This must run before createOrUpdate; run afterwards, it would find the incoming row in
        // the table as well and could clear it too.
        clearSystemUserTableIfRecordsForOtherSystemUserExists(paSystemUserDTO);
        PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.PAMODE,
                String.valueOf(paSystemUserDTO.getPackingMode() == PACKING_MODE));

        DatabaseHelper.getInstance().getPASystemUserDbManager()
                .createOrUpdate(paSystemUserDTO);
    }
}
