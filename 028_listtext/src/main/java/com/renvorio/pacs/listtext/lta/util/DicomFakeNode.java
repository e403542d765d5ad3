/*
 * Builds the default result tags for a DICOM node by turning three fixed tables of dcm4che tag
 * constants into filter tags, one table each for the patient, study and series levels.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.filter.FilterTag;

import java.util.List;
import java.util.Vector;

import org.dcm4che3.data.Tag;

public class DicomFakeNode {

	/**
	 * Each entry in these tables becomes one default tag, so adding a constant here extends every
	 * list built by getDefaultTags.
	 */
	private final static int[] PATIENT_RESULT_TAGS = new int[]{
			Tag.PatientName, Tag.PatientID, Tag.IssuerOfPatientID, Tag.PatientSex,
			Tag.PatientBirthDate, Tag.NumberOfPatientRelatedStudies, Tag.NumberOfPatientRelatedSeries,
			Tag.NumberOfPatientRelatedInstances
	};

	private final static int[] STUDY_RESULT_TAGS = new int[]{
			Tag.StudyDate, Tag.StudyTime, Tag.AccessionNumber,
			Tag.StudyID, Tag.ModalitiesInStudy, Tag.ReferringPhysicianName,
			Tag.StudyDescription, Tag.StudyComments,
			Tag.NumberOfStudyRelatedSeries, Tag.NumberOfStudyRelatedInstances
	};

	private final static int[] SERIES_RESULT_TAGS = new int[]{
			Tag.Modality, Tag.SeriesNumber, Tag.RequestingService, Tag.RequestingPhysician, Tag.NumberOfSeriesRelatedInstances
	};

	/**
	 * Returns the default result tags of a DICOM node for patient, study and series level.
	 */
	public static List<FilterTag> getDefaultTags() {
		// Each call builds a new list, ordered patient, then study, then series tags, each in
		// array order, giving 8 + 10 + 5 = 23 entries.
		Vector<FilterTag> v = new Vector<>();

		FilterTag ftag;

		for(int tag : PATIENT_RESULT_TAGS) {
			// All entries are typed "DICOM" with an empty value; only the level differs between
			// the three loops.
			ftag = new FilterTag("DICOM", FilterLevel.Patient, tag, "");
			v.add(ftag);
		}

		for(int tag : STUDY_RESULT_TAGS) {
			ftag = new FilterTag("DICOM", FilterLevel.Study, tag, "");
			v.add(ftag);
		}

		for(int tag : SERIES_RESULT_TAGS) {
			ftag = new FilterTag("DICOM", FilterLevel.Series, tag, "");
			v.add(ftag);
		}

		return v;
	}
}
