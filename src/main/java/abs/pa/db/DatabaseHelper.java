package abs.pa.db;

import abs.pa.dao.ConfigurationDTO;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.LogDTO;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * Owns one lazily created DAO per table, shared through a single process-wide helper instance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Not synchronized, so two threads calling getInstance or init at the same time can each build
	 * a helper.
	 */
	private static DatabaseHelper helperInstance = null;

	public static final String DATABASE_NAME = "packingAssistantDB";
	/**
	 * Raising this number triggers onUpgrade, which wipes every table except device preferences.
	 */
	public static final int DATABASE_VERSION = 3;

	private LogDbManager logDbDAO = null;
	private DevicePreferencesDbManager devicePreferencesDbDAO = null;
	private PlantDepartmentDbManager plantDepartmentDbDAO = null;
	private PASystemUserDbManager paSystemUserDbDAO = null;
	private ConfigurationDBManager configurationDBDAO = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store the data.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, LogDTO.class);
			TableUtils.createTable(connectionSource, DevicePreferencesDTO.class);
			TableUtils.createTable(connectionSource, PASystemUserDTO.class);
			TableUtils.createTable(connectionSource, PlantDepartmentDTO.class);
			TableUtils.createTable(connectionSource, ConfigurationDTO.class);

		} catch (SQLException e) {
			PackingAssistantLog.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrown, like the checked java.sql.SQLException below, so the creation is rolled
			// back and tried again on the next open instead of leaving tables missing.
			throw new RuntimeException(e);
		} catch (Exception e) {
			PackingAssistantLog.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called when the database version changes. Drops all tables except the device preferences table and creates
	 * them again, so only the device preferences survive the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			// Dropping must come before recreating, so that every table except device preferences
			// comes back with the current schema and no rows.
			dropAllTablesBesidesDevicePreferences();
			// Uses the if-not-exists variant because the device preferences table was never
			// dropped, though it is also left out of this list.
			createTablesIfNotExist(connectionSource);

		} catch (Exception e) {
			PackingAssistantLog.e(DatabaseHelper.class.getName(), "SQLException during onUpgrade", e);
		}
	}

	public static void init(Context ctx) {
		// A later call with another context is ignored once an instance exists.
		if (helperInstance == null) {
			helperInstance = new DatabaseHelper(ctx);
		}
	}

	public static DatabaseHelper getInstance() {
		if (helperInstance == null) {
			helperInstance = new DatabaseHelper(PackingAssistantApp.getContext());
		}
		return helperInstance;
	}

	public DevicePreferencesDbManager getDevicePreferencesDbManager() {
		if (devicePreferencesDbDAO == null) {
			try {
				// This holds only if DevicePreferencesDTO names DevicePreferencesDbManager as its
				// DAO class; otherwise the exception is logged and null is returned.
				devicePreferencesDbDAO = DaoManager.createDao(getConnectionSource(),
						DevicePreferencesDTO.class);
				devicePreferencesDbDAO.setObjectCache(true);
			} catch (Exception e) {
				PackingAssistantLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}
		return devicePreferencesDbDAO;
	}

	public LogDbManager getLogDbManager() {
		if (logDbDAO == null) {
			try {
				logDbDAO = DaoManager.createDao(getConnectionSource(), LogDTO.class);
				logDbDAO.setObjectCache(true);
			} catch (Exception e) {
				PackingAssistantLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}
		return logDbDAO;
	}

	public PlantDepartmentDbManager getPlantDepartmentDbManager() {
		if (plantDepartmentDbDAO == null) {
			try {
				plantDepartmentDbDAO = DaoManager.createDao(getConnectionSource(),
						PlantDepartmentDTO.class);
				// Caching is off for departments and users, so every query reads fresh rows; the
				// other three DAOs keep an object cache.
				plantDepartmentDbDAO.setObjectCache(false);
			} catch (Exception e) {
				PackingAssistantLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}

		return plantDepartmentDbDAO;
	}

	public PASystemUserDbManager getPASystemUserDbManager() {
		if (paSystemUserDbDAO == null) {
			try {
				paSystemUserDbDAO = DaoManager.createDao(getConnectionSource(),
						PASystemUserDTO.class);
				paSystemUserDbDAO.setObjectCache(false);
			} catch (Exception e) {
				PackingAssistantLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}

		return paSystemUserDbDAO;
	}

	public ConfigurationDBManager getConfigurationDBManager() {
		if (configurationDBDAO == null) {

			try {
				configurationDBDAO = DaoManager.createDao(getConnectionSource(),
						ConfigurationDTO.class);
				configurationDBDAO.setObjectCache(true);
			} catch (Exception e) {
				PackingAssistantLog.e(DatabaseHelper.class.getName(), "", e);
			}
		}
		return configurationDBDAO;
	}

	/**
	 * Create all the tables that are not exist
	 *
	 * @param connectionSource
	 *            the connection source
	 * @throws java.sql.SQLException
	 *             if a table can't be created
	 */
	private void createTablesIfNotExist(ConnectionSource connectionSource) throws java.sql.SQLException {

		TableUtils.createTableIfNotExists(connectionSource, LogDTO.class);
		TableUtils.createTableIfNotExists(connectionSource, PASystemUserDTO.class);
		TableUtils.createTableIfNotExists(connectionSource, PlantDepartmentDTO.class);
		TableUtils.createTableIfNotExists(connectionSource, ConfigurationDTO.class);

	}

	public void clearAllCache() {
		PackingAssistantLog.d("DatabaseHelper", "Clear all cache");

		// Each getter builds its DAO if needed, and a null DAO from a failed creation throws a
		// NullPointerException here.
		getLogDbManager().clearObjectCache();
		getPASystemUserDbManager().clearObjectCache();
		getPlantDepartmentDbManager().clearObjectCache();
		getConfigurationDBManager().clearObjectCache();
	}

	/**
	 * Drop all tables except the device preferences table.
	 *
	 * @throws java.sql.SQLException
	 *             if a table can't be dropped
	 */
	private void dropAllTablesBesidesDevicePreferences() throws java.sql.SQLException {

		// The flag ignores errors for tables that do not exist.
		TableUtils.dropTable(connectionSource, LogDTO.class, true);
		TableUtils.dropTable(connectionSource, PASystemUserDTO.class, true);
		TableUtils.dropTable(connectionSource, PlantDepartmentDTO.class, true);
		TableUtils.dropTable(connectionSource, ConfigurationDTO.class, true);

	}

	public void deleteAllDataFromAllTables() {
		try {
			// Clears rows but leaves the DAO object caches alone; call clearAllCache as well if
			// cached entries must go.
			TableUtils.clearTable(connectionSource, LogDTO.class);
			TableUtils.clearTable(connectionSource, PlantDepartmentDTO.class);
			TableUtils.clearTable(connectionSource, PASystemUserDTO.class);
			TableUtils.clearTable(connectionSource, ConfigurationDTO.class);
		} catch (Exception e) {
			// A failure part way leaves the tables before it cleared and those after it untouched.
			PackingAssistantLog.e("", "", e);
		}
	}

	public void clearSystemUserTable() throws java.sql.SQLException {
		// the cache has to be cleared as well, otherwise cached users outlive the table contents
		getPASystemUserDbManager().clearObjectCache();
		TableUtils.clearTable(connectionSource, PASystemUserDTO.class);
	}
}
