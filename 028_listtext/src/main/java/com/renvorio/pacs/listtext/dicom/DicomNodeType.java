package com.renvorio.pacs.listtext.dicom;

/**
 * Classification of a Dicom node, derived from its identifier type and, for IMPAX EE archives, the
 * reported implementation version.
 */
public enum DicomNodeType {
	
	/** Dicom node is a IMPAX EE of version 3.x or above */
	IMPAX_EE_3x,
	/** Dicom node is a IMPAX EE below version 3.x or of unknown version */
	IMPAX_EE_2x,
	/** Dicom node is a generic Dicom node */
	DICOM,
	/** Dicom node is a generic Dicom node of the DICOMPS identifier type */
	DICOM_PS,
	/** Dicom node is of any other or unknown type */
	OTHER
	
}
