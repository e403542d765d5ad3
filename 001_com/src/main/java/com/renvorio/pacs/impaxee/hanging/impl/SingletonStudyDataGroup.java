/*
 * Study group that wraps one study, reports itself as not grouped, and passes patient, image count
 * and tag queries on to that study. resolveString answers two private tags itself: "0" for the
 * first and the group name for the second. StudyDataGroup answers the first tag with "1", so that
 * tag tells a single study from a group.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.grouping.AbstractSingletonStudyGroup;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

import org.dcm4che3.data.Attributes;

@SuppressWarnings("restriction")
class SingletonStudyDataGroup extends AbstractSingletonStudyGroup<IStudyData> implements IStudyDataGroup {

	SingletonStudyDataGroup(IStudyData study) {
		super(study);
	}

	@Override
	public boolean isGrouped() {
		return false;
	}

	@Override
	public IPatientData getPatient() {
		return getStudy().getParent();
	}

	@Override
	public int getNumberOfAvailableImages() {
		return getStudy().getNumberOfAvailableImages();
	}

	@Override
	public int getNumberOfLoadedImages() {
		return getStudy().getNumberOfLoadedImages();
	}

	@Override
	public String resolveString(int tag) {
		if (PrivateTagDictionary.isPrivateTag(tag)) {
			// Both checks sit inside the isPrivateTag test, so they apply only when the dictionary
			// treats the tag as private; any other tag is resolved by the study.
			if (-65519 == tag) {
				return Integer.toString(0);
			}
			
			if(-65518 == tag) {
				return getGroupName();
			}
		}
		return getStudy().resolveString(tag);
	}

	@Override
	public String[] resolveStrings(int tag) {
		return getStudy().resolveStrings(tag);
	}

	@Override
	public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
		return getStudy().resolveStringEnhanced(tagPath, tag);
	}
}
