package com.renvorio.pacs.listtext.config;

import com.renvorio.pacs.login.ILoginData;
import com.renvorio.pacs.login.URLProviderFactory;

/**
 * Factory class for configuration access<br>
 * <br>
 */

public final class ConfigurationFactory
{
	/**
	 * static singleton instance
	 */
	private static ConfigurationFactory instance = new ConfigurationFactory();

	/**
	 * basic configuration singleton instance
	 */
	private static IConfiguration defConfigurationInstance = null;

	/**
	 * hidden constructor
	 */
	private ConfigurationFactory() {
	}

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance
	 */
	public static ConfigurationFactory getInstance() {
		return instance;
	}

	/**
	 * Get login data.
	 * 
	 * @return login data
	 */
	public ILoginData getLoginConfiguration() {
		// Not cached here; every call asks the provider again, so the result reflects the current
		// login information.
		return URLProviderFactory.getProvider().getLoginInformation();
	}

	/**
	 * Get login user id.
	 * 
	 * @return user id string
	 */
	public String getUserID() {
		return getLoginConfiguration().getUserID();
	}

	/**
	 * Get full user name from login.
	 * 
	 * @return user's full name as string
	 */
	public String getUserName() {
		return getLoginConfiguration().getUserFullName();
	}

	/**
	 * Get default configuration singleton
	 * 
	 * @return default configuration singleton
	 */
	public static IConfiguration getDefaultConfiguration() {
		// Lazy creation without synchronization, so two threads calling this at the same time may
		// each build a DefaultConfiguration; afterwards every call returns the one stored
		// instance.
		if (defConfigurationInstance == null) {
			defConfigurationInstance = new DefaultConfiguration();
		}
		return defConfigurationInstance;
	}
}
