package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The viewer started as the README says, on a patient ID, against Debian's Orthanc holding one study
 * stored with storescu: the viewer's own port answers C-ECHO, the study is found and retrieved and its
 * image shows; started again in emergency mode with no archive running, it shows the study from its
 * cache.
 */
class ArchiveStartIT {

	private static final Path EQUINOX = Paths.get("target", "equinox").toAbsolutePath();
	private Process orthanc;
	private Process viewer;

	@AfterEach
	void stop() throws Exception {
		stopViewer(viewer);
		DicomTestPeers.stop(orthanc);
	}

	@Test
	void showsTheStudyOfThePatientGivenAtTheStartAndInEmergencyModeFromTheCache() throws Exception {
		// Skipped, not failed, without an X display.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (xvfb-run)");
		Path work = Files.createTempDirectory("archive");
		Path medium = work.resolve("medium");
		StartIT.makeMedium(medium, 1);
		int archivePort = DicomTestPeers.freePort();
		int viewerPort = DicomTestPeers.freePort();
		orthanc = startOrthanc(work, archivePort, viewerPort);
		StartIT.run(medium, "storescu", "-aec", "ORTHANC", "127.0.0.1", String.valueOf(archivePort), "IMG/IM1");

		Path area = work.resolve("viewer");
		Files.createDirectories(area.resolve("pacs"));
		Files.copy(EQUINOX.resolve("viewer/config.ini"), area.resolve("config.ini"));
		// the archive node and a cache kept on disk
		String settings = "<PacsConfiguration><Enterprise><Config Key=\"com\"><Config Key=\"renvorio\"><Config Key=\"memcache\">"
				+ "<Config Key=\"SessionPersistence\" Type=\"Boolean\">true</Config>"
				+ "<Config Key=\"BlockWritingWhenMoreAvailableGB\" Type=\"Long\">-1</Config></Config></Config></Config>"
				+ "<Config Key=\"listtext\"><Config Key=\"datanode\"><ConfigList Key=\"datanodes\"><Config Order=\"0\">"
				+ "<Config Key=\"type\" Type=\"String\">DICOM</Config><Config Key=\"name\" Type=\"String\">ARCHIVE</Config>"
				+ "<Config Key=\"properties\"><Config Key=\"calledAET\" Type=\"String\">ORTHANC</Config>"
				+ "<Config Key=\"host\" Type=\"String\">127.0.0.1</Config><Config Key=\"port\" Type=\"String\">" + archivePort
				+ "</Config></Config></Config></ConfigList></Config></Config></Enterprise></PacsConfiguration>";
		// pacs/Enterprise.xml in the configuration area carries the archive node and the cache
		// settings.
		Files.writeString(area.resolve("pacs/Enterprise.xml"), settings);
		startViewer(work, area, "dicom.port=" + viewerPort, "patientID=PID1");
		// Exit code 0 only when the viewer's port answers the C-ECHO addressed to PACSVIEWER.
		assertEquals(0, new ProcessBuilder("echoscu", "-aec", "PACSVIEWER", "127.0.0.1", String.valueOf(viewerPort))
				.inheritIO().start().waitFor(), "C-ECHO to the viewer");
		assertTrue(imageShows(90), () -> "no image; console: " + StartIT.tail(work.resolve("console.log")));

		// the viewer's own exit (Alt+F4, Return) keeps the cache; then no archive runs
		StartIT.xdotool("mousemove", "640", "500", "click", "1");
		// The windows open before Alt+F4, so the wait finds only the exit question that appears
		// after it.
		List<String> before = StartIT.windows(".+");
		StartIT.xdotool("key", "alt+F4");
		assertNotNull(StartIT.waitForWindow(".+", 60, before), "no exit question");
		StartIT.xdotool("key", "Return");
		assertTrue(viewer.waitFor(120, TimeUnit.SECONDS), "the viewer did not end");
		// No archive from here on: the second start can show the study only from the cache in
		// work.
		DicomTestPeers.stop(orthanc);
		// Written again, so that the second start reads the same settings as the first.
		Files.writeString(area.resolve("pacs/Enterprise.xml"), settings);
		// Same cache path as at the first start; only emergency=true is added.
		startViewer(work, area, "dicom.port=" + viewerPort, "emergency=true", "patientID=PID1");
		assertTrue(imageShows(90), () -> "no image from the cache; console: " + StartIT.tail(work.resolve("console.log")));
	}

	/** java -jar plugins/org.eclipse.osgi.jar -clean -configuration area -consoleLog args; waits for its main window */
	private void startViewer(Path work, Path area, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-jar", EQUINOX.resolve("plugins/org.eclipse.osgi.jar").toString(), "-clean", "-configuration", area.toString(),
				"-consoleLog", "config.cache=" + work.resolve("cache")));
		command.addAll(List.of(args));
		// All console output goes to console.log in work, whose tail the failure messages print.
		viewer = new ProcessBuilder(command).directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("console.log").toFile()).start();
		assertNotNull(StartIT.waitForWindow("DeepUnity Viewer [^\"]*", 180),
				() -> "no main window; console: " + StartIT.tail(work.resolve("console.log")));
	}

	/** A grey pixel of the test image (neither black nor white) in the middle of the screen within the given seconds. */
	static boolean imageShows(int seconds) throws Exception {
		Robot robot = new Robot();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// seconds * 1000L keeps the product in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// The middle region of the screen, sampled every 4 pixels; on 1280x1024 it spans x 640
			// to 959 and y 341 to 681.
			BufferedImage shot = robot.createScreenCapture(new Rectangle(screen.width / 2, screen.height / 3,
					screen.width / 4, screen.height / 3));
			for (int y = 0; y < shot.getHeight(); y += 4) {
				for (int x = 0; x < shot.getWidth(); x += 4) {
					int rgb = shot.getRGB(x, y);
					int r = (rgb >> 16) & 0xff;
					// Grey: all three channels equal and strictly between 0x20 and 0xe0, so black,
					// white and colored pixels are passed over.
					if (r > 0x20 && r < 0xe0 && r == ((rgb >> 8) & 0xff) && r == (rgb & 0xff)) {
						return true;
					}
				}
			}
			Thread.sleep(1000);
		}
		return false;
	}

	/** Debian's Orthanc with the tree's configuration, storage in work, sending what it moves to the viewer's port. */
	static Process startOrthanc(Path work, int archivePort, int viewerPort) throws Exception {
		Files.createDirectories(work.resolve("storage"));
		// Started through env, which hands the storage path and both ports to Orthanc's
		// configuration as environment variables.
		return DicomTestPeers.start(work.toFile(), archivePort, "env", "ORTHANC_STORAGE=" + work.resolve("storage"),
				"ORTHANC_PORT=" + archivePort, "VIEWER_PORT=" + viewerPort, "Orthanc",
				Paths.get("src/test/resources/orthanc.json").toAbsolutePath().toString());
	}

	static void stopViewer(Process viewer) throws Exception {
		if (viewer != null) {
			// First asks the viewer to end, and forces it only after 20 s.
			viewer.destroy();
			if (!viewer.waitFor(20, TimeUnit.SECONDS)) {
				viewer.destroyForcibly();
			}
		}
	}
}
