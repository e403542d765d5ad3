/*
 * Exposes a composite DICOM instance's study and series identifiers, its SOP instance and class
 * UIDs, and its UID type.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

import com.renvorio.pacs.data.shared.dicom.UIDType;

public interface ICompositeInformationObject {
	public IStudyIdentifier getStudyIdentifier();

	public ISeriesIdentifier getSeriesIdentifier();

	public String getSOPInstanceUID();

	public String getSOPClassUID();

	public UIDType getUIDType();
}
