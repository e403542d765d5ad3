package com.renvorio.pacs.listtext.dicomobject.interfaces;

/**
 * Holds only the referenced instance UID; no class UID is carried here.
 */
public interface IInstanceRef {
	/** @return Referenced SOP Instance UID (0008,1155) */ 
	public String getSOPInstanceUID();
	
	/** set Referenced SOP Instance UID (0008,1155) */ 
	public void setSOPInstanceUID(String SOPInstanceUID);
}
