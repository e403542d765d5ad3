/*
 * Starts dcmtk's wlmscpfs on a free port over a data directory in the JUnit temp directory and
 * queries it through ModalityWorkListAccess. The setup must finish first: it writes one worklist
 * item as a text dump and turns it into a worklist file with dump2dcm before the server starts.
 * queriesTheWorklist checks that a matching patient ID returns that item with its scheduled step,
 * and an unknown one none.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modality worklist query (C-FIND on the Modality Worklist information model) against dcmtk's
 * wlmscpfs on 127.0.0.1, with a worklist item the test writes with dump2dcm.
 */
class ModalityWorkListAccessTest {

	private static Process wlmscpfs;
	private static int port;

	@TempDir
	static File tmp;

	@BeforeAll
	static void startWorklistSCP() throws Exception {
		DicomTestPeers.register();
		// wlmscpfs reads each called AE title's worklist from a subdirectory of that name, which
		// needs a lockfile; WLMSCP is the AE title the test queries.
		File aeDir = new File(tmp, "WLMSCP");
		aeDir.mkdirs();
		new File(aeDir, "lockfile").createNewFile();
		File dump = new File(tmp, "item.dump");
		// Text dump of the item; the sequence entry holds one item between its item start and end
		// markers, which becomes the scheduled procedure step read in the test.
		Files.write(dump.toPath(), String.join("\n",
				"(0008,0005) CS [ISO_IR 100]", "(0008,0050) SH [ACC7001]", "(0010,0010) PN [Roe^Richard]",
				"(0010,0020) LO [MWL7001]", "(0010,0030) DA [19600101]", "(0010,0040) CS [M]",
				"(0020,000d) UI [1.2.826.0.1.3680043.2.1125.9.2]", "(0032,1032) PN [Smith]", "(0032,1060) LO [CT Head]",
				"(0040,0100) SQ", "(fffe,e000) -", "(0008,0060) CS [CT]", "(0040,0001) AE [CT01]",
				"(0040,0002) DA [20240102]", "(0040,0003) TM [080000]", "(0040,0006) PN [Jones]",
				"(0040,0007) LO [Head plain]", "(0040,0009) SH [SPS7001]", "(0040,0010) SH [STATION1]",
				"(0040,0011) SH [ROOM1]", "(0040,0012) LO", "(0040,0400) LT", "(fffe,e00d) -", "(fffe,e0dd) -",
				"(0040,1001) SH [RP7001]", "(0040,1003) SH [LOW]", "").getBytes(StandardCharsets.US_ASCII));
		Process dump2dcm = new ProcessBuilder("dump2dcm", dump.getPath(), new File(aeDir, "item.wl").getPath())
				.redirectErrorStream(true).redirectOutput(new File(tmp, "dump2dcm.log")).start();
		// The setup fails unless dump2dcm ends within 20 seconds with exit code 0; its output goes
		// to dump2dcm.log.
		assertTrue(dump2dcm.waitFor(20, TimeUnit.SECONDS) && dump2dcm.exitValue() == 0);
		port = DicomTestPeers.freePort();
		// -dfp points wlmscpfs at the temp directory holding the WLMSCP subdirectory.
		wlmscpfs = DicomTestPeers.start(tmp, port, "wlmscpfs", "--single-process", "-dfp", tmp.getPath(), String.valueOf(port));
	}

	@AfterAll
	static void stop() throws Exception {
		DicomTestPeers.stop(wlmscpfs);
		DicomTestPeers.forgetConfigurationSources();
	}

	@Test
	void queriesTheWorklist() throws Exception {
		ModalityWorkListAccess access = new ModalityWorkListAccess(new SimpleDicomNode("127.0.0.1", port, "WLMSCP", null), true);
		Attributes keys = new Attributes();
		keys.setString(Tag.PatientID, VR.LO, "MWL7001");
		// The only key is the patient ID, which matches the one item written.
		List<Attributes> items = access.query(keys);
		assertEquals(1, items.size());
		Attributes item = items.get(0);
		assertEquals("Roe^Richard", item.getString(Tag.PatientName));
		assertEquals("ACC7001", item.getString(Tag.AccessionNumber));
		Attributes sps = item.getNestedDataset(Tag.ScheduledProcedureStepSequence);
		assertEquals("CT", sps.getString(Tag.Modality));
		assertEquals("SPS7001", sps.getString(Tag.ScheduledProcedureStepID));

		// The same keys with an unknown patient ID give an empty list, not an error.
		keys.setString(Tag.PatientID, VR.LO, "NOBODY");
		assertTrue(access.query(keys).isEmpty());
	}
}
