/*
 * Adds study ID, accession number, referring physician's name, and study date and time to the
 * study UID; date and time are separate Date values.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

import java.util.Date;

public interface IStudyIdentifier extends IStudyRef {

	public String getStudyID();

	public Date getStudyDate();

	public Date getStudyTime();

	public String getAccessionNumber();

	public String getReferringPhysiciansName();

	public void setStudyID(String studyID);

	public void setStudyDate(Date date);

	public void setStudyTime(Date date);

	public void setAccessionNumber(String accessionNumber);

	public void setReferringPhysiciansName(String name);
}
