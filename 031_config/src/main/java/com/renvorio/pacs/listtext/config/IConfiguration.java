package com.renvorio.pacs.listtext.config;

/**
 * Interface for configuration data. This is embedded into singleton objects, e.g. {@link ConfigurationFactory}.<br>
 * <br>
 *
 */
public interface IConfiguration {
	/**
	 * Get workstation configuration (independent of worklists an users).
	 *
	 * @return instance of {@link IWorkstation}
	 */
	IWorkstation getWorkstation();

}
