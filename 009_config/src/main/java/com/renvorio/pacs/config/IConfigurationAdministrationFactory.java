package com.renvorio.pacs.config;

/**
 * Gives access to the configuration of other roles than the current one, for administration.
 * 
 *
 */
public interface IConfigurationAdministrationFactory {

	/**
	 * Returns the configuration as seen by the given role.
	 */
	IConfigurationProvider getConfigForRole(String role);

	/**
	 * Reloads the subtree of the given key from the configuration sources.
	 */
	void updateSubtree(String key);
}
