package abs.pa.db;

import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.essentials.PackingAssistantLog;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The Class PASystemUserDbManager
 */
public class PASystemUserDbManager extends PackingAssistantBaseDaoImpl<PASystemUserDTO, Long> {

	/**
	 * Instantiates a new PA system user DB manager
	 *
	 * @param dataClass
	 *             the data class
	 * @throws SQLException
	 *             the sql exception
	 */
	public PASystemUserDbManager(Class<PASystemUserDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Instantiates a new PA system user DB manager
	 *
	 * @param connectionSource
	 *             the connection source
	 * @throws SQLException
	 *             the sql exception
	 */
	public PASystemUserDbManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, PASystemUserDTO.class);
	}

	/**
	 * Method to query PA system user by id
	 * @param userId the user id
	 * @return the system user, or null if none is found or the query fails
	 */
	public PASystemUserDTO getSystemUserByID(long userId) {
		PASystemUserDTO systemUserDTO = null;

		try {
			// The field is named id; ORMLite matches the column name "ID" regardless of case.
			systemUserDTO = queryBuilder().where().eq("ID", userId).queryForFirst();
		} catch (SQLException e) {
			// Only SQLException is caught; any other runtime exception reaches the caller.
			PackingAssistantLog.e(getClass().getName(), "", e);
		}
		return systemUserDTO;

	}
}
