package com.renvorio.pacs.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * The study texts and query keys other parts build from datasets: the modalities of a study (study
 * lists, hanging names, prefetch decision), typed values (teaching files), print annotation values and
 * the sequence path of query keys (worklist filters).
 */
class DicomUtilsTest {

	@Test
	void listsTheModalitiesOfAStudy() {
		Attributes study = new Attributes();
		assertNull(DicomUtils.getModalitiesInStudiesAsString(study, true, true));

		study.setString(Tag.ModalitiesInStudy, VR.CS, "MR", "CT", "", "ct", "KO");
		// With both flags set, empty values drop out, "ct" folds into "CT" and the rest is sorted:
		// MR, CT, "", ct, KO give "CT/KO/MR".
		assertEquals("CT/KO/MR", DicomUtils.getModalitiesInStudiesAsString(study, true, true));
		// With both flags off, order and case stay; only the empty value is dropped.
		assertEquals("MR/CT/ct/KO", DicomUtils.getModalitiesInStudiesAsString(study, false, false));

		// a study of key objects only stays recognizable (prefetch of sessions)
		study.setString(Tag.ModalitiesInStudy, VR.CS, "KO");
		assertEquals("KO", DicomUtils.getModalitiesInStudiesAsString(study, true, true));
	}

	@Test
	void readsValuesForTextsAndQueries() {
		Attributes dataset = new Attributes();
		dataset.setString(Tag.PatientName, VR.PN, "DOE^JOHN");
		dataset.setString(Tag.ModalitiesInStudy, VR.CS, "CT", "MR");
		dataset.setString(Tag.SeriesNumber, VR.IS, "7");
		dataset.setString(Tag.SliceThickness, VR.DS, "2.5");
		dataset.setString(Tag.StudyDate, VR.DA, "20240131");

		assertEquals("DOE^JOHN", DicomUtils.getString(dataset, Tag.PatientName));
		// Multiple values come back joined with a backslash, the DICOM value delimiter.
		assertEquals("CT\\MR", DicomUtils.getString(dataset, Tag.ModalitiesInStudy));
		// A missing attribute gives "" here but null from getObject.
		assertEquals("", DicomUtils.getString(dataset, Tag.AccessionNumber));

		// getObject types the value by its VR: IS gives 7 as a number, DS gives 2.5, DA a Date,
		// and PN stays a String.
		assertEquals(7, DicomUtils.getObject(dataset, Tag.SeriesNumber));
		assertEquals(2.5, DicomUtils.getObject(dataset, Tag.SliceThickness));
		assertTrue(DicomUtils.getObject(dataset, Tag.StudyDate) instanceof Date);
		assertEquals("DOE^JOHN", DicomUtils.getObject(dataset, Tag.PatientName));
		assertNull(DicomUtils.getObject(dataset, Tag.AccessionNumber));

		// keys of the requested procedure are sent inside the Request Attributes Sequence
		assertArrayEquals(new int[] { Tag.RequestAttributesSequence, 0, Tag.RequestedProcedureID },
				DicomUtils.getFullTagPath(Tag.RequestedProcedureID));
		// A tag outside any sequence gives null, not a one-element path.
		assertNull(DicomUtils.getFullTagPath(Tag.PatientName));
	}
}
