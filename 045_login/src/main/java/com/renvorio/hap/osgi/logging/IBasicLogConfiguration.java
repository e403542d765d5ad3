package com.renvorio.hap.osgi.logging;

/**
 * A logging configuration profile of one component: it applies its log configuration and
 * keeps it as text.
 *
 */
public interface IBasicLogConfiguration {

	/**
	 * Applies this profile's configuration to the logging system.
	 */
	void applyConfiguration();

	/**
	 * @return the configuration as text, or null if the profile keeps none
	 */
	String getConfiguration();

	/**
	 * Counterpart of getConfiguration: the configuration text this profile keeps, or null for
	 * none.
	 */
	void setConfiguration(String configuration);

	/**
	 * Profiles are applied by descending priority.
	 */
	int getPriority();

	/**
	 * @return a unique identifier of the profile
	 */
	String getProfileId();

	/**
	 * @return a human-readable name of the profile
	 */
	String getProfileName();
}
