package com.renvorio.pacs.config;

import java.util.List;

/**
 * A source of configuration values, registered via the configuration source extension point.
 * 
 *
 */
public interface IConfigurationSource {

	/**
	 * The ID of the extension point which is used to register configuration source implementations.
	 * <p>
	 * To register an implementation add the following extension point.
	 * 
	 * <pre>
	 * {@code<extension point="com.renvorio.pacs.config.ConfigurationSource">...}
	 * </pre>
	 */
	String CONFIGURATION_SOURCE_EXT_PT = "com.renvorio.pacs.config.ConfigurationSource";

	boolean requestKey(IConfigurationCache cache, String owner, String key, String role);

	boolean requestKeyUpdate(IConfigurationCache cache, String owner, List<String> path, String role, boolean force);

	boolean valueModified(String key, ConfigLevel configLevel, String role, Object value, ConfigType type);

	/**
	 * Stores the values for the given role.
	 * 
	 * @param role the role whose values are stored
	 */
	void storeForRole(String role);

	/**
	 * Store into configuration source.
	 */
	void storeConfig();

	/**
	 * Marks the values as stored, so no changes will be stored any more. Sources that keep no
	 * such mark ignore it.
	 */
	default void markAsStored() {
	}

	ConfigSourcePriority getPriority();

	boolean isSupportingRoles();

	void notifyPluginNotCached(String plugin, String id, String description);

	void notifyPluginNotCached(String plugin, List<String> path, String description);

	/**
	 * Sources are sorted by these numbers in ascending order.
	 */
	public enum ConfigSourcePriority {
		Lowest(0), Medium(50), MediumHigh(75), High(90);

		private int priority;

		private ConfigSourcePriority(int priority) {
			this.priority = priority;
		}

		public int getPriority() {
			return priority;
		}
	}

}
