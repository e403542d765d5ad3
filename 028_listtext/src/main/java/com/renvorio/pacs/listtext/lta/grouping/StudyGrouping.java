package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <p>
 * {@link StudyGrouping} is responsible for organizing tracking {@link IInstancesGroup}s created by an {@link IScpService} according to their
 * StudyInstanceUID See {@link #groupStudies(List)}.
 * </p><p>
 * The StudyGrouping itself must store as few state as possible.
 * Implementations of {@link IStudyInfoGroup#isEmpty()} are intended to be thread safe,
 * as their {@linkplain IStudyInfoGroup#getIdentifier() identifier} is a key in a concurrent collection shared among several threads.
 * For the same reason, Implementations should be immutable.
 * </p>
 */
public enum StudyGrouping
{
	INSTANCE;

	public static StudyGrouping getInstance() {
		return INSTANCE;
	}

	/**
	 * @see #groupStudies(List, IWholePatientProvider)
	 */
	public List<IStudyInfoGroup> groupStudies(List<IStudyInfo> studiesToGroup)
	{
		// Without a provider the grouper cannot fetch further studies of the patient from the
		// source archive.
		return groupStudies(studiesToGroup, null);
	}

	/**
	 * Organizes tracking {@link IInstancesGroup}s created by an {@link IScpService} according to their StudyInstanceUID into an
	 * {@link IStudyInfoGroup group of studies}. All {@link IInstancesGroup}s containing instances with the same StudyInstanceUID must be
	 * combined to an {@link IStudyInfoGroup group of studies}. If no grouper is enabled, each study is put into its own singleton group.
	 *
	 * @param studiesToGroup All {@link IStudyInfo studyInfos} which have been tracked by the {@link IScpService}.
	 * @param additionalStudiesProvider an additional provider which is able to acquire all <code>SOPInstances</code> studies of the patient from the source archive.
	 * Can be <code>null</code>.
	 * @return All {@link IStudyInfo studyInfos} organized in {@link IStudyInfoGroup name-less study groups}.
	 */
	public List<IStudyInfoGroup> groupStudies(List<IStudyInfo> studiesToGroup, IWholePatientProvider additionalStudiesProvider)
	{
		// The first call triggers factory and extension lookup; a failing factory throws here.
		IStudyGrouper studyGrouper = StudyGrouperFactory.getInstance().getStudyGrouper();
		if( !studyGrouper.isEnabled( ) )
		{
			// The disabled path ignores additionalStudiesProvider and never returns null, unlike
			// the fallback grouper's groupStudies.
			return createSingletonStudyGroups( studiesToGroup );
		}

		return studyGrouper.groupStudies( studiesToGroup, additionalStudiesProvider );
	}


	/**
	 * Creates for each {@link IStudyInfo} a separate singleton study group.
	 *
	 * @param singletonStudyGroups The list of study infos that should be put into a separate singleton group
	 * @return The list of all singleton groups
	 */
	public List<IStudyInfoGroup> createSingletonStudyGroups(Collection<IStudyInfo> singletonStudyGroups)
	{
		// Returns a mutable ArrayList in the collection's iteration order, one group per input and
		// no merging of duplicates.
		return singletonStudyGroups.stream().map(IStudyInfoGroup::create).collect(Collectors.toCollection(ArrayList::new));
	}
}
