/*
 * Reads and writes the Study Instance UID that identifies a study.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

public interface IStudyRef {

	public String getStudyInstanceUID();

	public void setStudyInstanceUID(String uid);

}
