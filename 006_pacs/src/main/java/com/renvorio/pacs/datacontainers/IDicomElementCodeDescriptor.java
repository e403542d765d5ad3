package com.renvorio.pacs.datacontainers;

/**
 * Descriptor of a dicom code.
 * <p>
 * This interface mainly exist for its implementations and serves no further purpose as an end user.
 * If you need this object, please ask one of its implementations instead.
 * </p>
 */
public interface IDicomElementCodeDescriptor {
	/**
	 * Get the value of the dicom code.
	 * @return the value
	 * 			of the DICOM Code
	 */
	String getValue();

	/**
	 * Get the scheme designator of the dicom code.
	 * @return the
	 * 			scheme designator of the dicom code.
	 */
	String getSchemeDesignator();

	/**
	 * Get the meaning of the dicom code
	 *
	 * @return the meaning of the DICOM code
	 */
	String getMeaning();
}
