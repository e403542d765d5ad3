package com.renvorio.pacs.datacontainers;

import java.util.List;

/**
 * Descriptor of a dicom element.
 * <p>
 * This interface mainly exist for its implementations and serves no further purpose as an end user.
 * If you need this object, please ask one of its implementations instead.
 * </p>
 */
public interface IDicomElementDescriptor {
	/**
	 * Get the name  of the dicom element.
	 *
	 * @return the name of the dicom element
	 */
	String getName();

	/**
	 * Get the tag of the dicom element.
	 *
	 * @return the tag of the dicom element
	 */
	String getTag();

	/**
	 * Get the creator of the dicom element.
	 *
	 * @return the creator of the dicom element
	 */
	String getCreator();

	/**
	 * Get the VR of the dicom element.
	 *
	 * @return the vr of the dicom element.
	 *         Can be null if no value present in the file.
	 */
	String getVr();

	/**
	 * Get the value number of the dicom element.
	 *
	 * @return the value number of the dicom element
	 */
	String getValueNumber();

	/**
	 * Get the string value of the dicom element.
	 *
	 * @return the string value of the dicom element
	 */
	List<String> getStringValues();

	/**
	 * Get element code descriptors for this element.
	 *
	 * @return a list of DICOM element code descriptors. Can be empty but not null.
	 */
	List<IDicomElementCodeDescriptor> getCodeDescriptors();
}
