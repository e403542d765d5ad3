package com.renvorio.pacs.core;

/**
 * {@link IApplicationInformation} contains important information regarding the application it is running within.
 * 
 */

public interface IApplicationInformation {
	/**
	 * Extension point under which implementations of this interface are contributed.
	 */
	public static final String EXTENSION_POINT = "com.renvorio.pacs.core.shared.ApplicationInformation";
	
	public ApplicationType getType();
	public String getName();
	public String getVersion();
	
	/**
	 * Defaults to false; only implementations that override it report a test environment.
	 */
	default boolean isTestEnvironment() {
		return false;
	}
}
