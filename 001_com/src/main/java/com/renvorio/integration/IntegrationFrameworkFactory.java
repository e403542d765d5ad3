package com.renvorio.integration;

/**
 * Gives the one integration framework of the workstation.
 */
public final class IntegrationFrameworkFactory {

	/**
	 * Created when the class loads; every caller shares this one instance.
	 */
	private static final IIntegrationFramework instance = new IntegrationFramework();

	private IntegrationFrameworkFactory() {
	}

	public static IIntegrationFramework getInstance() {
		return instance;
	}
}
