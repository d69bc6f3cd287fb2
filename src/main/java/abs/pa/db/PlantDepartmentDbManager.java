package abs.pa.db;

import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class PlantDepartmentDbManager extends PackingAssistantBaseDaoImpl<PlantDepartmentDTO, Long> {

	/**
	 * Instantiates a new plant department DAO manager.
	 *
	 * @param dataClass
	 *            the data class
	 * @throws SQLException
	 *             the sQL exception
	 */
	public PlantDepartmentDbManager(Class<PlantDepartmentDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Instantiates a new plant department dao manager.
	 *
	 * @param connectionSource
	 *            the connection source
	 * @throws SQLException
	 *             the sQL exception
	 */
	public PlantDepartmentDbManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, PlantDepartmentDTO.class);
	}

	/**
	 * Method for receiving all PlantDepartmentDTO with non empty workstation code
	 * @return list of PlantDepartmentDTO
	 */
	public List<PlantDepartmentDTO> getPlantDepartmentListWithWS() {
		List<PlantDepartmentDTO> plantDepartments = null;

		try {
			// Rows whose workstation code is null do not match a SQL "<> ''" comparison, so they
			// are left out along with empty codes.
			plantDepartments = queryBuilder().where().ne(PlantDepartmentDTO.COLUMN_WORKSTATION_CODE, "").query();
		} catch (Exception e) {
			// The tag names DevicePreferencesDbManager, so these errors show up in the log under
			// that class.
			PackingAssistantLog.e(DevicePreferencesDbManager.class.getName(), e.getMessage(), e);
		}

		return plantDepartments;
	}

	/**
	 * Method which return workstation code by current plant department id
	 * @return {@link String} workstation code
	 */
	public String getCurrentWSCode() {
		String workstationCode = "";
		// Goes through the shared helper's DAO rather than this instance, and the lookup returns
		// null when no row exists or it fails.
		PlantDepartmentDTO plantDepartmentDTO = DatabaseHelper.getInstance().getPlantDepartmentDbManager()
				.queryForId(Long.valueOf(PackingAssistantApp.getCurrentSelectedDepartmentId()));
		if (plantDepartmentDTO != null) {
			// Can still return null when the row's workstation code column is null; the "" default
			// applies only when no row is found.
			workstationCode = plantDepartmentDTO.getWorkstationCode();
		}
		return workstationCode;
	}
}
