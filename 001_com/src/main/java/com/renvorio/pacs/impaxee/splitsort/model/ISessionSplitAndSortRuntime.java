package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.base.data.IStudyData;

public interface ISessionSplitAndSortRuntime extends ISplitAndSortRuntime {

	public default boolean hasStudyGroupForStudy(IStudyData study) {
		// Requires a non-null study. Existence is decided only by looking up the study instance
		// UID.
		return findStudyGroupForStudyInstanceUID(study.getStudyInstanceUID())!=null;
	}

	public IStudyDataGroup findStudyGroupForStudyInstanceUID(String studyInstanceUID);

	/**
	 * Finds or creates a study group for the provided studyInstanceUID.
	 * 
	 * @param studyInstanceUID StudyInstance UID for which a StudyGroup shall be found.
	 * 
	 * @return the found or created StudyGroup
	 */
	public IStudyDataGroup findOrCreateStudyGroupForStudyInstanceUID(String studyInstanceUID);

}
