/*
 * Starts dcmtk's storescp on a free local port as the archive, writing each received object into a
 * temporary directory shared by the class. It then stores built objects through StoreUtils and
 * reads the written files back to check what arrived. The MPPS and special-AET settings are set
 * before the archive starts and removed after all tests, when the storescp process is also
 * stopped.
 */
package com.renvorio.pacs.listtext.lta.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;

import java.io.File;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Storing objects the workstation made (secondary captures, key objects) to an archive: C-STORE to
 * dcmtk's storescp on 127.0.0.1. A key object "rejected for quality reasons" marks a deletion and is
 * stored without audit records and without MPPS.
 */
class StoreUtilsTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class };

	private static final String KO_CLASS = "1.2.840.10008.5.1.4.1.1.88.59";

	/**
	 * It is static so that one directory serves as storescp's output folder for both tests;
	 * distinct instance UIDs keep their files apart.
	 */
	@TempDir
	static File dir;
	private static Process storescp;
	private static int port;

	@BeforeAll
	static void startArchive() throws Exception {
		DicomTestPeers.register();
		BaseTestPlatform.registerConfiguration();
		BaseTestPlatform.declare(IDicomCache.EXT_PT);
		IConfigurationProvider config = ConfigurationProviderFactory.getBaseConfig();
		// the settings of the "listtext" keys are read; no MPPS, no special calling AET for sessions
		config.getString("listtext.language");
		config.setBoolean("listtext.sendMPPS", false);
		config.setBoolean("listtext.useSpecialAETForSessions", false);
		port = DicomTestPeers.freePort();
		// --promiscuous makes storescp accept any SOP class, -aet sets the title the tests call,
		// and -od sends its files into the temporary directory.
		storescp = DicomTestPeers.start(dir, port, "storescp", "--promiscuous", "-aet", "ARCHIVE", "-od", dir.getPath(),
				String.valueOf(port));
	}

	@AfterAll
	static void stopArchive() throws Exception {
		DicomTestPeers.stop(storescp);
		IConfigurationProvider config = ConfigurationProviderFactory.getBaseConfig();
		// Removing the two values set in startArchive keeps them from leaking into later tests.
		config.removeValue("listtext.sendMPPS");
		config.removeValue("listtext.useSpecialAETForSessions");
		DicomTestPeers.forgetConfigurationSources();
	}

	/**
	 * Every object shares the same patient, study and series; only the SOP class and the instance
	 * differ.
	 */
	private static Attributes object(String sopClass, String sopInstance) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, sopClass);
		ds.setString(Tag.SOPInstanceUID, VR.UI, sopInstance);
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.7.1");
		ds.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.7.2");
		ds.setString(Tag.PatientID, VR.LO, "P7");
		return ds;
	}

	private static Attributes received(String sopInstance) throws Exception {
		// Matches files whose names end in a dot followed by the instance UID; requiring exactly
		// one file makes a missing store fail here.
		File[] files = dir.listFiles((d, name) -> name.endsWith("." + sopInstance));
		assertNotNull(files);
		assertEquals(1, files.length);
		try (DicomInputStream in = new DicomInputStream(files[0])) {
			return in.readDataset(-1, -1);
		}
	}

	@Test
	void objectsAreStoredToTheArchive() throws Exception {
		SimpleDicomNode archive = new SimpleDicomNode("127.0.0.1", port, "ARCHIVE", null);
		StoreUtils.storeObjects(archive, false, object(DicomTestPeers.SC, "1.2.826.0.1.3680043.2.1125.7.3"),
				object(DicomTestPeers.SC, "1.2.826.0.1.3680043.2.1125.7.4"));
		assertEquals("P7", received("1.2.826.0.1.3680043.2.1125.7.3").getString(Tag.PatientID));
		// Reading the second object only checks that exactly one file for it arrived.
		received("1.2.826.0.1.3680043.2.1125.7.4");

		// a deletion key object is stored without audit records, even with auditing on
		Attributes deletion = object(KO_CLASS, "1.2.826.0.1.3680043.2.1125.7.5");
		// The document title item carries the code that makes the key object a rejection for
		// quality reasons.
		Attributes title = new Attributes();
		title.setString(Tag.CodeValue, VR.SH, "113001");
		title.setString(Tag.CodingSchemeDesignator, VR.SH, "DCM");
		title.setString(Tag.CodeMeaning, VR.LO, "Rejected for Quality Reasons");
		deletion.newSequence(Tag.ConceptNameCodeSequence, 1).add(title);
		StoreUtils.storeObjects(archive, true, deletion);
		assertEquals(KO_CLASS, received("1.2.826.0.1.3680043.2.1125.7.5").getString(Tag.SOPClassUID));
	}

	/**
	 * A connection to a port with nothing listening must reach the caller of storeObjects as a
	 * DicomException.
	 */
	@Test
	void anArchiveThatIsNotThereFails() {
		// nothing listens on this port
		assertThrows(DicomException.class, () -> StoreUtils.storeObjects(new SimpleDicomNode("127.0.0.1", DicomTestPeers.freePort(), "ARCHIVE", null),
				false, object(DicomTestPeers.SC, "1.2.826.0.1.3680043.2.1125.7.6")));
	}
}
