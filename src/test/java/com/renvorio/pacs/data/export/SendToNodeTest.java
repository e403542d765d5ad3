/*
 * Starts storescp and dcmqrscp as local processes, with dcmqrscp's host table pointing the AE
 * title STORESCP at storescp's port so studies can be moved there. Objects are built as the loader
 * hands them on, with header attributes and a cached 64-byte frame, and sent through the
 * processing element looked up by name. The move tests first store an image into dcmqrscp, then
 * move its study to storescp and check the file storescp wrote, and also check the result of a
 * move to a destination missing from the host table. Each test uses its own instance UID, since
 * all files land in one directory.
 */
package com.renvorio.pacs.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingElementFactory;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sending against dcmtk peers on 127.0.0.1: the "Store" step of the send pipeline (chosen
 * from the ProcessingElement contributions) sends a loaded object by C-STORE to storescp; C-MOVE of a
 * study from dcmqrscp to storescp, as the study share's move tasks ask for it.
 */
class SendToNodeTest {

	/**
	 * Study shared by every object; instance UIDs extend it, so each test writes a file of its
	 * own.
	 */
	private static final String STUDY = "1.2.826.0.1.3680043.2.1125.7.1";

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.auditing.AuditEclipseImpl.class,
			com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl.class };

	/**
	 * Both ports are picked before the dcmqrscp configuration is written, because its host table
	 * names storescp's port.
	 */
	private static int storePort, qrPort;
	private static Process storescp, dcmqrscp;
	private static File storeDir;

	@TempDir
	static File tmp;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
		// Two elements that take ImageObject and give Dicom: Store, which store() looks up and
		// checks to be a StoreProcessor, and CStore, whose DICOM_STORE_TARGET key carries the
		// target node.
		BaseTestPlatform.extend(IProcessingElement.EXT_PT,
				"<processingElement name=\"Store\" inputType=\"ImageObject\" outputType=\"Dicom\" class=\"" + StoreProcessor.class.getName() + "\"/>"
						+ "<processingElement name=\"CStore\" inputType=\"ImageObject\" outputType=\"Dicom\" class=\"" + CStore.class.getName() + "\"/>");
		// Only declared; no auditing implementation is contributed here.
		BaseTestPlatform.declare(IAuditing.EXT_PT);
		if (!BaseTestPlatform.hasExtensions(IDataInfoFactory.EXT_PT)) {
			BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		}
		DicomTestPeers.register();
		storePort = DicomTestPeers.freePort();
		qrPort = DicomTestPeers.freePort();
		storeDir = new File(tmp, "store");
		File qrDir = new File(tmp, "qr");
		storeDir.mkdirs();
		qrDir.mkdirs();
		File qrConfig = new File(tmp, "dcmqrscp.cfg");
		// The host table entry for STORESCP lets dcmqrscp resolve that move destination; NOWHERE
		// has no entry, which the move tests rely on.
		Files.write(qrConfig.toPath(), ("NetworkTCPPort = " + qrPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
				+ "HostTable BEGIN\nstorescp = (STORESCP, 127.0.0.1, " + storePort + ")\nHostTable END\n"
				+ "VendorTable BEGIN\nVendorTable END\nAETable BEGIN\nQRSCP " + qrDir + " RW (100, 64mb) ANY\nAETable END\n")
				.getBytes(StandardCharsets.US_ASCII));
		// storescp listens on storePort as STORESCP and writes what it receives into storeDir,
		// where the tests look for the file SC. followed by the instance UID.
		storescp = DicomTestPeers.start(tmp, storePort, "storescp", "-aet", "STORESCP", "-od", storeDir.getPath(),
				String.valueOf(storePort));
		dcmqrscp = DicomTestPeers.start(tmp, qrPort, "dcmqrscp", "-c", qrConfig.getPath());
	}

	@AfterAll
	static void stopPeers() throws Exception {
		DicomTestPeers.stop(storescp);
		DicomTestPeers.stop(dcmqrscp);
		// Forgets the configuration sources DicomTestPeers.register added.
		DicomTestPeers.forgetConfigurationSources();
	}

	/** An object as the loader hands it on: header, then its frame from the cache. */
	private static ImageObject loaded(String iuid) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.StudyInstanceUID, VR.UI, STUDY);
		ds.setString(Tag.SeriesInstanceUID, VR.UI, STUDY + ".1");
		ds.setString(Tag.PatientID, VR.LO, "SENDTEST");
		ds.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		ds.setString(Tag.Modality, VR.CS, "OT");
		// The header names the transfer syntax that the cached frame is in.
		ds.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
		ds.setInt(Tag.Rows, VR.US, 8);
		ds.setInt(Tag.Columns, VR.US, 8);
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ImageObject image = new ImageObject();
		image.setDataset(ds);
		image.setNumberOfFrames(1);
		// Frame 0 is cached under the study and the instance UID with an F0 suffix; 64 bytes are 8
		// by 8 pixels of 8 bits each.
		CacheID cacheID = DataCacheProviderFactory.getCache().createID(STUDY, iuid + "F0", 0);
		DataCacheProviderFactory.getCache().addPersistentObject(new ByteArrayContainer(new byte[64]),
				ByteArrayContainer.class, cacheID);
		// The object refers to its frame by cache ID, with the same transfer syntax and header,
		// and carries no pixel bytes itself.
		image.setFrame(new CachedPixelDataInfo(UID.ExplicitVRLittleEndian, cacheID, ds), 0);
		// Marks the object complete once its frame is set.
		image.finished();
		return image;
	}

	private static void store(int port, String aet, String iuid) throws ProcessingException {
		// Looked up by its contributed name, so this exercises the contribution lookup as well as
		// the send.
		IProcessingElement store = ProcessingElementFactory.getProcessingElement("Store");
		assertInstanceOf(StoreProcessor.class, store);
		Properties properties = new Properties();
		// The target node carries host, port, called AE title and the test's own calling AE title.
		properties.put(CStore.DICOM_STORE_TARGET, new SimpleDicomNode("127.0.0.1", port, aet, DicomTestPeers.OWN_AET));
		// what the "Retrieve" step before it publishes: the SOP classes and transfer syntaxes to send
		UIDMap uids = new UIDMap();
		// Maps the object's SOP class to Explicit VR Little Endian, the syntax its frame is cached
		// in.
		uids.addTransferSyntaxUID(UID.SecondaryCaptureImageStorage, UID.ExplicitVRLittleEndian);
		properties.put("UID_MAP", uids);
		// prepareProcessing runs before process, with the target node and the UID map in its
		// properties.
		store.prepareProcessing(properties, Collections.emptyList());
		try {
			// The step returns the sent dataset; its instance UID must be the one given.
			Object sent = store.process(loaded(iuid));
			assertEquals(iuid, ((Attributes) sent).getString(Tag.SOPInstanceUID));
		} finally {
			// finishProcessing and cleanUp run even when process throws, so every test ends the
			// step it started.
			store.finishProcessing();
			store.cleanUp();
		}
	}

	@Test
	void storesThroughTheStoreStep() throws Exception {
		String iuid = STUDY + ".1.1";
		store(storePort, "STORESCP", iuid);
		assertTrue(new File(storeDir, "SC." + iuid).isFile());
		// dcmqrscp refuses a called AE title it does not know: the step cannot start
		assertThrows(ProcessingException.class, () -> store(qrPort, "UNKNOWN", STUDY + ".1.9"));
	}

	@Test
	void movesAStudyBetweenNodes() throws Exception {
		// Its own instance UID, so the file found after the move cannot be the one the first test
		// stored directly.
		String iuid = STUDY + ".1.2";
		// The image is first stored into dcmqrscp under its known AE title, so the archive holds
		// the study.
		store(qrPort, "QRSCP", iuid);
		SimpleDicomNode archive = new SimpleDicomNode("127.0.0.1", qrPort, "QRSCP", DicomTestPeers.OWN_AET);

		// Passes only when moveInstancesSync reports success for the move of the whole study.
		assertTrue(DicomCMove.moveInstancesSync(archive,
				new SimpleDicomNode("127.0.0.1", storePort, "STORESCP", DicomTestPeers.OWN_AET), STUDY, null));
		assertTrue(new File(storeDir, "SC." + iuid).isFile());
		// a destination the archive does not know
		assertFalse(DicomCMove.moveInstancesSync(archive,
				new SimpleDicomNode("127.0.0.1", storePort, "NOWHERE", DicomTestPeers.OWN_AET), STUDY, null));
	}

	@Test
	void aMoveToAnUnknownDestinationLeavesItsJobFailed() throws Exception {
		// The study info is built by hand with only the study UID, under a patient with empty
		// attributes, without querying the archive.
		DataInfoFactory factory = new DataInfoFactory();
		Attributes st = new Attributes();
		st.setString(Tag.StudyInstanceUID, VR.UI, STUDY);
		IStudyInfo study = factory.createStudyInfo(factory.createPatientInfo(null, new Attributes(), "SENDTEST"), st, STUDY);
		// Progress model the move reports into; only its end state is checked below.
		ProgressStateModel job = new ProgressStateModel("Move", "NOWHERE");
		// The result of this form of the move is not checked, only the state it leaves in the job.
		DicomCMove.moveInstancesSync(new SimpleDicomNode("127.0.0.1", qrPort, "QRSCP", DicomTestPeers.OWN_AET),
				new SimpleDicomNode("127.0.0.1", storePort, "NOWHERE", DicomTestPeers.OWN_AET), Collections.singletonList(study), job);
		// the last operation's thread sets the end state just after it releases the wait
		for (int i = 0; i < 100 && job.getProgressState().isRunning(); i++) {
			// Polls at most 100 times, 20 ms apart, so the state has about 2 seconds to stop
			// running.
			Thread.sleep(20);
		}
		assertEquals(JobState.FAILED, job.getProgressState());
	}
}
