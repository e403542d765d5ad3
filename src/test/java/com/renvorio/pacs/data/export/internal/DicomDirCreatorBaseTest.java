/*
 * Writes a DICOMDIR for two instances that share one patient, study and series: an OT object with
 * Rows set and a PR object. A file-ID callback supplies the IDs, and finishDicomDir writes the
 * file. The test reads the file back with dcm4che and checks the file-set ID, the record types and
 * the fields of the IMAGE and PATIENT records. It then runs an external dump program on the file,
 * which must exit with 0.
 */
package com.renvorio.pacs.data.export.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Media export writes the DICOMDIR: one patient, study and series record each, and one record per
 * instance whose type follows the kind of object, with the file ID the export chose.
 */
class DicomDirCreatorBaseTest {

	/**
	 * JUnit supplies a fresh temporary directory for the test.
	 */
	@TempDir
	Path dir;

	private static Attributes instance(String cuid, String iuid, String modality) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, cuid);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.TransferSyntaxUID, VR.UI, "1.2.840.10008.1.2.1");
		ds.setString(Tag.PatientName, VR.PN, "Doe^John");
		ds.setString(Tag.PatientID, VR.LO, "PID1");
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3");
		ds.setString(Tag.StudyDate, VR.DA, "20240101");
		ds.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.3.1");
		ds.setString(Tag.Modality, VR.CS, modality);
		ds.setInt(Tag.InstanceNumber, VR.IS, 1);
		return ds;
	}

	@Test
	void writesOneRecordPerLevelAndInstance() throws Exception {
		File dicomdir = dir.resolve("DICOMDIR").toFile();
		List<Attributes> given = new ArrayList<>();
		// The callback ignores its second argument and numbers files in call order. given.size()
		// is read after the add, so the first instance gets DICOM/IM1 and the second DICOM/IM2.
		DicomDirCreatorBase creator = new DicomDirCreatorBase("EXPORT", (attrs, n) -> {
			given.add(attrs);
			return new String[] { "DICOM", "IM" + given.size() };
		}, dicomdir);
		Attributes image = instance("1.2.840.10008.5.1.4.1.1.7", "1.2.3.1.1", "OT");
		// Only the first instance carries Rows; the test expects an IMAGE record for it and a
		// PRESENTATION record for the PR instance.
		image.setInt(Tag.Rows, VR.US, 2);
		assertArrayEquals(new String[] { "DICOM", "IM1" }, creator.addToDicomDir(image));
		creator.addToDicomDir(instance("1.2.840.10008.5.1.4.1.1.11.1", "1.2.3.1.2", "PR"));
		// The file is read only after finishDicomDir has completed it.
		creator.finishDicomDir();

		Attributes dir;
		try (DicomInputStream dis = new DicomInputStream(dicomdir)) {
			dis.readFileMetaInformation();
			// The -1 arguments read the dataset to the end of the file, after the file meta
			// information.
			dir = dis.readDataset(-1, -1);
		}
		assertEquals("EXPORT", dir.getString(Tag.FileSetID));
		Sequence records = dir.getSequence(Tag.DirectoryRecordSequence);
		List<String> types = new ArrayList<>();
		for (Attributes rec : records) {
			types.add(rec.getString(Tag.DirectoryRecordType));
			if ("IMAGE".equals(rec.getString(Tag.DirectoryRecordType))) {
				assertArrayEquals(new String[] { "DICOM", "IM1" }, rec.getStrings(Tag.ReferencedFileID));
				assertEquals("1.2.3.1.1", rec.getString(Tag.ReferencedSOPInstanceUIDInFile));
				assertEquals("1.2.840.10008.1.2.1", rec.getString(Tag.ReferencedTransferSyntaxUIDInFile));
			}
			if ("PATIENT".equals(rec.getString(Tag.DirectoryRecordType))) {
				assertEquals("PID1", rec.getString(Tag.PatientID));
			}
		}
		// Record order is not checked; sorting makes any order of the five types match, one per
		// level plus one per instance.
		types.sort(null);
		assertEquals(List.of("IMAGE", "PATIENT", "PRESENTATION", "SERIES", "STUDY"), types);

		// dcmtk reads the DICOMDIR as well
		Process p = new ProcessBuilder("dcmdump", dicomdir.getPath()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
	}
}
