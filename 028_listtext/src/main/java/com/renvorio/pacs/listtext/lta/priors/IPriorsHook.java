package com.renvorio.pacs.listtext.lta.priors;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.List;

public interface IPriorsHook {

	/**
	 * Extension point id under which hook implementations are registered.
	 */
	String EXT_PT = "com.renvorio.pacs.listtext.integration.PriorsHook"; // $NON-NLS-1$

	/**
	 * For a single study, return the groups of body parts which should be
	 * provided to the Listtext template.
	 *
	 * @param study the study to evaluate
	 * @return the list of body part groups
	 */
	List<String> getBodyPartGroupNames(IStudyInfo study);

	/**
	 * For a body part, return the groups of body parts which should be provided
	 * to the Listtext template.<br>
	 * This method may be used to get the body part groups of the base study and
	 * a base study section. It cannot be used for study section as it does not
	 * know the modalities of the study. For this reason the list should not be
	 * used to decide which priors are relevant.
	 *
	 * @param bodypart the body part
	 * @return the list of body part groups
	 */
	List<String> getBodyPartGroupNames(String bodypart);

	/**
	 * Start a search for relevant prior exams.<br>
	 * The baseStudy will <b>not</b> be returned as a relevant prior later.
	 *
	 * @param baseStudy the current study of the template
	 * @param then      a list of listener to be updated
	 * @return a Cancelable representing the search
	 */
	Cancelable startSearch(IStudyInfo baseStudy, List<IRelevancyListener> then);

	/**
	 * Start a search for relevant prior exams in another nodes.<br>
	 * The baseStudy will <b>not</b> be returned as a relevant prior later.
	 *
	 * @param baseStudies the list of grouped studies of the template (may have
	 *                            been selected in the display)
	 * @param then        a list of listener to be updated
	 * @param node        the node to search
	 * @return a Cancelable representing the search
	 */
	Cancelable startAnotherSearch(List<IStudyInfoGroup> baseStudies, List<IRelevancyListener> then, IDataInfoNode node);

	/**
	 * Start a search for relevant prior exams identified by a MPI search. The
	 * baseStudy will <b>not</b> be returned as a relevant prior later.
	 *
	 * @param baseStudies the list of grouped studies of the template (may have
	 *                            been selected in the display)
	 * @param then        a list of listener to be updated
	 * @param masterNode  the MPI node
	 * @return a Cancelable representing the search
	 */
	Cancelable startMPISearch(List<IStudyInfoGroup> baseStudies, List<IRelevancyListener> then, IDataInfoNode masterNode);

	/**
	 * Find the whole patient
	 *
	 * @param patient the patient to search for
	 * @param then    a list of listener to be updated
	 * @return a Cancelable representing the search
	 */
	Cancelable findWholePatient(IPatientInfo patient, List<IRelevancyListener> then);

	/**
	 * Find the whole patient
	 *
	 * @param patient the patient to search for
	 * @param then    a list of listener to be updated
	 * @return a Cancelable representing the search
	 */
	Cancelable findWholePatientForPriorSearch(IPatientInfo patient, List<IRelevancyListener> then);

	/**
	 * Given a list of grouped studies as returned by
	 * StudyGrouping.groupStudies and a base study this method returns the
	 * relevant sections
	 *
	 * @param baseStudy   the base study
	 * @param allStudies  all studies as returned by
	 *                            {@link #findWholePatient(IPatientInfo, List)}
	 * @return the list of grouped relevant prior sections.
	 */
	List<IStudyInfoGroup> selectRelevantPriors(IStudyInfoGroup baseStudy, List<IStudyInfo> allStudies);

}
