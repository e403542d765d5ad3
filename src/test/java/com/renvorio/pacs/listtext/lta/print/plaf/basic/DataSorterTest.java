/*
 * Checks the sort order of image boxes chosen for printing. The image helper builds a fresh root,
 * patient, study and series for each call. It then adds one box per frame, all sharing one
 * dataset, and label turns a box into name/date/series/instance#frame. The first test adds images
 * out of order and compares the sorted labels. The second test sets a series date on two of three
 * series in one study and checks that the series without a date comes first, followed by the other
 * two in date order.
 */
package com.renvorio.pacs.listtext.lta.print.plaf.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.ImageBoxInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * The images picked for printing are sorted as the print dialog sorts them before laying them
 * out: patient, then study date, study, series number, series, instance number, and the frames of
 * one object by frame number.
 */
class DataSorterTest {

	private final IDataInfoFactory factory = new DataInfoFactory();
	/**
	 * Instance fields, so each test starts with an empty list under JUnit's default per-method
	 * lifecycle.
	 */
	private final List<IImageBoxInfo> boxes = new ArrayList<>();

	private void image(String name, String studyDate, String studyUID, int seriesNumber, int instanceNumber, int frames) {
		// Each call makes its own root and patient, identified by the name, so two images of one
		// person never share info objects.
		IPatientInfo patient = factory.createPatientInfo(factory.createRootInfo("root"), new Attributes(), name);
		IStudyInfo study = factory.createStudyInfo(patient, new Attributes(), studyUID);
		ISeriesInfo series = factory.createSeriesInfo(study, new Attributes(), studyUID + "." + seriesNumber);
		Attributes ds = new Attributes();
		ds.setString(Tag.PatientName, VR.PN, name);
		ds.setString(Tag.PatientID, VR.LO, "ID-" + name);
		ds.setString(Tag.StudyDate, VR.DA, studyDate);
		ds.setString(Tag.StudyTime, VR.TM, "120000");
		ds.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
		ds.setString(Tag.SeriesInstanceUID, VR.UI, studyUID + "." + seriesNumber);
		ds.setInt(Tag.SeriesNumber, VR.IS, seriesNumber);
		ds.setInt(Tag.InstanceNumber, VR.IS, instanceNumber);
		String iuid = studyUID + "." + seriesNumber + "." + instanceNumber;
		// Frames are numbered from 1; every frame gets its own object info, but all of them share
		// ds.
		for (int frame = 1; frame <= frames; frame++) {
			boxes.add(new ImageBoxInfo(factory.createObjectInfo(series, ds, iuid), frame));
		}
	}

	private static String label(IImageBoxInfo box) {
		Attributes ds = box.getObjectInfo().getAttributes();
		return ds.getString(Tag.PatientName) + "/" + ds.getString(Tag.StudyDate) + "/" + ds.getString(Tag.SeriesNumber) + "/"
				+ ds.getString(Tag.InstanceNumber) + "#" + box.getFrameNumber();
	}

	@Test
	void sortsByPatientStudySeriesInstanceAndFrame() {
		image("Smith^Ann", "20240301", "1.9", 1, 1, 1);
		image("Doe^Jane", "20240102", "1.2", 2, 1, 1);
		image("Doe^Jane", "20230101", "1.5", 1, 1, 1);
		image("Doe^Jane", "20240102", "1.2", 1, 2, 2);
		image("Doe^Jane", "20240102", "1.2", 1, 1, 1);
		// Reversing the list gives an input order unlike the expected result, which the sort must
		// then fix.
		Collections.reverse(boxes);
		boxes.sort(new DataSorter());
		// The 2023 study of Doe^Jane comes first, then the 2024 study by series number, with
		// instance 2's two frames in frame order, and Smith^Ann last.
		assertEquals(Arrays.asList("Doe^Jane/20230101/1/1#1", "Doe^Jane/20240102/1/1#1", "Doe^Jane/20240102/1/2#1",
				"Doe^Jane/20240102/1/2#2", "Doe^Jane/20240102/2/1#1", "Smith^Ann/20240301/1/1#1"),
				boxes.stream().map(DataSorterTest::label).collect(Collectors.toList()));
	}

	@Test
	void aSeriesWithoutDateKeepsTheOthersInDateOrder() {
		image("Doe^Jane", "20240102", "1.2", 1, 1, 1);
		image("Doe^Jane", "20240102", "1.2", 2, 1, 1);
		image("Doe^Jane", "20240102", "1.2", 3, 1, 1);
		// Series 1 gets 20240102 and series 3 gets 20240101, while series 2 gets no series date.
		boxes.get(0).getObjectInfo().getAttributes().setString(Tag.SeriesDate, VR.DA, "20240102");
		boxes.get(2).getObjectInfo().getAttributes().setString(Tag.SeriesDate, VR.DA, "20240101");
		boxes.sort(new DataSorter());
		// Series 2 has no date and comes first, then series 3 (20240101) ahead of series 1
		// (20240102), even though their series numbers run the other way.
		assertEquals(Arrays.asList("Doe^Jane/20240102/2/1#1", "Doe^Jane/20240102/3/1#1", "Doe^Jane/20240102/1/1#1"),
				boxes.stream().map(DataSorterTest::label).collect(Collectors.toList()));
	}
}
