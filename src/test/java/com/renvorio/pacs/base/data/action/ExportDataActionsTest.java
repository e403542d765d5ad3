/*
 * Builds a plugin test platform before any test runs. It joins the media viewer's cache, reader
 * and retriever with selected shipped processing steps and data actions, writes a two-image medium
 * with the dcmtk tools, and starts a storescp peer as the teaching-file archive. Each test first
 * starts answer, whose background thread polls the open windows for the action's chooser or option
 * pane and answers it on the event thread, and only then calls perform, which shows that dialog.
 * Results are checked by polling for the written files and reading them with dcmdump or dcm4che.
 * The static dir, objects, stored and storescp are set up once and shared by all tests.
 */
package com.renvorio.pacs.base.data.action;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.export.tce.ITeachingFileConfig;
import com.renvorio.pacs.data.export.tce.TCEProviderFactory;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNode;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNodeIdentifier;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirPropertiesOwner;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.hw.manager.DicomDataManager4;
import com.renvorio.pacs.impaxee.cdviewer.cache.CacheHandler;
import com.renvorio.pacs.impaxee.cdviewer.cache.NonPersistentCache;
import com.renvorio.pacs.impaxee.cdviewer.retriever.URLCDDicomRetrieverProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.tce.SimpleTeachingFileNode;
import com.renvorio.pacs.impaxee.tce.TeachingFileConfig;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export actions' data actions, looked up by code as the viewer's export
 * actions do, run on the objects of a medium (made by dcmtk, read as the media viewer reads it):
 * EXPORT asks for a folder or a .zip and writes the objects with a DICOMDIR (de-identified in the
 * anonymous mode), a cancelled choice writes nothing; TEACHING_FILE_EXPORT shows the property
 * editors and stores the teaching file's SR and KO to the teaching-file node (storescp), the logged-in
 * user as its author (shipped authorCurrentUser).
 */
class ExportDataActionsTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { DataActionFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.hw.DicomDataRequesterEclipseImpl.class,
			com.renvorio.pacs.data.shared.hw.DicomRetrieverProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl.class,
			com.renvorio.pacs.data.export.tce.TCEProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactoryEclipseImpl.class };

	/**
	 * One temporary folder for the whole class, static so that platform can write the medium into
	 * it; the export targets land here too, so the listing compared in noTargetChosenWritesNothing
	 * covers everything the tests write.
	 */
	@TempDir
	static Path dir;
	/**
	 * The archive process, started in platform and stopped in stop.
	 */
	private static Process storescp;
	/**
	 * Folder the archive writes received objects into; the teaching-file test polls it until at
	 * least two files are there.
	 */
	private static File stored;
	/**
	 * The medium's object-level infos, read once and handed to every action as its input.
	 */
	private static List<IObjectInfo> objects;

	/** The extensions of the shipped plugin.xml at the given point. */
	private static String shipped(String point) throws Exception {
		String xml;
		try (InputStream in = ExportDataActionsTest.class.getResourceAsStream("/plugin.xml")) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		StringBuilder elements = new StringBuilder();
		// The reluctant .*? with DOTALL takes each extension body across lines up to its own
		// closing tag; bodies of several extensions at the same point are concatenated, and a
		// point with no extension gives an empty string.
		Matcher m = Pattern.compile("<extension point=\"" + Pattern.quote(point) + "\">(.*?)</extension>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			elements.append(m.group(1));
		}
		return elements.toString();
	}

	@BeforeAll
	static void platform() throws Exception {
		// the media viewer's memory-only cache, DICOM cache and medium reader
		BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
				"<provider class=\"" + NonPersistentCache.class.getName() + "\" priority=\"200\"/>");
		PixelTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomDataRequester.EXT_PT, "<requester class=\"" + DicomDataManager4.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomRetrieverProvider.EXT_PT,
				"<provider class=\"" + URLCDDicomRetrieverProvider.class.getName() + "\" priority=\"10\"/>");
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + CacheHandler.class.getName() + "\"/>");
		String steps = shipped(IProcessingElement.EXT_PT);
		// Only parts of the shipped steps are contributed: each substring runs from one element's
		// opening tag up to, not including, the opening tag of the named element after it
		// (Retrieve to Transcode, CStore to CMove, Anonymize to Blackening, TeachingFile to the
		// end), so this depends on that order in plugin.xml.
		BaseTestPlatform.extend(IProcessingElement.EXT_PT, steps.substring(steps.indexOf("<processingElement name=\"Retrieve\""),
				steps.indexOf("<processingElement name=\"Transcode\"")) + steps.substring(steps.indexOf("<processingElement name=\"CStore\""),
				steps.indexOf("<processingElement name=\"CMove\"")) + steps.substring(steps.indexOf("<processingElement name=\"Anonymize\""),
				steps.indexOf("<processingElement name=\"Blackening\"")) + steps.substring(steps.indexOf("<processingElement name=\"TeachingFile\"")));
		BaseTestPlatform.declare(IDataAction.EXT_PT, "com.renvorio.pacs.listtext.dicomobject.iod.InformationObject",
				ITeachingFileConfig.EXT_PT, "com.renvorio.pacs.data.export.tce.KeywordProvider",
				"com.renvorio.pacs.data.clinicalcode.ClinicalCodeProvider");
		// The data actions are the shipped ones, so the codes EXPORT and TEACHING_FILE_EXPORT
		// resolve as in the viewer.
		BaseTestPlatform.extend(IDataAction.EXT_PT, shipped(IDataAction.EXT_PT));
		BaseTestPlatform.extend("com.renvorio.pacs.listtext.dicomobject.iod.InformationObject",
				shipped("com.renvorio.pacs.listtext.dicomobject.iod.InformationObject"));
		BaseTestPlatform.extend(ITeachingFileConfig.EXT_PT, "<config class=\"" + TeachingFileConfig.class.getName() + "\"/>");
		// the direct login: the user that the shipped authorCurrentUser makes the teaching file's author
		BaseTestPlatform.extend(IURLProvider.EXT_PT, "<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		// Runs the login with no argument; the teaching-file test later expects the report's
		// author to equal the user.name system property.
		new WindowsSingleSignOn().createLoginConfiguration(null);

		// the medium: two images of one series
		Files.createDirectories(dir.resolve("CD/IMG"));
		for (int i = 1; i <= 2; i++) {
			// Each pass builds dump text for image i: SOP instance UID ending in .i, instance
			// number i, shared study and series UIDs, and 2x2 8-bit pixels with the four bytes 1
			// to 4 that the export test checks.
			String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI 1.2.3.4.100." + i
					+ "\n(0002,0010) UI =LittleEndianExplicit\n(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI 1.2.3.4.100."
					+ i + "\n(0008,0020) DA 20240101\n(0008,0030) TM 101010\n(0008,0050) SH ACC1\n(0008,0060) CS OT\n"
					+ "(0010,0010) PN Doe^John\n(0010,0020) LO PID1\n(0020,000d) UI 1.2.3.4.10\n(0020,000e) UI 1.2.3.4.10.1\n"
					+ "(0020,0010) SH 1\n(0020,0011) IS 1\n(0020,0013) IS " + i + "\n(0028,0002) US 1\n"
					+ "(0028,0004) CS MONOCHROME2\n(0028,0010) US 2\n(0028,0011) US 2\n(0028,0100) US 8\n(0028,0101) US 8\n"
					+ "(0028,0102) US 7\n(0028,0103) US 0\n(7fe0,0010) OB 01\\02\\03\\04\n";
			// The same IM.dump is overwritten on the next pass; this is safe because run waits for
			// dump2dcm to exit before the loop goes on.
			Files.write(dir.resolve("IM.dump"), dump.getBytes(StandardCharsets.US_ASCII));
			run(dir.resolve("CD").toFile(), "dump2dcm", "--write-file", dir.resolve("IM.dump").toString(), "IMG/IM" + i);
		}
		// Runs after both images exist, so the DICOMDIR that --recurse builds from IMG holds both.
		run(dir.resolve("CD").toFile(), "dcmmkdir", "--recurse", "IMG");
		Properties p = new Properties();
		p.put(DicomDirPropertiesOwner.DICOM_DIR_URL, dir.resolve("CD/DICOMDIR").toUri().toString());
		p.put(DicomDirPropertiesOwner.READ_DICOM_FILES, "false");
		// getLevel collects the object-level nodes of the info tree read from that DICOMDIR.
		objects = DataInfoUtilities.getLevel(new DicomDirDataInfoNode(new DicomDirDataInfoNodeIdentifier("CD", p)).getDataInfo(null),
				IObjectInfo.class);

		// the teaching-file archive
		int port = DicomTestPeers.freePort();
		stored = dir.resolve("tf").toFile();
		stored.mkdirs();
		// storescp listens on the free port with AE title TFARCHIVE and writes received objects
		// into stored; the node added below points at the same host, port and title.
		storescp = DicomTestPeers.start(dir.toFile(), port, "storescp", "-aet", "TFARCHIVE", "-od", stored.getPath(),
				String.valueOf(port));
		TCEProviderFactory.getInstance().getConfiguration();
		TeachingFileConfig.getRuntimeInstance()
				.addTCENode(new SimpleTeachingFileNode("TF", "127.0.0.1", port, "TFARCHIVE", DicomTestPeers.OWN_AET, true));
	}

	@AfterAll
	static void stop() throws Exception {
		DicomTestPeers.stop(storescp);
		DicomTestPeers.forgetConfigurationSources();
	}

	/**
	 * Runs a tool in the given folder with stderr merged into stdout; the whole output is read
	 * before waitFor so a full pipe cannot stall the process, and a non-zero exit fails the test
	 * with that output as its message.
	 */
	private static String run(File in, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(in).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	/** Waits for the action's dialog holding a component of the given type and hands it on (on the event thread). */
	private static <T extends Component> void answer(Class<T> type, Consumer<T> answer) {
		new Thread(() -> {
			// Up to 200 polls at 50 ms, about 10 s; if no showing window holds the component by
			// then, the thread ends without answering.
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					// Only showing windows are searched, so a hidden dialog left from an earlier
					// test is not answered again.
					T c = w.isShowing() ? find(w, type) : null;
					if (c != null) {
						// after the dialog's own handling of its showing
						sleep(300);
						SwingUtilities.invokeLater(() -> answer.accept(c));
						return;
					}
				}
				sleep(50);
			}
		}).start();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Depth-first search that checks the component itself before its children and returns the
	 * first match, or null.
	 */
	private static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the chooser before perform shows it: a null target cancels, otherwise the file is
	 * selected and approved. The tests expect 0 for an approved target and 1 for a cancelled
	 * choice.
	 */
	private static int export(File target) {
		answer(JFileChooser.class, chooser -> {
			if (target == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(target);
				chooser.approveSelection();
			}
		});
		return DataActionFactory.getInstance().getActionForCode("EXPORT").perform(new IDataAction.DefaultActionContext(null, null), objects);
	}

	private static File waitFor(File file) throws InterruptedException {
		// Polls up to about 10 s and returns the file even if it never appears, leaving the
		// caller's read to fail.
		for (int i = 0; i < 200 && !file.exists(); i++) {
			Thread.sleep(50);
		}
		// the DICOMDIR (and the ZIP's last entry) is written last
		Thread.sleep(500);
		return file;
	}

	private static Attributes read(InputStream in) throws Exception {
		try (DicomInputStream dis = new DicomInputStream(in)) {
			dis.readFileMetaInformation();
			// Reads past the file meta information and then the whole dataset up to the end of the
			// stream, since -1 gives neither a length nor a stop tag.
			return dis.readDataset(-1, -1);
		}
	}

	@Test
	void exportsTheObjectsWithADicomDirToAFolderAndDeIdentifiedToAZip() throws Exception {
		File folder = dir.resolve("out").toFile();
		assertEquals(0, export(folder));
		String dicomdir = run(dir.toFile(), "dcmdump", waitFor(new File(folder, "DICOMDIR")).getPath());
		// The DICOMDIR records must hold the patient name and the second image's instance UID.
		assertTrue(dicomdir.contains("[Doe^John]") && dicomdir.contains("[1.2.3.4.100.2]"), dicomdir);
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			// Every regular file other than the DICOMDIR counts as an image.
			List<Path> images = files.filter(f -> Files.isRegularFile(f) && !f.endsWith("DICOMDIR")).collect(Collectors.toList());
			assertEquals(2, images.size());
			// Which image the walk yields first does not matter, as both carry the same pixel
			// bytes.
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, read(Files.newInputStream(images.get(0))).getBytes(Tag.PixelData));
		}

		// Anonymous mode is set only for the ZIP export and reset in finally, so later tests
		// export plain data even if an assertion fails.
		Config.impaxee.jvision.MAPPING.UseAnonymousMode.set(true);
		try {
			File zip = dir.resolve("out.zip").toFile();
			assertEquals(0, export(zip));
			waitFor(zip);
			int entries = 0;
			try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
				// Each entry, the DICOMDIR included, is read as a DICOM file and must not contain
				// the patient name.
				for (ZipEntry e; (e = in.getNextEntry()) != null; entries++) {
					Attributes ds = read(new ByteArrayInputStream(in.readAllBytes()));
					assertFalse(ds.toString().contains("Doe^John"), ds.toString());
				}
			}
			// Two images plus the DICOMDIR make three entries.
			assertEquals(3, entries);
		} finally {
			Config.impaxee.jvision.MAPPING.UseAnonymousMode.set(false);
		}
	}

	@Test
	void noTargetChosenWritesNothing() throws Exception {
		String[] before = dir.toFile().list();
		assertEquals(1, export(null));
		Thread.sleep(500);
		// Equal listings before and after mean the cancelled choice created no file or folder in
		// dir; the 500 ms wait gives a late write time to show.
		assertArrayEquals(before, dir.toFile().list());
	}

	@Test
	void storesTheTeachingFileReportAndItsKeyObjectOnTheTeachingFileNode() throws Exception {
		IDataAction action = DataActionFactory.getInstance().getActionForCode("TEACHING_FILE_EXPORT");
		assertTrue(action.isAllowed());
		answer(JOptionPane.class, pane -> {
			// Types the description into the first text field of the property editor; setting OK
			// as the pane's value then closes its dialog.
			find(pane, JTextField.class).setText("Round lesion");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		assertEquals(0, action.perform(new IDataAction.DefaultActionContext(null, null), objects));
		// Waits up to about 10 s for the archive to hold the report and the key object.
		for (int i = 0; i < 200 && stored.list().length < 2; i++) {
			Thread.sleep(50);
		}
		String sr = null, ko = null;
		for (File f : stored.listFiles()) {
			String dump = run(dir.toFile(), "dcmdump", f.getPath());
			// The two files are told apart only by their name prefix; any other file is ignored.
			if (f.getName().startsWith("SR")) {
				sr = dump;
			} else if (f.getName().startsWith("KO")) {
				ko = dump;
			}
		}
		// The report must carry the typed text, the patient name and the first image's UID, and
		// the key object below the second image's UID.
		assertTrue(sr.contains("[Round lesion]") && sr.contains("[Doe^John]") && sr.contains("[1.2.3.4.100.1]"), sr);
		// Tag (0070,0084) must hold the OS user name that the login handed on as author.
		assertTrue(sr.contains("(0070,0084) PN [" + System.getProperty("user.name") + "]"), sr);
		assertTrue(ko.contains("[1.2.3.4.100.2]"), ko);
	}
}
