package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

/**
 * {@link SingletonStudyInfoGroup} is a {@link IStudyInfoGroup} containing a single {@link IStudyInfo}.
 * This minimalistic implementation avoids the additional memory overhead and initialization effort of
 * {@link StudyInfoGroup}.
 *
 */
class SingletonStudyInfoGroup extends AbstractSingletonStudyGroup<IStudyInfo> implements IStudyInfoGroup
{
	/**
	 * Constructs a new SingletonStudyInfoGroup from a StudyInfo. A SingletonStudyInfoGroup
	 * contains exactly that StudyInfo.
	 *
	 * @param studyInfo The StudyInfo to be contained.
	 */
	SingletonStudyInfoGroup(IStudyInfo studyInfo)
	{
		// A null studyInfo is accepted here but makes every accessor fail later.
		super(studyInfo);
	}

	@Override
	public IPatientInfo getPatient()
	{
		return getStudy().getPatient();
	}

	@Override
	public Availability getAvailability()
	{
		return getStudy().getAvailability();
	}
}
