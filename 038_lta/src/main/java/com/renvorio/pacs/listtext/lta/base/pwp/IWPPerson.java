/*
 * Attribute-name keys and lookups for one person record, as returned by a white-pages provider.
 * The constants are the keys passed to getAttribute or getAttributeAsData, which return the value
 * as text or as raw bytes.
 */
package com.renvorio.pacs.listtext.lta.base.pwp;

public interface IWPPerson {	

	public final static String EMPLOYEE_NUMBER 		= "employeeNumber";
	public final static String GIVEN_NAME 			= "givenName";
	public final static String DEPARTMENT_NUMBER 	= "departmentNumber";
	public final static String POSTAL_ADDRESS 		= "postalAddress";
	public final static String TELEPHONE_NUMBER 	= "telephoneNumber";
	public final static String MOBILE_NUMBER 		= "mobile";
	public final static String PAGER_NUMBER 		= "pager";
	public final static String MAIL_ADDRESS 		= "mail";
	public final static String DESCRIPTION 			= "description";	
	/**
	 * Short keys such as "sn" and "cn" are used exactly as written, so providers must store values
	 * under these names.
	 */
	public final static String SURNAME 				= "sn";
	public final static String DISPLAY_NAME			= "cn";		
	public final static String INITIALS				= "initials";		
	public final static String TITLE				= "title";		

	public String getFullName();
	
	public String getSurname();
	
	public String getAttribute(String aid);
	
	public byte[] getAttributeAsData(String aid);
}
