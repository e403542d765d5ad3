/*
 * A person who also carries admission and visit numbers and a VIP flag.
 */
package com.renvorio.pacs.systemsettings;

public interface IPatient extends IPerson {

	Object admissionNumber();
	
	Object visitNumber();
	
	boolean vip();
}
