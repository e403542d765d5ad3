/*
 * Patient-level attributes of a DICOM object: name, ID, issuer of the ID, birth date and sex, each
 * with a getter and a setter; birth date is a Date and the rest are Strings.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

import java.util.Date;

public interface IPatientIdentifier {
	public String getPatientName();
	
	public String getPatientID();
	
	public String getIssuerOfPatientID();
	
	public Date getPatientBirthDate();
	
	public String getPatientSex();
	
	public void setPatientName(String name);
	
	public void setPatientID(String id);
	
	public void setIssuerOfPatientID(String issuer);
	
	public void setPatientBirthDate(Date birth);
	
	public void setPatientSex(String sex);
}
