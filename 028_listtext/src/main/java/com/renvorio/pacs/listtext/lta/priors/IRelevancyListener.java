package com.renvorio.pacs.listtext.lta.priors;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.List;

public interface IRelevancyListener {

	/**
	 * Provides a list of studies which was found by the search.
	 * 
	 * @param studies
	 *            list of studies which matches the patient
	 */
	void studiesFound(String patientKey, List<IStudyInfo> studies);

	/**
	 * Provides a list of relevant priors section.
	 * 
	 * @param baseStudy
	 *            the base section
	 * @param priorsList
	 *            the list of relevant prior sections
	 */
	void relevantFound(String patientKey, IStudyInfoGroup baseStudy, List<IStudyInfoGroup> priorsList);

	/**
	 * May be due after one query result was found, to indicate the searching
	 * process finished.
	 *
	 * @param studies
	 *            list of studies which corresponds to the requested prior
	 *            studies
	 * @param canceled
	 *            the search was canceled
	 */
	void searchFinished(String patientKey, List<IStudyInfo> studies, boolean canceled);
}
