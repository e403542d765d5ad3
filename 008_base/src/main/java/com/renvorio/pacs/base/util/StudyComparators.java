package com.renvorio.pacs.base.util;

import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.Comparator;

/**
 * Orders of studies in study lists.
 */
public class StudyComparators {

	/**
	 * Newest study date and time first, studies without a date last; studies of the same date and
	 * time by their study instance UID.
	 */
	private static final Comparator<IStudy> STUDY_INFO_COMPARATOR = new Comparator<IStudy>() {
		@Override
		public int compare(IStudy study1, IStudy study2) {
			// study2 is compared before study1 to reverse the order, so the newest comes first.
			// Studies with equal date and time are then ordered by UID, which gives them a
			// repeatable order.
			int result = CompareUtils.compareAdvanced(DateTimeUtils.getStudyDateTime(study2),
					DateTimeUtils.getStudyDateTime(study1));
			if (result == 0) {
				result = CompareUtils.compareAdvanced(study1.getStudyInstanceUID(), study2.getStudyInstanceUID());
			}
			return result;
		}
	};

	private StudyComparators() {
	}

	public static Comparator<IStudy> getStudyInfoComparator() {
		return STUDY_INFO_COMPARATOR;
	}
}
