package com.renvorio.pacs.config;

/**
 * Access to the configuration values below one node of the configuration tree. Keys are paths
 * separated by '.', relative to this node.
 * 
 *
 */
public interface IConfigurationProvider {

	/**
	 * Keys are relative to this node, so the same key can name different values on different
	 * nodes.
	 */
	boolean exists(String key);

	String getString(String key) throws IllegalArgumentException;

	String getText(String key) throws IllegalArgumentException;

	long getLong(String key) throws IllegalArgumentException;

	double getDouble(String key) throws IllegalArgumentException;

	boolean getBoolean(String key) throws IllegalArgumentException;

	/**
	 * Returns the name of the type of the value: String, Boolean, Long or Double.
	 */
	String getType(String key) throws IllegalArgumentException;

	void setString(String key, String value) throws IllegalArgumentException;

	void setText(String key, String value) throws IllegalArgumentException;

	void setLong(String key, long value) throws IllegalArgumentException;

	void setDouble(String key, double value) throws IllegalArgumentException;

	void setBoolean(String key, boolean value) throws IllegalArgumentException;

	void removeValue(String key) throws IllegalArgumentException;

	/**
	 * The returned provider's keys are relative to the node at the key.
	 */
	IConfigurationProvider getNode(String key);

	IConfigurationList getList(String key);

	IConfigurationList createList(String key);

	/**
	 * The listener is called with the full key of every change at or below the key, not just at
	 * it.
	 */
	void registerConfigurationChangeListener(String key, IConfigurationChangeListener listener);

	/**
	 * Takes the same key and listener that were registered.
	 */
	void deregisterConfigurationChangeListener(String key, IConfigurationChangeListener listener);

	void setRole(String role);

	String getRole();

	/**
	 * Returns the role whose level holds the value of the key.
	 */
	String getRole(String key);

	boolean isSupportingRoles();

	/**
	 * Returns a provider for newRole; this provider keeps its own role.
	 */
	IConfigurationProvider clone(String newRole);

	void storeAllConfiguration();

	void storeConfigurationForRole(String role);

	void updateCache(String key);
}
