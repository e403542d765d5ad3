/*
 * Maps the four DICOM query/retrieve levels to their DICOM code strings and to level numbers 0 to
 * 3, and looks a level up by number or by an IPatientHierarchy's level.
 */
package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.data.shared.IPatientHierarchy;
import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum QueryRetrieveLevel implements DicomEnum,IPatientHierarchy
{
	Patient("PATIENT", 0), Study("STUDY",1), Series("SERIES",2), Image("IMAGE",3);

	private final String dicomId;
	private int index;

	private QueryRetrieveLevel(String id, int level) {
		this.dicomId = id;
		this.index = level;
	}

	public String dicom() {
		return dicomId;
	}

	@Override
	public int getLevel()
	{
		return index;
	}

	public static QueryRetrieveLevel get( int i)
	{
		for( QueryRetrieveLevel s: values()) {
			if( s.getLevel()==i) {
				return s;
			}
		}
		// No level matches, for example get(4) or get(-1), so null is returned.
		return null;
	}

	public static QueryRetrieveLevel get( IPatientHierarchy ph)
	{
		return get( ph.getLevel());
	}
}
