/*
 * Groups several studies under one description and answers queries for the group as a whole. The
 * constructor collects the study instance UIDs into a set and sums the available images once.
 * Loaded image and frame counts are summed over the studies on each call, because they change as
 * loading proceeds. The patient, unrecognised tags and multi-value lookups all come from the first
 * study. Load-order tags are resolved against the active hanging's study container, and give null
 * when there is no hanging or no container.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.grouping.AbstractStudyGroup;
import com.dordarex.base.data.IImageContainer;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.dcm4che3.data.Attributes;

@SuppressWarnings("restriction")
class StudyDataGroup extends AbstractStudyGroup<IStudyData> implements IStudyDataGroup {

	/**
	 * Fixed at construction, so membership checks are hash lookups, and duplicate UIDs in the
	 * input collapse to one entry.
	 */
	private final Set<String> studyInstanceUIDs;
	/**
	 * Taken once at construction and never refreshed afterwards.
	 */
	private final int numberOfAvailableImages;
	
	StudyDataGroup(String groupDescription, List<IStudyData> studyDataList) {
		super(groupDescription, studyDataList);
		int size = studyDataList.size();
		this.studyInstanceUIDs = new HashSet<>(size);
		int availableImageCount = 0;
		for (IStudyData studyData : studyDataList) {
			studyInstanceUIDs.add(studyData.getStudyInstanceUID());
			availableImageCount += studyData.getNumberOfAvailableImages();
		}
		this.numberOfAvailableImages = availableImageCount;
	}

	@Override
	public boolean isGrouped() {
		return true;
	}

	@Override
	public boolean containsStudyWithStudyInstanceUID(String studyInstanceUID) {
		return studyInstanceUIDs.contains(studyInstanceUID);
	}

	@Override
	public IPatientData getPatient() {
		// Requires a non-empty study list; the first study's parent stands for the whole group.
		return getStudies().get(0).getParent();
	}

	@Override
	public int getNumberOfAvailableImages() {
		return numberOfAvailableImages;
	}

	@Override
	public int getNumberOfLoadedImages() {
		return getAccumulatedIntValue(IImageContainer::getNumberOfLoadedImages);
	}

	private int getNumberOfLoadedFrames() {
		return getAccumulatedIntValue(IStudyData::getNumberOfLoadedFrames);
	}

	private int getAccumulatedIntValue(ToIntFunction<IStudyData> getter) {
		return getStudies().stream().mapToInt(getter).sum();
	}

	@Override
	public String resolveString(int tag) {
		if (PrivateTagDictionary.isPrivateTag(tag)) {
			if (PrivateTagDictionary.studyLoadOrderTag == tag) {
				IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
				if (hanging == null) {
					return null;
				}
				
				IStudyContainer container = hanging.getStudyContainer();
				if (container == null) {
					return null;
				}
				
				// Gives the position the container reports for this group's identifier;
				// SimpleStudyContainer, for example, reports -1 when the identifier is not
				// present.
				return Integer.toString(container.getIndexOfStudyGroupByIdentifier(getIdentifier()));
			} else if (PrivateTagDictionary.studyLoadOrderReverseTag == tag) {
				IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
				if (hanging == null) {
					return null;
				}
				
				IStudyContainer container = hanging.getStudyContainer();
				if (container == null) {
					return null;
				}
				
				int index = container.getIndexOfStudyGroupByIdentifier(getIdentifier());
				// Counts back from the loaded prior count: with 3 loaded priors and an index of 1,
				// the result is "2".
				return Integer.toString(container.getLoadedPriorCount() - index);
			} else if (PrivateTagDictionary.studyNumberOfImagesTag == tag) {
				// Answered with the loaded frame count summed over all studies; studies with 10
				// and 25 loaded frames give "35".
				return Integer.toString(getNumberOfLoadedFrames());
			} else if (-65519 == tag) {
				// "1" marks a grouped set; SingletonStudyDataGroup answers the same tag with "0".
				return Integer.toString(1);
			} else if (-65518 == tag) {
				return getGroupName();
			}
		}
		return getStudies().get(0).resolveString(tag);
	}

	@Override
	public String[] resolveStrings(int tag) {
		return getStudies().get(0).resolveStrings(tag);
	}

	@Override
	public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
		return getStudies().get(0).resolveStringEnhanced(tagPath, tag);
	}
}
