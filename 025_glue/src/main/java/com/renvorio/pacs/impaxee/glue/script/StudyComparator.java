/*
 * Singleton comparator that orders studies by their Study Instance UID, comparing the two UID
 * strings with CompareUtils.compareAdvanced.
 */
package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IStudyData;

import java.util.Comparator;

public class StudyComparator implements Comparator<IStudyData> {

	private static final StudyComparator INSTANCE = new StudyComparator();
	
	
	private StudyComparator() { 
		
	}

	static StudyComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(IStudyData study1, IStudyData study2) {
		return CompareUtils.compareAdvanced(study1.getStudyInstanceUID(), study2.getStudyInstanceUID());
	}
}
