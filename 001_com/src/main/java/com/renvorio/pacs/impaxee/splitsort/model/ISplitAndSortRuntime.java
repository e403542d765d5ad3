package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runtime of the split and sort mechanism. Maintains a list of the currently loaded display sets.
 * 
 */
public interface ISplitAndSortRuntime extends IDisplaySetContainer {
	
	public void addDisplaySet(IDisplaySet displaySet, SplitAndSortChangeType changeType);
	
	public SplitAndSortChangeSet addSeries(Collection<ISeriesData> series);

	public void removeDisplaySet(IDisplaySet displaySet, SplitAndSortChangeType changeType);

	/**
	 * Gets the position in the displaysetlist of a given displayset
	 */
	public int getDisplaySetPosition(IDisplaySet displaySet);

	/**
	 * Returns the {@link IDisplaySet} which was returned by {@link IDisplaySet#getID()} method.
	 */
	public IDisplaySet getDisplaySetByID(int id);

	public IDisplaySet[] getDisplaySets();
	
	public Stream<? extends IDisplaySet> streamDisplaySets();
	/**
	 * Provides a list of {@link IDisplaySet}s which contains to the study with <code>studyInstanceUID</code>.
	 * 
	 * @param studyInstanceUID
	 */
	public List<IDisplaySet> getDisplaySetsOfStudyByStudyInstanceUID(String studyInstanceUID);
	
	/**
	 * @param studyGroup
	 * @return all display sets of the given StudyGroup's studies.
	 */
	public List<IDisplaySet> getDisplaySetsOfStudyGroup(IStudyDataGroup studyGroup);
	
	/**
	 * @param group
	 * @return either the first study of a StudyGroup for which
	 * at least a single display set exists, or (as fallback) then the first study of the group.
	 */
	default IStudyData getFirstStudyOfGroup(IStudyDataGroup group) {
		// Returns null for a null group or an empty group. Otherwise it prefers the first study,
		// in runtime order, that has a display set, and falls back to the first study of the
		// group.
		if (group==null || group.isEmpty()) {
			return null;
		}
		// orElse evaluates group.getStudies().get(0) every time, even when a display set matches.
		// The empty check above keeps that call from failing.
		return streamDisplaySets()
			.filter( displaySet -> group.containsStudyWithStudyInstanceUID(displaySet.getStudyUID()) )
			.findFirst()
			.map(IDisplaySet::getStudy)
			.orElse(group.getStudies().get(0));
	}
	
	/**
	 * Finds the Key Image Series for the provided {@link IStudyDataGroup}.<br>
	 * Returns null if no series is found.
	 */
	public IDisplaySet getKeyImageDisplaySet(IStudyDataGroup studyGroup);

	public void splitAndSortSingleStudy(IStudyDataGroup studyGroup, SplitAndSort splitAndSort);

	public IPatientRepresentation getPatientRepresentation();
	
	/**
	 * The study instance UIDs of the loaded studies sorted ascendingly by study date
	 */
	public List<String> getStudyOrdering();
	/**
	 * The study instance UIDs of all loaded study groups sorted ascendingly by study dates.
	 */
	public List<String> getStudyGroupOrdering();

}
