package abs.pa.db;

import abs.pa.essentials.PackingAssistantLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps the ORMLite DAO so that writes and queries never throw: failures are logged and a sentinel
 * comes back instead, -1 for counts, null for objects and lists, or a status with both flags
 * false.
 */
public class PackingAssistantBaseDaoImpl<T, I> extends BaseDaoImpl<T, I> {

	/**
	 * ORMLite returns a row count of zero or more, so -1 cannot be confused with a real result.
	 */
	private static final int OPERATION_FAILED = -1;

	/**
	 * Creates default constructor according to interface requirements
	 *
	 * @param dataClass
	 *            data class for DAO impl
	 * @throws SQLException
	 *             if any DB problems occurred
	 */
	PackingAssistantBaseDaoImpl(Class<T> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Creates extended constructor according to interface requirements
	 *
	 * @param connectionSource
	 *            source of connection
	 * @param dataClass
	 *            data class for DAO impl
	 * @throws SQLException
	 *             if any DB problems occurred
	 */
	PackingAssistantBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Override default insert functionality, and return value operation status
	 *
	 * @param newObject
	 *            new object for inserting.
	 * @return int status.
	 */
	@Override
	public int create(T newObject) {

		int returnValue = OPERATION_FAILED;

		try {
			returnValue = super.create(newObject);
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return returnValue;
	}

	/**
	 * Override default delete functionality, and return value operation status
	 *
	 * @param object
	 *            for delete.
	 * @return int status.
	 */
	@Override
	public int delete(T object) {

		int returnValue = OPERATION_FAILED;

		try {
			returnValue = super.delete(object);
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return returnValue;
	}

	/**
	 * Override default update functionality, and return value operation status
	 *
	 * @param object
	 *            for update.
	 * @return int status.
	 */
	@Override
	public int update(T object) {

		int returnValue = OPERATION_FAILED;

		try {
			returnValue = super.update(object);
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return returnValue;
	}

	/**
	 * Override default createOrUpdate functionality, and return value operation status
	 *
	 * @param object
	 *            for create or update.
	 * @return {@link Dao.CreateOrUpdateStatus} status of operation.
	 */
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(T object) {

		// Both flags false with zero lines changed is what the caller gets on failure.
		Dao.CreateOrUpdateStatus returnValue = new Dao.CreateOrUpdateStatus(false, false, 0);

		try {
			returnValue = super.createOrUpdate(object);
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return returnValue;
	}

	/**
	 * Override default queryForAll functionality, returning null on failure
	 *
	 * @return list of all records, or null if the query fails
	 */
	@Override
	public List<T> queryForAll() {

		List<T> result = null;

		try {
			result = super.queryForAll();
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Override default queryForId functionality, returning null on failure
	 *
	 * @param id
	 *            id for query.
	 * @return object of required type.
	 */
	@Override
	public T queryForId(I id) {

		T result = null;

		try {
			result = super.queryForId(id);
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Override default setObjectCache functionality, logging any failure
	 *
	 * @param enabled
	 *            to store cache or not.
	 */
	@Override
	public void setObjectCache(boolean enabled) {
		try {
			super.setObjectCache(enabled);
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}
	}

	/**
	 * Override default countOf functionality, and return value operation status
	 *
	 * @return quantity of records
	 */
	@Override
	public long countOf() {

		// A count of -1 means failure; callers that add counts together have to check for it
		// first.
		long result = OPERATION_FAILED;

		try {
			result = super.countOf();
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), e.getMessage(), e);
		}

		return result;
	}

	/**
	 * The method for records creation or updating in batch mode
	 * @param recordList list of records of generic type
	 */
	public void createOrUpdateListOfRecordsInBatch(final List<T> recordList) {
		try {
			// Runs every record in one batch task. Because the overridden createOrUpdate swallows
			// its own errors, a failing record is skipped and the rest are still written.
			callBatchTasks(() -> {
				for (T record : recordList) {
					createOrUpdate(record);
				}
				return null;
			});
		} catch (Exception e) {
			PackingAssistantLog.e(dataClass.getName(), "Exception during createOrUpdateListOfRecordsInBatch", e);
		}
	}
}
