package com.renvorio.pacs.data.dicom.comm;

/**
 * Query/Retrieve information model an association negotiated: the root of the C-FIND and C-MOVE
 * SOP classes the node accepted.
 */
public enum QueryRetrieveInformationModel
{
	/**
	 * PatientStudyOnly has no series or image level.
	 */
	PatientRoot, StudyRoot, PatientStudyOnly
}
