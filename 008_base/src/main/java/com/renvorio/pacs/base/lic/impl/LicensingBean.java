/*
 * Holds shared key names and ticket validity values for licensing. LicenseChecker compares a
 * file's signature with ELMS_SIGNATURE_STRING to bypass cryptographic verification for converted
 * files.
 */
package com.renvorio.pacs.base.lic.impl;

public interface LicensingBean {

	public final static String MAC_PARAMETER = "MAC";
	public final static String SESSION_PARAMETER = "SESSION";	
	public final static String PINGING_PARAMETER = "PINGING";	
	
	public final static String IP_PARAMETER = "IP";	
	
	
	public final static String COUNT_LIMIT = "COUNT";
	
	/**
	 * Shares the value "MAC" with MAC_PARAMETER, just as ROLE_LIMIT and ROLE_PARAMETER are both
	 * "ROLE".
	 */
	public final static String MAC_LIMIT = "MAC";
	
	public final static String COUNT_MAX_PARAM = "MAX";	
	
	public final static int TICKET_HOUR_VALIDITY = 12;  
	
	/**
	 * Derived from the hour value: 12 * 60 * 60 = 43200 seconds.
	 */
	public final static int TICKET_SECOND_VALIDITY = TICKET_HOUR_VALIDITY * 60 * 60;

	public final static int TICKET_SECOND_VALIDITY_PINGING = 135;

	public final static String ROLE_LIMIT = "ROLE";
	public final static String ROLE_PARAMETER = "ROLE";	
	
	public final static String USER_PARAMETER = "USER";
	
	public final static String UNIQUE_HOST_PARAMETER = "UNIQUE_HOST";
	
	// Signature value of license files converted from ELMS, which carry no real signature
	public final static String ELMS_SIGNATURE_STRING = "CONVERTED_ELMS_LICENSE";
}
