package com.renvorio.pacs.config;

/**
 * Informed when a configuration value at or below a registered key has changed.
 * 
 *
 */
public interface IConfigurationChangeListener {

	/**
	 * Called with the full key of the changed value.
	 */
	void configurationChanged(String path);
}
