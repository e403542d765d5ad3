package com.renvorio.pacs.impaxee.cdviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNode;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNodeIdentifier;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilter;
import com.renvorio.pacs.listtext.lta.search.DefaultSearchListener;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Tag;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CD viewer's start (CDLauncher): the DICOMDIR of the medium, made here with dcmtk's dcmmkdir,
 * is searched with an unrestricted filter through the DICOMDIR node, and the patients found and
 * their studies decide between opening the single study and showing the study chooser.
 */
class CDViewerDicomDirSearchTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> FACTORY_PROVIDER = DataInfoFactoryProviderEclipseImpl.class;

	/**
	 * Extension point through which DataInfoFactory is found.
	 */
	private static final String DATA_INFO_FACTORY = "com.renvorio.pacs.data.shared.DataInfoFactory";

	/** a medium mounted at a path with a space and a plus sign */
	@TempDir
	static Path tmp;

	static Path medium;

	@BeforeAll
	static void makeMedium() throws Exception {
		// The point and its factory are contributed only when no registry or no such point exists,
		// so a registry set up by another test is kept.
		if (RegistryFactory.getRegistry() == null || RegistryFactory.getRegistry().getExtensionPoint(DATA_INFO_FACTORY) == null) {
			TestExtensionRegistry.contribute("cdviewer-search-test",
					"<extension-point id=\"" + DATA_INFO_FACTORY + "\" name=\"DataInfoFactory\"/>"
							+ "<extension point=\"" + DATA_INFO_FACTORY + "\"><factory class=\""
							+ DataInfoFactory.class.getName() + "\"/></extension>");
		}
		// A space and a "+" in the path check that the DICOMDIR URL survives encoding and
		// decoding.
		medium = Files.createDirectories(tmp.resolve("CD ROM+1"));
		Files.createDirectories(medium.resolve("IMG"));
		// patient 1 with two studies, patient 2 with one
		makeFile("IMG/IM1", "PID1", "Doe^John", "1.2.3.5.10", "1.2.3.5.10.1", "1.2.3.5.100.1");
		// Same patient ID as IM1 with another study UID, so one patient with two studies.
		makeFile("IMG/IM2", "PID1", "Doe^John", "1.2.3.5.20", "1.2.3.5.20.1", "1.2.3.5.200.1");
		makeFile("IMG/IM3", "PID2", "Roe^Jane", "1.2.3.5.30", "1.2.3.5.30.1", "1.2.3.5.300.1");
		// Writes DICOMDIR into the medium's root. dcmtk must be on the PATH, and a non-zero exit
		// fails the test with the tool's output. The file IDs IM1 to IM3 keep to the 8 characters
		// DICOM allows per path component.
		run("dcmmkdir", "--recurse", "IMG");
	}

	private static void makeFile(String name, String pid, String patientName, String studyUID, String seriesUID,
			String iuid) throws Exception {
		// The instance UID goes into both (0002,0003) and (0008,0018), which must agree. Rows 2 ×
		// columns 2 × 8 bits gives the 4 pixel bytes 01\02\03\04.
		String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI " + iuid
				+ "\n(0002,0010) UI =LittleEndianExplicit\n(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI "
				+ iuid + "\n(0008,0020) DA 20240101\n(0008,0030) TM 101010\n(0008,0050) SH ACC1\n(0008,0060) CS OT\n"
				+ "(0008,0064) CS WSD\n(0010,0010) PN " + patientName + "\n(0010,0020) LO " + pid
				+ "\n(0010,0030) DA 19700101\n(0010,0040) CS M\n(0020,000d) UI " + studyUID + "\n(0020,000e) UI "
				+ seriesUID + "\n(0020,0010) SH 1\n(0020,0011) IS 1\n(0020,0013) IS 1\n(0028,0002) US 1\n"
				+ "(0028,0004) CS MONOCHROME2\n(0028,0010) US 2\n(0028,0011) US 2\n(0028,0100) US 8\n(0028,0101) US 8\n"
				+ "(0028,0102) US 7\n(0028,0103) US 0\n(7fe0,0010) OB 01\\02\\03\\04\n";
		Path dumpFile = medium.resolve(name + ".dump");
		Files.write(dumpFile, dump.getBytes(StandardCharsets.US_ASCII));
		run("dump2dcm", "--write-file", dumpFile.toString(), name);
		// The dump lies in IMG, so it is removed before dcmmkdir recurses through that directory.
		Files.delete(dumpFile);
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(medium.toFile()).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the process cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
	}

	/** the search as CDLauncher.launch runs it */
	private static List<IPatientInfo> searchMedium(File dicomdir) throws Exception {
		Properties p = new Properties();
		// the file URI as CDLauncher decodes it, '+' kept
		p.put("dicomdirURL", URLDecoder.decode(dicomdir.toURI().toASCIIString().replaceAll("\\+", "%2B"),
				StandardCharsets.UTF_8.name()));
		// no hanging or split/sort file on the medium: the directory records suffice
		p.put("read_dicom_files", "false");
		DicomDirDataInfoNode node = new DicomDirDataInfoNode(new DicomDirDataInfoNodeIdentifier("CD", p));
		SearchHandler search = new SearchHandler();
		search.addDataInfoSource(node);
		DefaultSearchListener shl = new DefaultSearchListener();
		search.search(new SimpleFilter("CD"), shl, false);
		// Only the patient level of the result tree is returned.
		return DataInfoUtilities.getLevel(shl.getRoot(), IPatientInfo.class);
	}

	@Test
	void findsEveryPatientAndStudyOfTheMedium() throws Exception {
		List<IPatientInfo> pats = searchMedium(medium.resolve("DICOMDIR").toFile());

		// Three files but two patients, because IM1 and IM2 share PID1.
		assertEquals(2, pats.size());
		int studiesOnCD = 0;
		for (IPatientInfo patInfo : pats) {
			studiesOnCD += patInfo.getStudies().size();
		}
		// more than one study: the study chooser is shown
		assertEquals(3, studiesOnCD);
		IPatientInfo doe = pats.stream().filter(pi -> "PID1".equals(pi.getAttributes().getString(Tag.PatientID)))
				.findFirst().get();
		assertEquals(2, doe.getStudies().size());
		// The two studies are found as well when the tree is walked down to the study level.
		assertEquals(2, DataInfoUtilities.getLevel(doe, IStudyInfo.class).size());
	}
}
