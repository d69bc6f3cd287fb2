/*
 * Stores one device-local preference as a name and value row in the DevicePreferencesDTO table,
 * with DevicePreferencesDbManager as its ORMLite DAO class. The public string constants are the
 * property names used as keys. The name column is unique, so each key has at most one row.
 */
package abs.pa.dao;

import abs.pa.db.DevicePreferencesDbManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DevicePreferencesDTO", daoClass = DevicePreferencesDbManager.class)
public class DevicePreferencesDTO {

	/**
	 * Column names that are also passed to the columnName attributes below, so queries can refer
	 * to columns through these constants.
	 */
	public static final String COLUMN_PROPERTY_NAME = "propertyName";
	public static final String COLUMN_PROPERTY_VALUE = "propertyValue";
	
	/**
	 * Values stored in propertyName to identify each preference row.
	 */
	public static final String SECURE_CONNECTION =			"SECURECONNECTION";
	public static final String HOSTIP = "HOSTIP";
	public static final String PORTNUMBER = "PORTNUMBER";
	public static final String SYSTEMUSER = "SYSTEMUSER";
	public static final String SYSTEMUSERPASSWORD = "SYSTEMUSERPASSWORD";
	public static final String ABSVERSIONNUMBER = "ABSVERSIONNUMBER";
	public static final String MOBILE_REST_SERVICE = "MOBILERESTSERVICE";
	public static final String CUSTOM_PATH = "CUSTOMPATH";
	public static final String CUSTOM_WEB_PATH = "CUSTOMWEBPATH";
	public static final String PRINTSERVERADDRESS = "PRINTSERVERADDRESS";
	
	public static final String CURRENTCONTAINER = "CURRENTCONTAINER";
	public static final String CURRENTPACKINGNOTENO = "CURRENTPACKINGNOTENO";
	public static final String SETTINGSPASSWORDPA = "SETTINGSPASSWORDPA";
	public static final String REFUSEDPNNUMBERS = "REFUSEDPNNUMBERS";
	public static final String CURRENTSELECTEDDEPID = "CURRENTSELECTEDDEPID";
	public static final String CURRENTSELECTEDROUTEID = "CURRENTSELECTEDROUTEID";
	public static final String DEVICEUUID = "DEVICEUUID";
	public static final String SYSTEMUSERID = "SYSTEMUSERID";
	public static final String PAMODE =	"PAMODE";
	public static final String DEBUGMODE = "DEBUGMODE";
	public static final String PLANTCODE = "PLANTCODE";
	public static final String REMEMBERME = "REMEMBERME";
	public static final String	HIDESELECTEDROUTES	= "HIDESELECTEDROUTES";


	/**
	 * Generated by ORMLite when the row is inserted; it stays 0 on a new instance until then.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, dataType = DataType.LONG)
	private long id;

	/**
	 * The unique constraint means a second row with the same name makes the insert fail, so an
	 * existing row must be updated instead.
	 */
	@DatabaseField(canBeNull = false, unique = true, width = 30, dataType = DataType.STRING, columnName = COLUMN_PROPERTY_NAME)
	private String propertyName;
	
	/**
	 * Can be null, since canBeNull is left at its ORMLite default, and holds at most 30
	 * characters.
	 */
	@DatabaseField(dataType = DataType.STRING, width = 30, columnName = COLUMN_PROPERTY_VALUE)
	private String propertyValue;

	/**
	 * ORMLite needs a no-argument constructor to build instances from query results.
	 */
	public DevicePreferencesDTO() {

	}
	/**
	 * Sets only the key, so the value stays null until setPropertyValue is called.
	 */
	public DevicePreferencesDTO(String propertyName) {
		this.propertyName = propertyName;

	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getPropertyValue() {
		return propertyValue;
	}
	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
	


}
