package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.login.ClientServicesConnectionUtil;

/*
 * Provides the license manager used by the client.
 * This class 
 * - handles the legacy mode (talking to an old version of the server)
 *   with the Agility services license manager
 * - otherwise uses the client services license manager
 */
public class LicenseManagerFactory
{
	/**
	 * Read only when a holder class below is first loaded, so set it before the first getInstance
	 * call for it to apply when the manager is built.
	 */
	private static boolean offline = false;

	private static ILicenseManager licenseManager = null;
	private static boolean initialized = false;
	
	// lazy initialize Agility Service license manager
	// only created on first access
	private static class LazyAgilityServicesHolder {
		
        static final AgilityServicesLicenseManager INSTANCE = new AgilityServicesLicenseManager (offline);
    }
	
	// lazy initialize Client Service license manager
	// only created on first access
    private static class LazyClientServicesHolder {
    	
        static final ClientServicesLicenseManager INSTANCE = new ClientServicesLicenseManager(offline);
    }

	/**
	 * The legacy check runs only on the first call; later changes of legacy mode do not switch the
	 * cached manager.
	 */
	public static ILicenseManager getInstance()
	{
		if (licenseManager == null)
		{
			if (ClientServicesConnectionUtil.isLegacyMode())
			{
				licenseManager = LazyAgilityServicesHolder.INSTANCE;
			}
			else
			{
				licenseManager = LazyClientServicesHolder.INSTANCE;
			}
			initialized = true;
		}
		return licenseManager;
	}

	/**
	 * In non legacy mode it does nothing and returns null
	 */
	public static String getCacheingLicensesQueryURL(String mac, String role)
	{
		if (ClientServicesConnectionUtil.isLegacyMode())
		{
			return AgilityServicesLicenseManager.createSupportedLicensesQueryURL(mac, role);
		}
		else
			return null;
	}

	/**
	 *
	 * @param activate
	 *            true, if offline mode can be activated, otherwise an online
	 *            instance has to be created
	 */
	public static void setOffline(boolean activate)
	{
		offline = activate;

		// Before the first getInstance call only the flag is stored; afterwards the change is also
		// passed to the existing manager.
		if (initialized)
		{
			getInstance().setOffline(activate);
		}
	}

	public static boolean existsOfflineLicenseFile()
	{
		return AbstractLicenseManager.getOfflineLicenseFile().exists();
	}

}
