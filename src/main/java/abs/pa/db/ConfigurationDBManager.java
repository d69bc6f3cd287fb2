package abs.pa.db;

import abs.pa.dao.ConfigurationDTO;
import abs.pa.essentials.PackingAssistantLog;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The Class ConfigurationDBManager Manager for the 'ConfigurationDTO' instances
 */
public class ConfigurationDBManager extends PackingAssistantBaseDaoImpl<ConfigurationDTO, Long> {

    /** The constant TAG. */
    public static final String TAG = ConfigurationDBManager.class.getName();

    /**
     * Instantiates a new ConfigurationDBManager Manager.
     *
     * @param dataClass
     *            the data class
     * @throws SQLException
     *             the sQL exception
     */
    public ConfigurationDBManager(Class<ConfigurationDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Instantiates a new ConfigurationDBManager Manager.
     *
     * @param connectionSource
     *            the connection source
     * @throws SQLException
     *             the sQL exception
     */
    public ConfigurationDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ConfigurationDTO.class);
    }

    /**
     * Returns the first configuration with the given property name.
     *
     * @param propertyName
     *            the property name
     * @return the configuration, or null if none is found or the query fails
     */
    public ConfigurationDTO getConfigurationByPropertyName(String propertyName) {
        ConfigurationDTO config = null;

        try {
            // With duplicates only the first row the database returns is used.
            config = queryBuilder().where().eq(ConfigurationDTO.COLUMN_PROPERTY_NAME, propertyName)
                    .queryForFirst();

        } catch (Exception e) {
            // Any failure, including a missing table, is only logged, so callers cannot tell an
            // absent property from a query error.
            PackingAssistantLog.e(TAG, "", e);
        }

        return config;
    }
}
