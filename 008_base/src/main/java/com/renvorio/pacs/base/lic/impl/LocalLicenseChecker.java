package com.renvorio.pacs.base.lic.impl;

import com.renvorio.pacs.base.lic.xml.LicenseFileType;
import com.renvorio.pacs.logging.ALogger;

/**
 * Checks the license. Signature of license file and MAC Adress
 * 
 *
 */
public class LocalLicenseChecker
{
	private static final ALogger log = ALogger.getLogger(LocalLicenseChecker.class);
	
	/**
	 * Checks signature of licenses file and MACs
	 * 
	 * @param LicensesContent
	 * @param licenses
	 * @return true if license file is ok, otherwise always false
	 */
	public static boolean checkLicense(String LicensesContent, LicenseFileType licenses)
	{
		// Signed content is extracted first, so a file without a licenses element fails before the
		// MAC check. Any exception is logged and yields false.
		try
		{
			String contentTOCheck = LicenseChecker.getDataForSignature(LicensesContent);
			String myMac = MACReader.getInstance().getMAC();
			
			if (licenses.getLicenses().getServerIdentification().isEmpty())
			{
				log.error("Local license without MAC Adress");
				return false;
			}
			
			// An exact string comparison, so the listed MACs must use getMAC's uppercase
			// dash-separated form.
			if (!licenses.getLicenses().getServerIdentification().contains(myMac))
			{
				log.error("MAC Adresse check failed");
				return false;
			}
			
			return LicenseChecker.checkLicense(contentTOCheck, licenses);
		}
		catch (Exception e)
		{
			log.error("Could not check license file", e);
			return false;
		}
	}
}
