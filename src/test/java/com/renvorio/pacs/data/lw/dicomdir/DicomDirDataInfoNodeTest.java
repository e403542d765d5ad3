/*
 * Reads a DICOMDIR built by dcmtk into the data info tree through DicomDirDataInfoNode. makeMedium
 * writes three files for one patient: two images of study 1.2.3.4.10 in one series, the second
 * with NumberOfFrames 2, and one image of study 1.2.3.4.20. It then runs dcmmkdir over them.
 * node() builds a node from the DICOMDIR's URI and a flag for reading the image files. The tests
 * read the tree with getDataInfo(null) and DataInfoUtilities.getLevel and check levels, counts,
 * file locations and header reading. They also check damaged-file counting, a missing DICOMDIR and
 * the retriever's children.
 */
package com.renvorio.pacs.data.lw.dicomdir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URIInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CD viewer's start: a DICOMDIR made by dcmtk's dcmmkdir over files made here is read into
 * patients, studies, series and images through the DICOMDIR node.
 */
class DicomDirDataInfoNodeTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> FACTORY_PROVIDER = DataInfoFactoryProviderEclipseImpl.class;

	@TempDir
	static Path dir;

	@BeforeAll
	static void makeMedium() throws Exception {
		// DataInfoFactory is registered only when no factory extension exists yet, so setup can
		// repeat within one run.
		if (!BaseTestPlatform.hasExtensions(IDataInfoFactory.EXT_PT)) {
			BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		}
		Files.createDirectories(dir.resolve("IMG"));
		// two images of one series (the second of two frames), and one image of a second study of the same patient
		makeFile("IMG/IM1", "1.2.3.4.10", "1.2.3.4.10.1", "1.2.3.4.100.1", 1, "");
		makeFile("IMG/IM2", "1.2.3.4.10", "1.2.3.4.10.1", "1.2.3.4.100.2", 2, "(0028,0008) IS 2\n");
		makeFile("IMG/IM3", "1.2.3.4.20", "1.2.3.4.20.1", "1.2.3.4.200.1", 1, "");
		run("dcmmkdir", "--recurse", "IMG");
	}

	/**
	 * number becomes the InstanceNumber; frames is an extra dump line placed before
	 * PhotometricInterpretation, or empty.
	 */
	private static void makeFile(String name, String studyUID, String seriesUID, String iuid, int number, String frames) throws Exception {
		String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI " + iuid
				+ "\n(0002,0010) UI =LittleEndianExplicit\n(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI "
				+ iuid + "\n(0008,0020) DA 20240101\n(0008,0030) TM 101010\n(0008,0050) SH ACC1\n(0008,0060) CS OT\n"
				+ "(0008,0064) CS WSD\n(0010,0010) PN Doe^John\n(0010,0020) LO PID1\n(0010,0030) DA 19700101\n"
				+ "(0010,0040) CS M\n(0020,000d) UI " + studyUID + "\n(0020,000e) UI " + seriesUID
				+ "\n(0020,0010) SH 1\n(0020,0011) IS 1\n(0020,0013) IS " + number + "\n(0028,0002) US 1\n" + frames
				+ "(0028,0004) CS MONOCHROME2\n(0028,0010) US 2\n(0028,0011) US 2\n(0028,0100) US 8\n(0028,0101) US 8\n"
				+ "(0028,0102) US 7\n(0028,0103) US 0\n(7fe0,0010) OB 01\\02\\03\\04\n";
		Path dumpFile = dir.resolve(name + ".dump");
		Files.write(dumpFile, dump.getBytes(StandardCharsets.US_ASCII));
		run("dump2dcm", "--write-file", dumpFile.toString(), name);
		// The dump is deleted so only DICOM files remain under IMG when dcmmkdir recurses over it.
		Files.delete(dumpFile);
	}

	private static void run(String... command) throws Exception {
		// Runs in dir with standard error merged into the output; a non-zero exit fails with that
		// output as message.
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
	}

	private static DicomDirDataInfoNode node(File dicomdir, boolean readFiles) {
		Properties p = new Properties();
		// The DICOMDIR is passed as a file URI string; readFiles becomes "true" or "false".
		p.put(DicomDirPropertiesOwner.DICOM_DIR_URL, dicomdir.toURI().toString());
		p.put(DicomDirPropertiesOwner.READ_DICOM_FILES, Boolean.toString(readFiles));
		return new DicomDirDataInfoNode(new DicomDirDataInfoNodeIdentifier("CD", p));
	}

	@Test
	void readsTheMediumIntoPatientsStudiesSeriesAndImages() throws Exception {
		DicomDirDataInfoNode node = node(dir.resolve("DICOMDIR").toFile(), false);
		IRootInfo root = node.getDataInfo(null);

		List<IPatientInfo> patients = DataInfoUtilities.getLevel(root, IPatientInfo.class);
		assertEquals(1, patients.size());
		assertEquals("PID1", patients.get(0).getAttributes().getString(Tag.PatientID));
		// Two studies, each with one series, so two series in all.
		assertEquals(2, DataInfoUtilities.getLevel(root, IStudyInfo.class).size());
		List<ISeriesInfo> series = DataInfoUtilities.getLevel(root, ISeriesInfo.class);
		assertEquals(2, series.size());
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(root, IObjectInfo.class);
		assertEquals(3, objects.size());

		// findEqual picks, from the list, the element equal to the object keyed 1.2.3.4.100.1.
		IObjectInfo first = (IObjectInfo) DataInfoUtilities.findEqual(objects, objects.stream()
				.filter(o -> o.getKey().equals("1.2.3.4.100.1")).findFirst().get());
		assertEquals("1.2.840.10008.5.1.4.1.1.7", first.getAttributes().getString(Tag.SOPClassUID));
		assertEquals("1.2.3.4.10.1", first.getTreeParent().getKey());
		// the image file is found through the instance info, relative to the DICOMDIR
		URIInstanceInfo location = (URIInstanceInfo) first.getInstanceInfo();
		// Canonical files are compared, so differences in how the two paths are spelled do not
		// matter.
		assertEquals(dir.resolve("IMG/IM1").toFile().getCanonicalFile(), new File(location.getURI()).getCanonicalFile());
		assertEquals("1.2.840.10008.1.2.1", location.getTransferSyntaxUID());
		// dcmmkdir writes no frame count into the image records: the images are made by the file's
		assertEquals(2, objects.stream().filter(o -> o.getKey().equals("1.2.3.4.100.2")).findFirst().get()
				.getAttributes().getInt(Tag.NumberOfFrames, 0));
		for (IDataInfo di : objects) {
			// Identity check: each object's source is the node it was read through.
			assertTrue(di.getSource() == node);
		}
	}

	@Test
	void fillsTheCountsOfPatientsStudiesAndSeries() throws Exception {
		IRootInfo root = node(dir.resolve("DICOMDIR").toFile(), false).getDataInfo(null);

		IPatientInfo patient = DataInfoUtilities.getLevel(root, IPatientInfo.class).get(0);
		// One patient with studies .10 and .20 gives 2 studies and 3 instances. Study .10 holds
		// one series with IM1 and IM2, so 1 series and 2 instances.
		assertEquals(2, patient.getAttributes().getInt(Tag.NumberOfPatientRelatedStudies, 0));
		assertEquals(3, patient.getAttributes().getInt(Tag.NumberOfPatientRelatedInstances, 0));
		IStudyInfo study = DataInfoUtilities.getLevel(root, IStudyInfo.class).stream()
				.filter(s -> s.getKey().equals("1.2.3.4.10")).findFirst().get();
		assertEquals(1, study.getAttributes().getInt(Tag.NumberOfStudyRelatedSeries, 0));
		assertEquals(2, study.getAttributes().getInt(Tag.NumberOfStudyRelatedInstances, 0));
	}

	@Test
	void readsTheFileHeadersWhenAsked() throws Exception {
		DicomDirDataInfoNode node = node(dir.resolve("DICOMDIR").toFile(), true);
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(node.getDataInfo(null), IObjectInfo.class);
		assertEquals(3, objects.size());
		for (IObjectInfo o : objects) {
			assertEquals("MONOCHROME2", o.getAttributes().getString(Tag.PhotometricInterpretation));
			// Headers are read from the files, but pixel data is not kept in the object
			// attributes.
			assertNull(o.getAttributes().getValue(Tag.PixelData));
		}
		assertEquals(0, node.getNumberOfDamagedFiles());
	}

	@Test
	void countsAMissingImageFileAsDamagedAndKeepsTheRecord() throws Exception {
		// The copy has the DICOMDIR but only IM1, so IM2 and IM3 are missing.
		Path copy = dir.resolve("copy");
		Files.createDirectories(copy.resolve("IMG"));
		Files.copy(dir.resolve("DICOMDIR"), copy.resolve("DICOMDIR"));
		Files.copy(dir.resolve("IMG/IM1"), copy.resolve("IMG/IM1"));
		DicomDirDataInfoNode node = node(copy.resolve("DICOMDIR").toFile(), true);
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(node.getDataInfo(null), IObjectInfo.class);
		assertEquals(3, objects.size());
		// All 3 records still become objects, while the two missing files count as damaged.
		assertEquals(2, node.getNumberOfDamagedFiles());
	}

	@Test
	void failsWithoutDicomdir() {
		DicomDirDataInfoNode node = node(dir.resolve("nowhere/DICOMDIR").toFile(), false);
		// A DICOMDIR that does not exist makes getDataInfo throw, and the node then offers no
		// retriever.
		assertThrows(Exception.class, () -> node.getDataInfo(null));
		assertNull(node.getRetriever());
	}

	@Test
	void retrieverGivesTheChildrenOfAFlatCopy() throws Exception {
		DicomDirDataInfoNode node = node(dir.resolve("DICOMDIR").toFile(), false);
		IRootInfo root = node.getDataInfo(null);
		ISeriesInfo series = DataInfoUtilities.getLevel(root, ISeriesInfo.class).stream()
				.filter(s -> s.getKey().equals("1.2.3.4.10.1")).findFirst().get();
		// Given a flat copy of series 1.2.3.4.10.1, the retriever returns its 2 images, IM1 and
		// IM2.
		List<IDataInfo> children = node.getRetriever().getDataInfo(series.copy(false), null);
		assertNotNull(children);
		assertEquals(2, children.size());
	}
}
