/*
 * String keys for configuration entries; the private constructor prevents creating instances.
 */
package abs.pa.dao;

public class ConfigurationName {
	public static final String FINALIZEDNWITHOUTLINES = "FINALIZEDNWITHOUTLINES";
	public static final String LOADOPTIMIZER = "LOADOPTIMIZER";
	public static final String UNIQUEBUNDLES = "UNIQUEBUNDLES";

	private ConfigurationName() {

	}
}
