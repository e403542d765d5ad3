/*
 * Runs the viewer as a separate Equinox process on a private X server, against a local DICOM
 * archive that holds two studies of one patient. It then clicks toolbar buttons and follows the
 * result by polling the viewer's console log for study events and by checking the display through
 * a shared helper. The process fields are shared with the after-each step, which stops whichever
 * processes the test managed to start.
 */
package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Checked by use in the full viewer on Orthanc: a patient with two studies; the only-one-study control of the
 * Study top toolbar (previous, chooser, next) is switched on and its "next" shows the older study, which
 * came with the newer one as its prior. The viewer runs on an X server of its own (1920x1200), so that
 * the toolbar buttons are at the places of its layout on that screen.
 */
class OnlyOneStudyIT {

	/**
	 * Absolute, because the viewer runs with the temporary work directory as its working
	 * directory, where a relative path would point somewhere else.
	 */
	private static final Path EQUINOX = Paths.get("target", "equinox").toAbsolutePath();
	/**
	 * Each study UID is also the prefix of its series UID (.1) and instance UID (.1.1) in the
	 * dump.
	 */
	private static final String NEWER = "1.2.826.0.1.3680043.2.1125.9.1";
	private static final String OLDER = "1.2.826.0.1.3680043.2.1125.9.2";

	private Process xvfb;
	private Process orthanc;
	private Process viewer;
	private String display;

	@AfterEach
	void stop() throws Exception {
		HangingCaptureIT.stop(viewer, orthanc, xvfb);
	}

	@Test
	void nextStudyShowsTheOlderStudyOfThePatient() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs X (xvfb-run)");
		xvfb = HangingCaptureIT.startXvfb();
		display = HangingCaptureIT.display(xvfb);

		Path work = Files.createTempDirectory("onlyonestudy");
		// The viewer's port goes to the archive start as well as to the viewer's dicom.port
		// argument.
		int archivePort = DicomTestPeers.freePort();
		int viewerPort = DicomTestPeers.freePort();
		orthanc = ArchiveStartIT.startOrthanc(work, archivePort, viewerPort);
		// Both pairs share patient PID1, so the archive files them under one patient; the second
		// entry has the earlier study date.
		for (String[] study : new String[][] { { NEWER, "20240101" }, { OLDER, "20150101" } }) {
			// The dump and image.dcm are overwritten on the second pass, after the first image has
			// already been stored.
			Path dump = work.resolve("study.dump");
			Files.write(dump, List.of("(0002,0010) UI =LittleEndianExplicit", "(0008,0016) UI =SecondaryCaptureImageStorage",
					"(0008,0018) UI [" + study[0] + ".1.1]", "(0008,0020) DA [" + study[1] + "]", "(0008,0060) CS [OT]",
					"(0010,0010) PN [Test^Patient]", "(0010,0020) LO [PID1]", "(0020,000d) UI [" + study[0] + "]",
					"(0020,000e) UI [" + study[0] + ".1]", "(0020,0011) IS [1]", "(0020,0013) IS [1]", "(0028,0002) US 1",
					"(0028,0004) CS [MONOCHROME2]", "(0028,0010) US 2", "(0028,0011) US 2", "(0028,0100) US 8",
					"(0028,0101) US 8", "(0028,0102) US 7", "(0028,0103) US 0", "(7fe0,0010) OB 00\\40\\80\\ff"),
					StandardCharsets.US_ASCII);
			StartIT.run(work, "dump2dcm", "--write-file", dump.toString(), "image.dcm");
			StartIT.run(work, "storescu", "-aec", "ORTHANC", "127.0.0.1", String.valueOf(archivePort), "image.dcm");
		}

		Path area = work.resolve("viewer");
		Files.createDirectories(area);
		Files.copy(EQUINOX.resolve("viewer/config.ini"), area.resolve("config.ini"));
		// After the Equinox options, the key=value arguments set the viewer's DICOM port, archive,
		// cache directory and the patient to open; all output goes to console.log, which logged
		// polls.
		ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-jar", EQUINOX.resolve("plugins/org.eclipse.osgi.jar").toString(), "-clean", "-configuration", area.toString(),
				"-consoleLog", "dicom.port=" + viewerPort, "config.archive=ORTHANC@127.0.0.1:" + archivePort,
				"config.cache=" + work.resolve("cache"), "patientID=PID1").directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("console.log").toFile());
		builder.environment().put("DISPLAY", display);
		viewer = builder.start();
		Path console = work.resolve("console.log");
		// The 180 seconds cover the whole start; the event names the newer study as the one opened
		// first.
		assertTrue(logged(console, "SetActiveStudyEvent for " + NEWER, 180), () -> StartIT.tail(console));
		assertTrue(HangingCaptureIT.imageShows(display, 60), () -> "no image; console: " + StartIT.tail(console));

		// the Study toolbar: the chooser's icon switches the mode on, then its "next" button
		click(846, 58);
		click(886, 58);
		assertTrue(logged(console, "SetActiveStudyEvent for " + OLDER, 30), () -> StartIT.tail(console));
		assertTrue(HangingCaptureIT.imageShows(display, 30), () -> "the older study shows no image; console: " + StartIT.tail(console));
	}

	private void click(int x, int y) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("xdotool", "mousemove", String.valueOf(x), String.valueOf(y), "click", "1").inheritIO();
		builder.environment().put("DISPLAY", display);
		assertEquals(0, builder.start().waitFor());
		Thread.sleep(2000);
	}

	/**
	 * Rereads the whole log once a second until it holds the text or the time is up, then returns
	 * false; a log that does not exist yet just counts as a miss.
	 */
	private static boolean logged(Path console, String text, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(1000)) {
			if (Files.exists(console) && Files.readString(console).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
