/*
 * A single clinical code with an id, a description, a DICOM Code form and any nested sub-codes.
 */
package com.renvorio.pacs.listtext.clinicalcode;

import com.renvorio.pacs.data.shared.code.Code;

public interface IClinicalCode {
	public String getId();

	public String getDescription();

	public Code getAsDicomCode();
	
	public boolean hasSubCodes();
	
	public IClinicalCode[] getSubCodes();
}
