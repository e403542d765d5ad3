package com.renvorio.pacs.data.shared.util;

import org.dcm4che3.data.Attributes;

/**
 * A extension to correct wrong dicom headers or missing values in dicom headers
 * are added here
 * 
 */
public interface IDicomObjectCoercer {

	/**
	 * does the correction on the given dicom object.
	 * Please be fast! This method is called for every dataset header
	 * that is corrected.
	 * 
	 * @param ds
	 */
	void coerce(Attributes ds);

}
