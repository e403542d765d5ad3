/*
 * Helpers that test a directory record's DirectoryRecordType against one or several enum
 * constants.
 */
package com.renvorio.pacs.data.shared.dicom;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DicomDirRecordUtils {

	public static boolean isType(DicomDirRecordType ddrt, Attributes d){
		// A missing type tag reads as null and maps to Private, so isType(Private, d) is true for
		// such records.
		return ddrt.equals(DicomDirRecordType.get(d.getString(Tag.DirectoryRecordType,null)));
	}

	public static boolean isType(DicomDirRecordType[] ddrts, Attributes d){
		for (DicomDirRecordType ddrt : ddrts)
			if (isType(ddrt,d))
				return true;
		return false;
	}
	
	@SuppressWarnings("serial")
	public static class MissingStudyInstanceUIDException extends Exception{
		public MissingStudyInstanceUIDException(String message){
			super(message);
		}
	}

}
