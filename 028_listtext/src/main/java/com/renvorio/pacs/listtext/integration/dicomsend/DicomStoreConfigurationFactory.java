package com.renvorio.pacs.listtext.integration.dicomsend;

import com.renvorio.pacs.listtext.integration.dicomsend.impl.DicomStoreConfiguration;

/**
 * Use this factory to get a dicom configuration
 * 
 */
public class DicomStoreConfigurationFactory {
	private static IDicomStoreConfiguration config = null;

	/**
	 * Use this method to get a dicom configuration
	 * 
	 * @return an ready to use dicom configuration for the store service
	 */
	public static IDicomStoreConfiguration getConfiguration() {
		// Lazily created on first call and then reused, so all callers share one configuration and
		// its change listeners.
		if (config == null) {
			config = new DicomStoreConfiguration();
		}
		return config;
	}

}
