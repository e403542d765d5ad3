package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Groups one patient's studies into base, relevant prior and other studies; serializable, so
 * implementations must keep their fields serializable.
 */
public interface IStudyList extends Serializable
{
	/**
	 * @return patient info object
	 */
	public IPatientInfo getPatient();

	/**
	 * @return active (currently selected) study
	 */
	public IStudyInfo getActiveStudy();

	/**
	 * @return base study groups
	 */
	public List<IStudyInfoGroup> getBaseStudies();

	/**
	 * @return relevant prior study groups
	 */
	public List<IStudyInfoGroup> getRelevantPriors();

	/**
	 * @return other studies
	 */
	public List<IStudyInfo> getOtherStudies();

	/**
	 * @return collection of all studies associated with the corresponding {@link IStudyList}
	 */
	public Collection<IStudyInfo> getAllStudies();
}
