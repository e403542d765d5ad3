package com.dordarex.jvision.util;

import com.renvorio.pacs.base.lic.LicenseManager;

/**
 * Helper class to check if multiple patients are allowed.
 */
public class OnlyOnePatient
{

	/**
	 * Indicates if multiple patients are allowed by license. <br>
	 * <b>Default</b>: <code>true</code> - Could be set to <code>false</code> once during classload.
	 */
	
	private static boolean multiplePatientsAllowedByLicense = true; 
	
	static 
	{
		// Runs once when the class loads, so a license added or removed later is only seen after a
		// restart.
		multiplePatientsAllowedByLicense = LicenseManager.getInstance().getLicense("MULTI_PATIENT_DISPLAY") != null; 
	}
	
	/**
	 * Is multiple patient display allowed by license?
	 * 
	 */
	public static boolean isAllowedByLicense()
	{
		// Returns the value cached at class load; no license lookup happens here.
		return multiplePatientsAllowedByLicense;
	}
	
}
