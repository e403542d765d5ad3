package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;

/**
 * A keyword of a teaching file property: a text, a DICOM code, or both.
 */
public interface IKeyword {

	/**
	 * @return the text of the keyword, or null
	 */
	public String getText();

	/**
	 * @return the DICOM code of the keyword, or null if it has none
	 */
	public Code getDicomCode();
}
