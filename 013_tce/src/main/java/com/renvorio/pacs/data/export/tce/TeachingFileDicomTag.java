/*
 * Wraps integer DICOM tag numbers so that tag lists can be built from the query constants, joined
 * and compared by tag number, with display names looked up from the TCE configuration on each
 * call.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeachingFileDicomTag {

	/**
	 * Initialized in declaration order: StudyTags and SeriesTags must exist before the append
	 * calls read them, or appendTags would receive null and return the other array alone. AllTags
	 * holds the patient tags, then the study tags, then the series tags.
	 */
	public static TeachingFileDicomTag[]
		SeriesTags = createDicomTags(DicomCFindConst.SERIES_TAGS),
		StudyTags = createDicomTags(DicomCFindConst.STUDY_TAGS),
		PatientTags = createDicomTags(DicomCFindConst.PATIENT_TAGS),
		StudySeriesTags = appendTags(StudyTags, SeriesTags),
		AllTags = appendTags(PatientTags, appendTags(StudyTags, SeriesTags));
	
	private int tag;

	/**
	 * The name argument is not stored; getName asks the configuration every time, so toString also
	 * needs the provider factory set up.
	 */
	public TeachingFileDicomTag(int tag, String name) {
		this.tag = tag;
	}
	
	public TeachingFileDicomTag(int tag) {
		this(tag, null);
	}
		
	public int getTag() {
		return tag;
	}
	
	public String getName() {
		return TCEProviderFactory.getInstance().getConfiguration().getLocalizedTagName(tag);
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public int hashCode() {
		return tag;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TeachingFileDicomTag) {
			return this.tag == ((TeachingFileDicomTag)o).tag;
		} else {
			return super.equals(o);
		}
	}
	
	public static TeachingFileDicomTag[] createDicomTags(int... tags) {
		List<TeachingFileDicomTag> list = new ArrayList<TeachingFileDicomTag>();
		if (tags != null)
			for(int tag : tags)
				list.add(new TeachingFileDicomTag(tag));
		return list.toArray(new TeachingFileDicomTag[list.size()]);
	}
	
	/**
	 * When either argument is null the other array is returned itself, not copied; otherwise a new
	 * array holds tags1 first, so 2 and 3 tags give 5.
	 */
	public static TeachingFileDicomTag[] appendTags(TeachingFileDicomTag[] tags1, TeachingFileDicomTag... tags2) {
		if (tags2 == null)
			return tags1;
		if (tags1 == null)
			return tags2;
		List<TeachingFileDicomTag> list = new ArrayList<TeachingFileDicomTag>();
		list.addAll(Arrays.asList(tags1));
		list.addAll(Arrays.asList(tags2));
		return list.toArray(new TeachingFileDicomTag[list.size()]);
	}
	
}
