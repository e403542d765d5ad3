/*
 * Builds a minimal platform in which DicomShutdownListener is an event listener in
 * ApplicationManagement's listener group. The test then runs a full shutdown and checks its
 * effects on DICOM traffic. The order is needed: the device must exist and answer echoscu, and a
 * store association must be open, before shutdown(false) runs. Afterwards waitForTermination must
 * give EXIT_OK, the association must report itself closed, and echoscu must fail.
 */
package com.renvorio.pacs.data.dicom.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * At the application's shutdown (the three-stage shutdown of ApplicationManagement) the DICOM
 * shutdown listener, joined at the EventListenerSingelton point in the application-management
 * group, closes the open associations (here one to dcmtk's storescp) and stops the program's own
 * SCP, so that echoscu no longer reaches it.
 */
class DicomShutdownListenerTest {

	private static int ownPort, storePort;
	private static Process storescp;

	@TempDir
	static File tmp;

	@BeforeAll
	static void platform() throws Exception {
		// The listener contribution below extends IEventListener.EXT_PT, which this event platform
		// provides.
		EventTestPlatform.join();
		// The path attribute puts the listener in ApplicationManagement.LISTENER_GROUP, the group
		// the shutdown notifies.
		BaseTestPlatform.extend(IEventListener.EXT_PT, "<listener class=\"" + DicomShutdownListener.class.getName()
				+ "\" path=\"" + ApplicationManagement.LISTENER_GROUP + "\"/>");
		// the program's auditing point, here with no auditing joined: the stop is not sent
		BaseTestPlatform.declare(IAuditing.EXT_PT);
		// Registers CDViewerInformation as the application information contribution.
		BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
				"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		// ownPort is the port of the program's own SCP that echoOwnSCP calls.
		ownPort = DicomTestPeers.register();
		storePort = DicomTestPeers.freePort();
		storescp = DicomTestPeers.start(tmp, storePort, "storescp", "-aet", "STORESCP", String.valueOf(storePort));
	}

	@AfterAll
	static void stopPeers() throws Exception {
		DicomTestPeers.stop(storescp);
		DicomTestPeers.forgetConfigurationSources();
	}

	/**
	 * Runs echoscu against the program's own SCP and returns its exit code, 0 when the echo
	 * succeeds. Output and errors go to echoscu.log in tmp, and the 20-second wait must end with
	 * the process finished.
	 */
	private static int echoOwnSCP() throws Exception {
		Process echo = new ProcessBuilder("echoscu", "-aec", DicomTestPeers.OWN_AET, "127.0.0.1", String.valueOf(ownPort))
				.redirectErrorStream(true).redirectOutput(new File(tmp, "echoscu.log")).start();
		assertTrue(echo.waitFor(20, TimeUnit.SECONDS));
		return echo.exitValue();
	}

	@Test
	void closesAssociationsAndStopsListeningAtShutdown() throws Exception {
		DicomDeviceFactory.getInstance().getDicomDevice();
		// This baseline shows the SCP answers before shutdown, so the later failure is due to the
		// shutdown.
		assertEquals(0, echoOwnSCP());
		DicomCompositeCStoreSCU scu = new DicomCompositeCStoreSCU(
				new SimpleDicomNode("127.0.0.1", storePort, "STORESCP", null), DicomTestPeers.SC);
		scu.connect();
		assertTrue(scu.isConnected());

		// Starts the shutdown; waitForTermination then blocks for the exit code.
		ApplicationManagement.getInstance().shutdown(false);
		assertEquals(IApplication.EXIT_OK, ApplicationManagement.getInstance().waitForTermination());

		// The association opened before shutdown is closed by it.
		assertFalse(scu.isConnected());
		// The own SCP no longer answers, so echoscu fails.
		assertTrue(echoOwnSCP() != 0);
	}
}
