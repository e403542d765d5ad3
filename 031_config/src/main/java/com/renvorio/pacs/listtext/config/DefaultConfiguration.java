package com.renvorio.pacs.listtext.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;

/**
 * Default configuration class that handles basic configuration data. Can be inherited by other default configurations.
 */
public class DefaultConfiguration implements IConfiguration {

	/**
	 * workstation configuration data
	 */
	private IWorkstation workstation;

	/**
	 * configuration access provider
	 */
	private IConfigurationProvider configProvider;

	/**
	 * create default configuration class object
	 */
	public DefaultConfiguration() {
		configProvider = ConfigurationProviderFactory.getConfig();

		// create configuration objects
		createConfigurationData();
	}

	/**
	 * Create the configuration objects if a configuration provider is available.
	 */
	public void createConfigurationData() {
		// Without a provider the workstation is never created, so getWorkstation returns null
		// instead of throwing during construction.
		if (configProvider == null) {
			return;
		}

		// create workstation configuration
		workstation = createWorkstation(configProvider);
	}

	@Override
	public IWorkstation getWorkstation() {
		return workstation;
	}

	/**
	 * Get default workstation configuration
	 *
	 * @param config
	 * @return workstation configuration
	 */
	protected IWorkstation createWorkstation(final IConfigurationProvider config) {
		// Subclasses override this to supply their own workstation; it is called from the
		// constructor, before subclass fields are initialized.
		return new Workstation(config);
	}
}
