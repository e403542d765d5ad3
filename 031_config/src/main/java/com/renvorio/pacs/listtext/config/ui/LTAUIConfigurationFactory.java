package com.renvorio.pacs.listtext.config.ui;

/**
 * GUI Configuration
 */
public class LTAUIConfigurationFactory {
	
	/**
	 * the config instance
	 */
	private static ILTAUIConfiguration ltauiConfigurationInstance = null;

	/**
	 * get the singleton configuration object
	 * @return instance
	 */
	public static synchronized ILTAUIConfiguration getLTAUIConfiguration() {
		// Synchronized so that concurrent first callers share one instance; the configuration is
		// read once and never reloaded.
		if(null == ltauiConfigurationInstance) {
			ltauiConfigurationInstance = new LTAUIConfiguration();
		}
		return ltauiConfigurationInstance;
	}
}
