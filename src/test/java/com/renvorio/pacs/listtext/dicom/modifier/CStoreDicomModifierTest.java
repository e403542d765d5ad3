/*
 * Sends a study correction with CStoreDicomModifier to a dcmtk storescp on a free local port, then
 * reads the received file from the temporary directory. storescp runs once for the whole class: it
 * is started before the tests and stopped after all of them. Promiscuous mode lets it accept the
 * private SOP class, and bit-preserving mode keeps the data set as sent. The second test points at
 * a port with no listener and expects the store to throw.
 */
package com.renvorio.pacs.listtext.dicom.modifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.listtext.dicom.modifier.dataset.StudyModificationObject;

import java.io.File;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The private modification C-STORE of a study correction, received by dcmtk's storescp on 127.0.0.1:
 * promiscuous mode takes the private SOP class, bit-preserving mode writes the data set as received
 * (it carries the modified study's keys, not the SOP class and instance UIDs of a composite object).
 */
class CStoreDicomModifierTest {

	/**
	 * The study every correction here refers to; it must come back unchanged in the received data
	 * set.
	 */
	private static final String STUDY_UID = "1.2.826.0.1.3680043.2.1125.9.4";

	/**
	 * Shared by both tests; started and stopped once for the class.
	 */
	private static Process storescp;
	private static int port;

	@TempDir
	static File tmp;

	@BeforeAll
	static void startStorageSCP() throws Exception {
		DicomTestPeers.register();
		port = DicomTestPeers.freePort();
		// -aet MODSCP must match the called AE title of the node used below, and -od writes the
		// received files into the temporary directory.
		storescp = DicomTestPeers.start(tmp, port, "storescp", "--promiscuous", "--bit-preserving", "-aet", "MODSCP", "-od", tmp.getPath(),
				String.valueOf(port));
	}

	@AfterAll
	static void stop() throws Exception {
		DicomTestPeers.stop(storescp);
		DicomTestPeers.forgetConfigurationSources();
	}

	@Test
	void storesAStudyCorrection() throws Exception {
		StudyModificationObject modification = StudyModificationObject.correctInstance(STUDY_UID);
		modification.putModification(Tag.StudyDescription, "Corrected description");
		new CStoreDicomModifier(new SimpleDicomNode("127.0.0.1", port, "MODSCP", null)).store(modification);

		// The received file is picked out by the suffix of the modification's own SOP instance
		// UID, and exactly one file must match.
		File[] received = tmp.listFiles((dir, name) -> name.endsWith("." + modification.getSOPInstanceUID()));
		assertNotNull(received);
		assertEquals(1, received.length);
		try (DicomInputStream in = new DicomInputStream(received[0])) {
			// -1, -1 reads the whole data set of undefined length without stopping at any tag.
			Attributes ds = in.readDataset(-1, -1);
			assertEquals(STUDY_UID, ds.getString(Tag.StudyInstanceUID));
			assertEquals("Corrected description", ds.getString(Tag.StudyDescription));
			// The correction travels at study level and carries the study keys, not a composite
			// object's UIDs.
			assertEquals("STUDY", ds.getString(Tag.QueryRetrieveLevel));
		}
	}

	@Test
	void aNodeThatRefusesTheAssociationFails() {
		StudyModificationObject modification = StudyModificationObject.correctInstance(STUDY_UID);
		// nothing listens on this port
		assertThrows(Exception.class, () -> new CStoreDicomModifier(
				new SimpleDicomNode("127.0.0.1", DicomTestPeers.freePort(), "MODSCP", null)).store(modification));
	}
}
