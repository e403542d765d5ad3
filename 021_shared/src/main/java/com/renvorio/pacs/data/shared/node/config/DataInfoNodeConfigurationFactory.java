package com.renvorio.pacs.data.shared.node.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;

/**
 * A factory class to retrieve a DataInfoNodeConfiguration
 * this class is managing the singleton aspects of the configuration of data info nodes
 */
public class DataInfoNodeConfigurationFactory {
	// cached singleton configuration
	private static DataInfoNodeConfiguration config = null;
	
	
	/**
	 * Method to access to the singleton instance of the archive configuration.
	 */
	public static DataInfoNodeConfiguration getConfiguration()
	{
		// The lazy initialisation is unsynchronised, so concurrent first calls may each build an
		// instance and the last assignment wins.
		if (config  == null) {
			config = new DataInfoNodeConfiguration(ConfigurationProviderFactory.getConfig());
		}
		return config;
	}
}
