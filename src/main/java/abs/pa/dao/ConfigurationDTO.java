/*
 * Holds one named configuration setting as a row in the ConfigurationDTO table, with
 * ConfigurationDBManager as its ORMLite DAO class and Gson keys PN, PV and T. getDTOFromSoap
 * builds an entry from the T, PN and PV attributes of a SOAP object and stamps it with
 * Utils.getTsLong(). stampImportedTimestamps restamps entries that already exist in a list. The id
 * is left at 0 by both paths, and ORMLite fills it in when the row is created because it is a
 * generated id.
 */
package abs.pa.dao;

import abs.pa.db.ConfigurationDBManager;
import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "ConfigurationDTO", daoClass = ConfigurationDBManager.class)
public class ConfigurationDTO {

	/**
	 * Stored under the column named by COLUMN_PROPERTY_NAME, so queries should use that constant
	 * rather than a literal.
	 */
	@SerializedName("PN")
	@DatabaseField(canBeNull = false, width = 30, dataType = DataType.STRING, columnName = COLUMN_PROPERTY_NAME)
	private String propertyName;

	/**
	 * The column allows at most 10 characters, which is narrower than the 30 allowed for the name.
	 */
	@SerializedName("PV")
	@DatabaseField(canBeNull = false, dataType = DataType.STRING, width = 10)
	private String propertyValue;

	@SerializedName("T")
	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
	private int type;

	@DatabaseField(canBeNull = false, generatedId = true, dataType = DataType.LONG)
	private long id;

	/**
	 * Marked nullable, but a primitive long is never null and defaults to 0 until a timestamp is
	 * set.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.LONG)
	private long importedTimestamp;

	public static final String COLUMN_PROPERTY_NAME = "propertyName";

	/**
	 * Reads the attributes straight off soapResponse, with no wrapper property looked up first,
	 * unlike the other response DTOs. Missing or bad attributes give whatever the Utils parse
	 * helpers return.
	 */
	public static ConfigurationDTO getDTOFromSoap(SoapObject soapResponse) {

		ConfigurationDTO configurationDTO = new ConfigurationDTO();

		configurationDTO.setType(Utils.safelyParseIntAttr(soapResponse, "T"));
		configurationDTO.setPropertyName(Utils.safelyParseStringAttr(soapResponse, "PN"));
		configurationDTO.setPropertyValue(Utils.safelyParseStringAttr(soapResponse, "PV"));
		configurationDTO.setImportedTimestamp(Utils.getTsLong());
		

		return configurationDTO;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setImportedTimestamp(long importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	public long getImportedTimestamp() {
		return importedTimestamp;
	}

	/**
	 * Restamps every entry with the current time and returns the same list it was given; an empty
	 * list comes back unchanged.
	 */
	public static List<ConfigurationDTO> stampImportedTimestamps(List<ConfigurationDTO> configurations) {

		// Calls getTsLong once per entry, not once for the whole list. The list is changed in
		// place, and a null list throws NullPointerException.
		for (ConfigurationDTO tempConf : configurations) {
			tempConf.setImportedTimestamp(Utils.getTsLong());

		}

		return configurations;

	}

}
