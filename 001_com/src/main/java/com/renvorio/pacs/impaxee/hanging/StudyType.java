/*
 * Maps a study index or a study or group identifier to one of these categories. The index lookup
 * scans the constants in declaration order and returns the first whose inclusive range holds the
 * index. The identifier lookups first ask DataManager whether the study or group is merged, then
 * defer to the active hanging's study container, and give UNKNOWN when no hanging or container is
 * present.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.function.BiFunction;

public enum StudyType {

	BASE_STUDY(0),
	FIRST_PRIOR(1),
	/**
	 * Covers every index from 2 up to Integer.MAX_VALUE, so index 7 gives OTHER_PRIOR.
	 */
	OTHER_PRIOR(2, Integer.MAX_VALUE),
	MERGED(-2),
	UNKNOWN(-1);

	private static final DataManager DATA_MANAGER = DataManager.getInstance();
	private static final DataSelectionManager DATA_SELECTION_MANAGER = DataSelectionManager.getInstance();

	private int minIndex;
	private int maxIndex;

	StudyType(int index) {
		this.minIndex = index;
		this.maxIndex = index;
	}

	StudyType(int minIndex, int maxIndex) {
		this.minIndex = minIndex;
		this.maxIndex = maxIndex;
	}

	/**
	 * A negative index other than -2 or -1 matches no range and falls through to UNKNOWN, for
	 * example -5.
	 */
	public static StudyType getStudyType(int index) {
		for (StudyType type : StudyType.values()) {
			if (index >= type.minIndex && index <= type.maxIndex) {
				return type;
			}
		}
		return StudyType.UNKNOWN;
	}

	/**
	 * Both identifier lookups share this fallback, with the evaluator choosing which container
	 * method classifies the parameter.
	 */
	private static StudyType getStudyType(BiFunction<IStudyContainer, String, StudyType> studyTypeEvaluator, String parameter) {
		IHanging activeHanging = DATA_SELECTION_MANAGER.getActiveHanging();
		if (activeHanging != null) {
			IStudyContainer studyContainer = activeHanging.getStudyContainer();
			if (studyContainer != null) {
				return studyTypeEvaluator.apply(studyContainer, parameter);
			}
		}
		return StudyType.UNKNOWN;
	}

	public static StudyType getStudyTypeByStudyInstanceUID(String studyInstanceUID) {
		// A merged result wins over whatever the container would report.
		if (DATA_MANAGER.isStudyMerged(DATA_MANAGER.getStudyByStudyInstanceUID(studyInstanceUID))) {
			return MERGED;
		}
		return getStudyType(IStudyContainer::getStudyTypeByStudyInstanceUID, studyInstanceUID);
	}

	public static StudyType getStudyGroupTypeByIdentifier(String groupIdentifier) {
		if (DATA_MANAGER.isStudyGroupMerged(DATA_MANAGER.findStudyGroupByIdentifier(groupIdentifier))) {
			return MERGED;
		}
		return getStudyType(IStudyContainer::getStudyGroupTypeByIdentifier, groupIdentifier);
	}
}
