/*
 * Builds the shared DicomConfiguration on its first call from the global configuration provider
 * and returns that same instance on every later call.
 */
package com.renvorio.pacs.data.dicom.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;

public class DicomConfigurationFactory {

	private static DicomConfiguration config = null;

	public static DicomConfiguration getConfiguration() {
		if (config == null) {
			config = new DicomConfiguration(ConfigurationProviderFactory.getConfig());
		}
		return config;
	}

}
