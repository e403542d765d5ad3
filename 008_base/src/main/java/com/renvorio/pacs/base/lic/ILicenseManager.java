package com.renvorio.pacs.base.lic;

import java.util.Set;

/**
 * Keeps track of the licenses this client holds, keyed by license ID.
 */
public interface ILicenseManager {

	/**
	 * Returns the license for the requested id
	 *
	 * @param id
	 *            the license id
	 * @return the license or null if not available
	 */
	public ILicense getLicense(String id);

	public Iterable<String> getSupportedLicenseIDs();

	/**
	 * Brings the held licenses into line with the given set of IDs.
	 */
	public void synchronizeLicenses(Set<String> licenseKeySet);
	
	public void releaseAllLicenses();

	public void releaseLicense(String id);

	public boolean isLicenseIDSupported(String licenseID);

	public boolean isLicensePresent(String s);

	/**
	 * Whether this host counts as unique for licensing; set through setUniqueHost.
	 */
	public boolean isUniqueHost();

	public void setUniqueHost(boolean uniqueHost);

	public void setOffline(boolean offline);
}
