package abs.pa.db;

import abs.pa.dao.LogDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Manager for the 'Log' instances
 */
public class LogDbManager extends PackingAssistantBaseDaoImpl<LogDTO, Long> {

	/**
	 * Instantiates a new log DAO manager.
	 *
	 * @param dataClass
	 *            the data class
	 * @throws SQLException
	 *             the sQL exception
	 */
	public LogDbManager(Class<LogDTO> dataClass) throws SQLException {
		// Adds no queries of its own; all behaviour comes from the base class that catches
		// exceptions.
		super(dataClass);
	}

	/**
	 * Instantiates a new log dao manager.
	 *
	 * @param connectionSource
	 *            the connection source
	 * @throws SQLException
	 *             the sQL exception
	 */
	public LogDbManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, LogDTO.class);
	}
}
