/*
 * Maps one log entry to a row of the LogDTO table through ORMLite, naming LogDbManager as its DAO
 * class. The class exposes only setters, so rows are filled here and read through the DAO.
 */
package abs.pa.dao;

import abs.pa.db.LogDbManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per log entry written by PackingAssistantLog; LogDbManager is the ORMLite DAO for this
 * table.
 */
@DatabaseTable(tableName = "LogDTO", daoClass = LogDbManager.class)
public class LogDTO {

	/**
	 * The database generates the id on insert, and the nullable Long stays null until the row is
	 * created.
	 */
	@DatabaseField(generatedId = true, dataType = DataType.LONG_OBJ)
	private Long id;

	@DatabaseField(dataType = DataType.STRING)
	private String tag;

	/**
	 * LONG_STRING maps to a text column without the width limit of the STRING type used for tag.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String message;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String details;

	@DatabaseField(dataType = DataType.LONG)
	private long timestamp;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
