package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

/**
 * <p>The default implementation of {@link IStudyInfoGroup} for groups of several studies.
 * All studies of such a group must belong to the same patient.
 * </p>
 *
 */
class StudyInfoGroup extends AbstractStudyGroup<IStudyInfo> implements IStudyInfoGroup
{
	/**
	 * Initializes a new study group with the given elements.
	 *
	 * @param groupName the group's name for human readers.
	 * @param studies the studies belonging to this group.
	 */
	StudyInfoGroup(String groupName, List<IStudyInfo> studies)
	{
		// The superclass sorts and builds the key first, so a null UID fails before the patient
		// check runs.
		super(groupName, studies);

		// Zero patients, as with an empty list, passes this check.
		if (getPatientCount(studies) > 1) {
			throw new IllegalArgumentException("All studies of a group must belong to the same patient"); //$NON-NLS-1$
		}
	}

	private long getPatientCount(List<IStudyInfo> studies) {
		// Patients are told apart by IDataInfo key, so distinct objects sharing a key count as
		// one.
		return DataInfoUtilities.getLevel(studies, IPatientInfo.class)
				.stream()
				.map(IDataInfo::getKey)
				.distinct()
				.count();
	}

	/**
	 * @return The {@link IPatientInfo} of this {@link IStudyInfoGroup}. All {@link IStudyInfo IStudyInfos} of this group must belong to the same patient.
	 */
	@Override
	public IPatientInfo getPatient()
	{
		// Fails on an empty group; safe otherwise because the constructor guarantees a single
		// patient.
		return getStudies().get(0).getPatient();
	}

	/**
	 * This implementations compiles the worst availability of every single StudyInfo current contained in this collection.
	 * @return The worst {@linkplain Availability} if availability of every StudyInfos contained in this collection.
	 *
	 * @see Availability#findWorstAvailability(Collection)
	 */
	@Override
	public Availability getAvailability()
	{
		return Availability.findWorstAvailability(getStudies());
	}
}
