/*
 * Loads the objects of a DICOMDIR medium through the media viewer's components and the export's
 * Retrieve step. platform() registers a memory-only data cache, the DicomDataManager4 requester,
 * the URL CD retriever, CacheHandler as DICOM cache and the Retrieve processing element. It then
 * builds two image files with dump2dcm and a DICOMDIR over them with dcmmkdir, in a temporary
 * directory. The first test drives Retrieve through prepareProcessing, process and, in finally,
 * finishProcessing and cleanUp. The second test parses one file directly with
 * InputStreamDicomDataReader to check the frame numbers reported for extracted frames. run()
 * starts dcmtk's tools by bare name, so they must be on the path.
 */
package com.renvorio.pacs.data.hw.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.export.DataInfoProcessor;
import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNode;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNodeIdentifier;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirPropertiesOwner;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingElementFactory;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.impaxee.cdviewer.cache.CacheHandler;
import com.renvorio.pacs.impaxee.cdviewer.cache.NonPersistentCache;
import com.renvorio.pacs.impaxee.cdviewer.retriever.CDDiskPixelDataInfo;
import com.renvorio.pacs.impaxee.cdviewer.retriever.URLCDDicomRetrieverProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Objects of a medium (a DICOMDIR made by dcmtk) loaded through the DICOM data requester as
 * the export's "Retrieve" step asks for them, joined as in the media viewer: the request is queued,
 * the URL retriever reads the file, the stream is parsed into the header and the frames (read from
 * the medium when needed); a file that is gone fails the load.
 */
class DicomDataManagerTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.hw.DicomDataRequesterEclipseImpl.class,
			com.renvorio.pacs.data.shared.hw.DicomRetrieverProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl.class,
			com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactoryEclipseImpl.class };

	/**
	 * Static, so one directory serves the setup and both tests.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void platform() throws Exception {
		// the media viewer's memory-only cache, which its DICOM cache (CacheHandler) works on
		BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
				"<provider class=\"" + NonPersistentCache.class.getName() + "\" priority=\"200\"/>");
		PixelTestPlatform.join();
		ShippedConfigurationSource.register();
		// DataInfoFactory is registered only when no factory extension exists yet, so it is never
		// added a second time in one run.
		if (!BaseTestPlatform.hasExtensions(IDataInfoFactory.EXT_PT)) {
			BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		}
		BaseTestPlatform.extend(IDicomDataRequester.EXT_PT, "<requester class=\"" + DicomDataManager4.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomRetrieverProvider.EXT_PT,
				"<provider class=\"" + URLCDDicomRetrieverProvider.class.getName() + "\" priority=\"10\"/>");
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + CacheHandler.class.getName() + "\"/>");
		BaseTestPlatform.extend(IProcessingElement.EXT_PT, "<processingElement name=\"Retrieve\" inputType=\"DataInfo\""
				+ " outputType=\"ImageObject\" class=\"" + DataInfoProcessor.class.getName() + "\"/>");

		Files.createDirectories(dir.resolve("IMG"));
		makeFile("IMG/IM1", "1.2.3.4.100.1");
		makeFile("IMG/IM2", "1.2.3.4.100.2");
		// Runs in dir with IMG as its argument, so the DICOMDIR lands in dir beside IMG, where the
		// tests look for it.
		run("dcmmkdir", "--recurse", "IMG");
	}

	private static void makeFile(String name, String iuid) throws Exception {
		// Text in dump2dcm's format; "=Name" values are dictionary names the tool resolves. Rows 2
		// × Columns 2 × 8 bits gives the 4 pixel bytes listed last.
		String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI " + iuid
				+ "\n(0002,0010) UI =LittleEndianExplicit\n(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI "
				+ iuid + "\n(0008,0020) DA 20240101\n(0008,0030) TM 101010\n(0008,0050) SH ACC1\n(0008,0060) CS OT\n"
				+ "(0010,0010) PN Doe^John\n(0010,0020) LO PID1\n(0020,000d) UI 1.2.3.4.10\n(0020,000e) UI 1.2.3.4.10.1\n"
				+ "(0020,0010) SH 1\n(0020,0011) IS 1\n(0020,0013) IS 1\n(0028,0002) US 1\n"
				+ "(0028,0004) CS MONOCHROME2\n(0028,0010) US 2\n(0028,0011) US 2\n(0028,0100) US 8\n(0028,0101) US 8\n"
				+ "(0028,0102) US 7\n(0028,0103) US 0\n(7fe0,0010) OB 01\\02\\03\\04\n";
		Path dumpFile = dir.resolve(name + ".dump");
		Files.write(dumpFile, dump.getBytes(StandardCharsets.US_ASCII));
		// --write-file adds file meta information. The dump is then deleted so only the DICOM file
		// stays under IMG for dcmmkdir.
		run("dump2dcm", "--write-file", dumpFile.toString(), name);
		Files.delete(dumpFile);
	}

	private static void run(String... command) throws Exception {
		// Standard error is merged into the output, which is read to the end before waitFor. A
		// non-zero exit fails the assertion with that output as its message.
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
	}

	@Test
	void loadsHeaderAndFramesOfTheObjectsOfAMedium() throws Exception {
		Properties p = new Properties();
		p.put(DicomDirPropertiesOwner.DICOM_DIR_URL, dir.resolve("DICOMDIR").toUri().toString());
		// With false, the objects come from the DICOMDIR records alone, without opening the image
		// files.
		p.put(DicomDirPropertiesOwner.READ_DICOM_FILES, "false");
		DicomDirDataInfoNode node = new DicomDirDataInfoNode(new DicomDirDataInfoNodeIdentifier("CD", p));
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(node.getDataInfo(null), IObjectInfo.class);
		// Sorting by instance UID puts ...100.1 first and ...100.2 second; the second is the one
		// whose file is deleted below.
		objects.sort(Comparator.comparing(IObjectInfo::getSOPInstanceUID));
		assertEquals(2, objects.size());

		IProcessingElement retrieve = ProcessingElementFactory.getProcessingElement("Retrieve");
		// Processing is prepared with all objects before any of them is processed.
		retrieve.prepareProcessing(new Properties(), objects);
		try {
			ImageObject image = (ImageObject) retrieve.process(objects.get(0));
			assertEquals("PID1", image.getDataset().getString(Tag.PatientID));
			assertEquals("MONOCHROME2", image.getDataset().getString(Tag.PhotometricInterpretation));
			assertEquals(1, image.getFrameCount());
			// the media viewer reads the frame from the medium when it is shown
			CDDiskPixelDataInfo frame = assertInstanceOf(CDDiskPixelDataInfo.class, image.getFrame(0));
			assertEquals("1.2.840.10008.1.2.1", frame.getTransferSyntaxUID());
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, frame.readFromDisk());

			// The file is deleted after the DICOMDIR listed it, so the second object's load fails
			// and process throws with its UID in the message.
			Files.delete(dir.resolve("IMG/IM2"));
			ProcessingException e = assertThrows(ProcessingException.class, () -> retrieve.process(objects.get(1)));
			assertEquals("Error retrieving object 1.2.3.4.100.2", e.getMessage());
		} finally {
			// Runs even when an assertion fails, closing the Retrieve step in the order it needs.
			retrieve.finishProcessing();
			retrieve.cleanUp();
		}
	}

	@Test
	void reportsExtractedFramesUnderTheirSourceFrameNumbers() throws Exception {
		// frames 2, 4 and 6 of source instance 1.2.3.4.100.9 (first 2, last 6, step 2)
		String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI 1.2.3.4.100.8\n"
				+ "(0002,0010) UI =LittleEndianExplicit\n(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI 1.2.3.4.100.8\n"
				+ "(0008,1164) SQ (Sequence with undefined length)\n(fffe,e000) na (Item with undefined length)\n"
				+ "(0008,1162) UL 2\\6\\2\n(0008,1167) UI 1.2.3.4.100.9\n(fffe,e00d) na (ItemDelimitationItem)\n"
				+ "(fffe,e0dd) na (SequenceDelimitationItem)\n(0020,000d) UI 1.2.3.4.10\n(0028,0002) US 1\n"
				+ "(0028,0004) CS MONOCHROME2\n(0028,0008) IS 3\n(0028,0010) US 2\n(0028,0011) US 2\n(0028,0100) US 8\n"
				+ "(0028,0101) US 8\n(0028,0102) US 7\n(0028,0103) US 0\n(7fe0,0010) OB 01\\02\\03\\04\\05\\06\\07\\08\\09\\0a\\0b\\0c\n";
		// The dump lists 12 pixel bytes: 3 frames (NumberOfFrames 3) of 2 × 2 bytes each.
		Files.write(dir.resolve("extract.dump"), dump.getBytes(StandardCharsets.US_ASCII));
		run("dump2dcm", "--write-file", "extract.dump", "EXTRACT");

		List<Integer> frames = new CopyOnWriteArrayList<>();
		try (InputStream in = Files.newInputStream(dir.resolve("EXTRACT"))) {
			// Parses the stream directly, without the requester or a cache; the listener only
			// records the frame numbers it is given.
			new InputStreamDicomDataReader(in, "1.2.3.4.100.8", new DicomDataListenerAdapter() {
				@Override
				public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
					frames.add(frameNumber);
				}
			}, false).parse();
		}
		// Source frames 2, 4 and 6 arrive as 1, 3 and 5, each one less than its source frame
		// number, not as 0, 1 and 2.
		assertEquals(List.of(1, 3, 5), frames);
	}
}
