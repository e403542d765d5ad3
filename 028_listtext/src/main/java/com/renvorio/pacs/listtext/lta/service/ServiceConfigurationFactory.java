/*
 * Builds the ServiceConfiguration from the global configuration on the first call, then returns
 * that same instance.
 */
package com.renvorio.pacs.listtext.lta.service;

import com.renvorio.pacs.config.ConfigurationProviderFactory;

public class ServiceConfigurationFactory {

	private static ServiceConfiguration config = null;
	
	public static ServiceConfiguration getConfiguration() {
		if (config==null) {
			config = new ServiceConfiguration(ConfigurationProviderFactory.getConfig());
		}
		return config;
	}
	
}
