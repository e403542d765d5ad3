/*
 * Runs the built viewer as a separate process against an Orthanc archive, drives it with xdotool
 * keys, and judges results by screen captures and its console log. Each test fills a temporary
 * work directory with a generated medium, stores files into Orthanc with storescu, then starts the
 * viewer with the archive and the patient on its command line. Processes and ports live in fields,
 * so AfterEach can stop both and startViewer can be called again for a restart. Window lookup,
 * tool runs and the grey-pixel check come from StartIT and ArchiveStartIT.
 */
package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The viewer started on a patient ID against Debian's Orthanc given as the start argument
 * config.archive=: a session stored with "New session" leaves the patient loadable at the next start;
 * a key object that references an image no archive holds asks the user and, on Yes, the study shows.
 */
class ArchiveSessionAndKeyObjectIT {

	/**
	 * The launch area of the build, resolved against the working directory.
	 */
	private static final Path EQUINOX = Paths.get("target", "equinox").toAbsolutePath();
	/**
	 * UID root of the study; the key object's series and instance and both referenced images
	 * append suffixes to it, and the C-FIND queries by it.
	 */
	private static final String STUDY = "1.2.826.0.1.3680043.2.1125.9.1";
	private Process orthanc;
	private Process viewer;
	/**
	 * Null until a test or startArchive sets it; startArchive makes a medium only while it is
	 * null.
	 */
	private Path work;
	private int archivePort;
	private int viewerPort;

	@AfterEach
	void stop() throws Exception {
		ArchiveStartIT.stopViewer(viewer);
		DicomTestPeers.stop(orthanc);
	}

	@Test
	void theNextStartAfterNewSessionShowsThePatient() throws Exception {
		startArchive("IMG/IM1");
		startViewer();
		assertTrue(ArchiveStartIT.imageShows(90), () -> "no image; console: " + StartIT.tail(work.resolve("console.log")));
		// New session (CREATE_SESSION, Ctrl+Enter) stores the session object in the archive at once
		StartIT.xdotool("mousemove", "640", "500", "click", "1");
		StartIT.xdotool("key", "ctrl+Return");
		// Storing runs in the background, so the archive is polled once a second for up to 60 s;
		// the assertion after the loop turns a timeout into a failure message.
		long end = System.currentTimeMillis() + 60_000;
		while (!archiveHoldsKeyObject() && System.currentTimeMillis() < end) {
			Thread.sleep(1000);
		}
		assertTrue(archiveHoldsKeyObject(), () -> "no session stored; console: " + StartIT.tail(work.resolve("console.log")));
		// Windows open before Alt+F4, passed to the wait so it looks for the exit question that
		// appears after the key.
		List<String> before = StartIT.windows(".+");
		StartIT.xdotool("key", "alt+F4");
		assertNotNull(StartIT.waitForWindow(".+", 60, before), "no exit question");
		StartIT.xdotool("key", "Return");
		assertTrue(viewer.waitFor(120, TimeUnit.SECONDS), "the viewer did not end");

		// Same work directory, cache and running archive, but a new configuration area: the
		// patient must load again through the stored session.
		startViewer();
		assertTrue(ArchiveStartIT.imageShows(90), () -> "no image after the restart; console: " + StartIT.tail(work.resolve("console.log")));
	}

	@Test
	void aKeyObjectReferencingAnImageNoArchiveHoldsAsksAndOnYesShowsTheStudy() throws Exception {
		// Set here, so startArchive does not make its own medium; the medium is made below.
		work = Files.createTempDirectory("archive");
		// a key object "Of Interest" in the study, referencing its image and one that exists nowhere
		List<String> dump = new ArrayList<>(List.of("(0002,0010) UI =LittleEndianExplicit",
				"(0008,0016) UI =KeyObjectSelectionDocumentStorage", "(0008,0018) UI [" + STUDY + ".2.1]",
				"(0008,0020) DA [20240101]", "(0008,0023) DA [20240101]", "(0008,0033) TM [120000]", "(0008,0050) SH [ACC1]",
				"(0008,0060) CS [KO]", "(0008,0090) PN []", "(0010,0010) PN [Test^Patient1]", "(0010,0020) LO [PID1]",
				"(0010,0030) DA [19700101]", "(0010,0040) CS [O]", "(0020,000d) UI [" + STUDY + "]",
				"(0020,000e) UI [" + STUDY + ".2]", "(0020,0010) SH [S1]", "(0020,0011) IS [2]", "(0020,0013) IS [1]",
				"(0040,a040) CS [CONTAINER]", "(0040,a043) SQ", "(fffe,e000) -", "(0008,0100) SH [113000]",
				"(0008,0102) SH [DCM]", "(0008,0104) LO [Of Interest]", "(fffe,e00d) -", "(fffe,e0dd) -",
				"(0040,a050) CS [SEPARATE]", "(0040,a375) SQ", "(fffe,e000) -", "(0008,1115) SQ", "(fffe,e000) -",
				"(0008,1199) SQ"));
		// Referenced SOP items: .1.1 is the image the medium holds, .1.99 an image stored nowhere.
		for (String iuid : List.of(STUDY + ".1.1", STUDY + ".1.99")) {
			dump.addAll(List.of("(fffe,e000) -", "(0008,1150) UI =SecondaryCaptureImageStorage", "(0008,1155) UI [" + iuid + "]",
					"(fffe,e00d) -"));
		}
		dump.addAll(List.of("(fffe,e0dd) -", "(0020,000e) UI [" + STUDY + ".1]", "(fffe,e00d) -", "(fffe,e0dd) -",
				"(0020,000d) UI [" + STUDY + "]", "(fffe,e00d) -", "(fffe,e0dd) -", "(0040,a730) SQ"));
		// One IMAGE content item per reference, so the missing image is also part of the document
		// content.
		for (String iuid : List.of(STUDY + ".1.1", STUDY + ".1.99")) {
			dump.addAll(List.of("(fffe,e000) -", "(0040,a010) CS [CONTAINS]", "(0040,a040) CS [IMAGE]", "(0008,1199) SQ",
					"(fffe,e000) -", "(0008,1150) UI =SecondaryCaptureImageStorage", "(0008,1155) UI [" + iuid + "]",
					"(fffe,e00d) -", "(fffe,e0dd) -", "(fffe,e00d) -"));
		}
		dump.add("(fffe,e0dd) -");
		Path medium = work.resolve("medium");
		// The dump is written into the medium and dump2dcm runs there, writing IMG/KO1 beside the
		// image.
		StartIT.makeMedium(medium, 1);
		Files.write(medium.resolve("ko.dump"), dump, StandardCharsets.US_ASCII);
		StartIT.run(medium, "dump2dcm", "--write-file", "ko.dump", "IMG/KO1");
		startArchive("IMG/IM1", "IMG/KO1");

		startViewer();
		assertNotNull(StartIT.waitForWindow("Key object references missing images", 90),
				() -> "no question; console: " + StartIT.tail(work.resolve("console.log")));
		// Return answers the question; the study must then show.
		StartIT.xdotool("key", "Return");
		assertTrue(ArchiveStartIT.imageShows(90), () -> "no image; console: " + StartIT.tail(work.resolve("console.log")));
		// A missing resource key in the log would mean the question's text was not found.
		assertFalse(Files.readString(work.resolve("console.log")).contains("Missing key 'UnresolvedReferencedObjects"),
				"a text of the question is missing");
	}

	/** Orthanc with the tree's configuration on a free port, holding the given files of the medium (one made if none yet) */
	private void startArchive(String... files) throws Exception {
		if (work == null) {
			work = Files.createTempDirectory("archive");
			StartIT.makeMedium(work.resolve("medium"), 1);
		}
		// Fresh ports per archive start; the viewer's port goes to Orthanc as the destination of
		// what it moves.
		archivePort = DicomTestPeers.freePort();
		viewerPort = DicomTestPeers.freePort();
		orthanc = ArchiveStartIT.startOrthanc(work, archivePort, viewerPort);
		for (String file : files) {
			// Run in the medium directory so the relative file names resolve.
			StartIT.run(work.resolve("medium"), "storescu", "-aec", "ORTHANC", "127.0.0.1", String.valueOf(archivePort), file);
		}
	}

	/** C-FIND (as the viewer's AE, which Orthanc knows) for a key object in the study */
	private boolean archiveHoldsKeyObject() throws Exception {
		// Study-root query at series level as the viewer's AE title; a KO series in the reply
		// shows as "[KO]" in findscu's output.
		Process find = new ProcessBuilder("findscu", "-S", "-aet", "PACSVIEWER", "-aec", "ORTHANC", "-k", "QueryRetrieveLevel=SERIES",
				"-k", "StudyInstanceUID=" + STUDY, "-k", "Modality=KO", "-k", "SeriesInstanceUID", "127.0.0.1",
				String.valueOf(archivePort)).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps findscu from blocking on a full pipe.
		String out = new String(find.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		find.waitFor();
		return out.contains("[KO]");
	}

	/** the viewer as the README starts it, with the archive as config.archive=, on the medium's patient */
	private void startViewer() throws Exception {
		// Skips rather than fails without a display; in the key object test this comes after the
		// archive has been started.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (xvfb-run)");
		Path area = Files.createTempDirectory(work, "viewer");
		Files.copy(EQUINOX.resolve("viewer/config.ini"), area.resolve("config.ini"));
		// The Java of the running tests launches the OSGi framework, with the cache path, the
		// viewer's DICOM port, the archive as AE@host:port, and the patient.
		List<String> command = List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				EQUINOX.resolve("plugins/org.eclipse.osgi.jar").toString(), "-clean", "-configuration", area.toString(), "-consoleLog",
				"config.cache=" + work.resolve("cache"), "dicom.port=" + viewerPort,
				"config.archive=ORTHANC@127.0.0.1:" + archivePort, "patientID=PID1");
		// Output goes to console.log in work; each start truncates it, so after a restart the log
		// holds only the second run.
		viewer = new ProcessBuilder(command).directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("console.log").toFile()).start();
		// Waits up to 180 s for a window whose title starts with the viewer's name.
		assertNotNull(StartIT.waitForWindow("DeepUnity Viewer [^\"]*", 180),
				() -> "no main window; console: " + StartIT.tail(work.resolve("console.log")));
	}
}
