/*
 * Runs the program's store, find and move SCUs against dcmtk peers started once for the class.
 * storescp writes what it receives into storeDir. dcmqrscp is set up by a generated configuration
 * file to serve the AE title QRSCP and to know STORESCP as a move destination. Setup stores one
 * instance into dcmqrscp, which gives the find and move tests their data; that instance reaches
 * storeDir only through the move. Each test opens its own association and closes it in a finally
 * block. The last test calls the program's own SCP with echoscu, at the port
 * DicomTestPeers.register returned.
 */
package com.renvorio.pacs.data.dicom.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SCUs against real peers from Debian's dcmtk on 127.0.0.1: C-ECHO and C-STORE to storescp,
 * C-FIND and C-MOVE through dcmqrscp (which moves to storescp), and echoscu against the program's
 * own Verification SCP.
 */
class DicomSCUTest {

	/**
	 * Used as the SOP class of every instance and passed to each store SCU as the class it offers.
	 */
	private static final String SC = DicomTestPeers.SC;
	/**
	 * Root for the series UID (root plus ".1") and, in the literals below, for the instance UIDs.
	 */
	private static final String STUDY_UID = "1.2.826.0.1.3680043.2.1125.9.1";

	/**
	 * ownPort is where the program's own SCP listens; the other two are the dcmtk peers' ports.
	 */
	private static int ownPort, storePort, qrPort;
	private static Process storescp, dcmqrscp;
	private static File storeDir;

	@TempDir
	static File tmp;

	@BeforeAll
	static void startPeers() throws Exception {
		ownPort = DicomTestPeers.register();
		storePort = DicomTestPeers.freePort();
		qrPort = DicomTestPeers.freePort();
		// storescp and dcmqrscp get separate directories, so a file in storeDir can only have come
		// from a direct store or a move.
		storeDir = new File(tmp, "store");
		File qrDir = new File(tmp, "qr");
		storeDir.mkdirs();
		qrDir.mkdirs();
		File qrConfig = new File(tmp, "dcmqrscp.cfg");
		Files.write(qrConfig.toPath(), ("NetworkTCPPort = " + qrPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
				+ "HostTable BEGIN\nstorescp = (STORESCP, 127.0.0.1, " + storePort + ")\nHostTable END\n"
				+ "VendorTable BEGIN\nVendorTable END\nAETable BEGIN\nQRSCP " + qrDir + " RW (100, 64mb) ANY\nAETable END\n")
				.getBytes(StandardCharsets.US_ASCII));
		// -od sends received files to storeDir, where the tests look for files named "SC."
		// followed by the instance UID.
		storescp = DicomTestPeers.start(tmp, storePort, "storescp", "-aet", "STORESCP", "-od", storeDir.getPath(),
				String.valueOf(storePort));
		dcmqrscp = DicomTestPeers.start(tmp, qrPort, "dcmqrscp", "-c", qrConfig.getPath());

		// seeds the archive with one instance through the send job (checked in sendsToStorageSCP)
		DicomCompositeCStoreSCU cstore = new DicomCompositeCStoreSCU(node(qrPort, "QRSCP"), SC);
		// The association is opened before store and closed in finally, so a failed store still
		// releases it before the tests run.
		cstore.connect();
		try {
			cstore.store(instance("1.2.826.0.1.3680043.2.1125.9.1.1.1"));
		} finally {
			cstore.close();
		}
	}

	@AfterAll
	static void stopPeers() throws Exception {
		DicomTestPeers.stop(storescp);
		DicomTestPeers.stop(dcmqrscp);
		DicomTestPeers.forgetConfigurationSources();
	}

	private static SimpleDicomNode node(int port, String aet) {
		return new SimpleDicomNode("127.0.0.1", port, aet, null);
	}

	/**
	 * Builds a 200 by 200, 8-bit monochrome image for patient SCUTEST1 in STUDY_UID; only the
	 * instance UID varies between calls.
	 */
	private static Attributes instance(String iuid) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, SC);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		ds.setString(Tag.PatientID, VR.LO, "SCUTEST1");
		ds.setString(Tag.StudyInstanceUID, VR.UI, STUDY_UID);
		ds.setString(Tag.SeriesInstanceUID, VR.UI, STUDY_UID + ".1");
		ds.setString(Tag.StudyDate, VR.DA, "20240102");
		ds.setString(Tag.Modality, VR.CS, "OT");
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
		ds.setInt(Tag.Rows, VR.US, 200);
		ds.setInt(Tag.Columns, VR.US, 200);
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		// 200 × 200 = 40000 bytes of pixel data, which is why sendsToStorageSCP expects the stored
		// file to be larger than 40000 bytes.
		byte[] pixels = new byte[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			// The cast keeps only the low byte, so values repeat every 256 pixels: pixel 256 is 0
			// again, pixel 300 is 44.
			pixels[i] = (byte) i;
		}
		// larger than one PDU, so the data set goes out in several fragments
		ds.setBytes(Tag.PixelData, VR.OB, pixels);
		return ds;
	}

	@Test
	void verifiesANode() throws Exception {
		DicomCompositeCStoreSCU scu = new DicomCompositeCStoreSCU(node(storePort, "STORESCP"), SC);
		try {
			scu.echo();
			// Status 0 is DICOM success for the echo response.
			assertEquals(0, scu.getLastStatus());
		} finally {
			scu.close();
		}
		// dcmqrscp rejects a called AE title it does not know
		assertThrows(DicomException.class, () -> new DicomCompositeCStoreSCU(node(qrPort, "UNKNOWN"), SC).echo());
	}

	@Test
	void sendsToStorageSCP() throws Exception {
		String iuid = "1.2.826.0.1.3680043.2.1125.9.1.1.2";
		DicomCompositeCStoreSCU scu = new DicomCompositeCStoreSCU(node(storePort, "STORESCP"), SC);
		// connect comes first, and the supported UIDs are then asked on the open association.
		scu.connect();
		try {
			assertTrue(scu.getSupportedUIDs().getClassUIDs().contains(SC));
			scu.store(instance(iuid));
		} finally {
			scu.close();
		}
		File stored = new File(storeDir, "SC." + iuid);
		// The pixel data alone is 40000 bytes, so a larger file shows the whole data set arrived.
		assertTrue(stored.length() > 40000, "received by storescp: " + stored);
	}

	@Test
	void queriesStudies() throws Exception {
		// Several query information models are offered; the assertion below shows Study Root is
		// the one in use.
		DicomCompositeCFindSCU scu = new DicomCompositeCFindSCU(node(qrPort, "QRSCP"),
				DicomCompositeCFindSCU.DefaultStandardQueryClassUIDs);
		try {
			Attributes keys = new Attributes();
			keys.setString(Tag.PatientID, VR.LO, "SCUTEST1");
			// Empty keys are return keys: they match anything and ask the peer to fill in the
			// value.
			keys.setNull(Tag.PatientName, VR.PN);
			keys.setNull(Tag.StudyInstanceUID, VR.UI);
			Collection<? extends Attributes> studies = scu.find(keys, QueryRetrieveLevel.Study);
			assertEquals(QueryRetrieveInformationModel.StudyRoot, scu.getQueryRetrieveInformationModel());
			// One study, because setup stored exactly one instance for SCUTEST1.
			assertEquals(1, studies.size());
			Attributes study = studies.iterator().next();
			assertEquals(STUDY_UID, study.getString(Tag.StudyInstanceUID));
			assertEquals("Doe^Jane", study.getString(Tag.PatientName));

			// The same keys object and association are reused; a patient with no match gives an
			// empty collection, not an exception.
			keys.setString(Tag.PatientID, VR.LO, "NOBODY");
			assertTrue(scu.find(keys, QueryRetrieveLevel.Study).isEmpty());
		} finally {
			scu.close();
		}
	}

	@Test
	void movesAStudyToAnotherNode() throws Exception {
		DicomCompositeCMoveSCU scu = new DicomCompositeCMoveSCU(node(qrPort, "QRSCP"),
				DicomCompositeCMoveSCU.DefaultRetrieveClassUIDs);
		scu.connect();
		try {
			Attributes keys = new Attributes();
			keys.setString(Tag.StudyInstanceUID, VR.UI, STUDY_UID);
			// A result of 0 means success. The file then in storeDir is the instance stored in
			// setup, so it can only have arrived by dcmqrscp moving it to storescp.
			assertEquals(0, scu.move("STORESCP", keys, QueryRetrieveLevel.Study));
			assertTrue(new File(storeDir, "SC.1.2.826.0.1.3680043.2.1125.9.1.1.1").isFile());
			// dcmqrscp does not know this destination
			DicomException e = assertThrows(DicomException.class, () -> scu.move("NOWHERE", keys, QueryRetrieveLevel.Study));
			// A failed move throws DicomException carrying the peer's status, here 0xA801.
			assertEquals(0xA801, e.getStatus());
		} finally {
			scu.close();
		}
	}

	@Test
	void answersEchoOfAPeer() throws Exception {
		// Getting the device first makes sure the program's own SCP is there to answer echoscu.
		assertNotNull(DicomDeviceFactory.getInstance().getDicomDevice());
		// -aec sets the called AE title; with DicomTestPeers.OWN_AET the echo is accepted and
		// echoscu exits with 0.
		Process echo = new ProcessBuilder("echoscu", "-aec", DicomTestPeers.OWN_AET, "127.0.0.1", String.valueOf(ownPort)).start();
		assertTrue(echo.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, echo.exitValue());
		// Any other called AE title is refused, and echoscu reports this with a non-zero exit; the
		// 20-second wait keeps a hung process from stalling the test.
		Process wrongAE = new ProcessBuilder("echoscu", "-aec", "OTHERAE", "127.0.0.1", String.valueOf(ownPort)).start();
		assertTrue(wrongAE.waitFor(20, TimeUnit.SECONDS));
		assertTrue(wrongAE.exitValue() != 0);
	}
}
