package com.renvorio.pacs.base.lic;

/**
 * The license manager of the client as the viewer uses it: the one {@link LicenseManagerFactory}
 * provides.
 */
public interface LicenseManager extends ILicenseManager {

	/**
	 * @return the license manager of the client
	 */
	public static LicenseManager getInstance() {
		// The cast throws if the factory's instance is not a LicenseManager.
		return (LicenseManager) LicenseManagerFactory.getInstance();
	}
}
