/*
 * Reads device preference rows: the first stored row, the row with a given property name, or that
 * row's value as a string. Failures are logged and turned into null, so callers cannot tell a
 * missing row from a failed query; queryForPropertyValue maps both to "-1".
 */
package abs.pa.db;

import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.essentials.PackingAssistantLog;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The class DevicePreferencesDbManager
 */
public class DevicePreferencesDbManager extends PackingAssistantBaseDaoImpl<DevicePreferencesDTO, Long> {

	/**
	 * Instantiates a new device preferences DAO manager.
	 */
	public DevicePreferencesDbManager(Class<DevicePreferencesDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Instantiates a new device preferences DAO manager.
	 */
	public DevicePreferencesDbManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DevicePreferencesDTO.class);
	}

	public DevicePreferencesDTO getDevicePreferences() {
		DevicePreferencesDTO devicePreferences = null;

		try {
			List<DevicePreferencesDTO> dtoList = queryForAll();

			// The base class's queryForAll returns null when the query fails, so both a failure
			// and an empty table leave the result null.
			if (dtoList != null && !dtoList.isEmpty()) {
				devicePreferences = dtoList.get(0);
			}

		} catch (Exception e) {
			PackingAssistantLog.e(DevicePreferencesDbManager.class.getName(), e.getMessage(), e);
		}

		return devicePreferences;
	}

	public String queryForPropertyValue(String propertyName) {
		DevicePreferencesDTO devicePreferencesDTO = null;

		try {
			devicePreferencesDTO = queryForProperty(propertyName);
		} catch (Exception e) {
			PackingAssistantLog.e(DevicePreferencesDbManager.class.getName(), e.getMessage(), e);
		}

		// Used when no row matches or the lookup failed; a matching row whose stored value is null
		// returns null instead.
		String propertyValue = "-1";

		if (devicePreferencesDTO != null) {
			propertyValue = devicePreferencesDTO.getPropertyValue();
		}

		return propertyValue;
	}

	public DevicePreferencesDTO queryForProperty(String propertyName) {

		DevicePreferencesDTO devicePreferencesDTO = null;

		try {
			// If several rows share the name, only the first row the database returns is used.
			devicePreferencesDTO = queryBuilder().where()
					.eq(DevicePreferencesDTO.COLUMN_PROPERTY_NAME, propertyName).queryForFirst();

		} catch (Exception e) {
			PackingAssistantLog.e(DevicePreferencesDbManager.class.getName(), e.getMessage(), e);
		}

		return devicePreferencesDTO;
	}
}
