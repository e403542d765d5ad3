package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

public interface ICycleListProviderListener {

	/**
	 * Notifies listeners that the displayed studies changed.
	 * <p>
	 * Several LTA features depend on info about the display studies.
	 *
	 * @param studies
	 * @param contextID
	 * @param baseStudyLoadedFromRIS whether the base study was loaded from RIS
	 */
	void displayedStudiesChanged(IDisplayedStudies studies, String contextID, boolean baseStudyLoadedFromRIS);

	/**
	 * Notifies listeners after one or more studies were added.
	 * <p>
	 * Several LTA features depend on info about the cycle list.
	 *
	 * @param studies all added studies; never <code>null</code>
	 */
	void studiesAdded(IStudyInfo[] studies);

	/**
	 * Notifies listeners after one or more studies were already removed.
	 * <p>
	 * Several LTA features depend on info about the cycle list.
	 *
	 * @param studies all removed studies; never <code>null</code>
	 * @param receivedFromOutside whether the removal was received from outside
	 */
	void studiesRemoved(IStudyInfo[] studies, boolean receivedFromOutside);

	/**
	 * Notifies listeners that all display studies of a patient were already
	 * removed.
	 * <p>
	 * Several LTA features depend on info about the cycle list.
	 *
	 * @param patient The patient.
	 * @param studies All removed displayed studies of this patient.
	 * @param receivedFromOutside Whether the removal was received from outside.
	 */
	void patientRemoved(IPatientInfo patient, IStudyInfo[] studies, boolean receivedFromOutside);
}
