/*
 * Starts built Equinox configurations as child processes on the run's X display and checks them
 * from outside. Windows are found by parsing xwininfo output, keys and clicks are sent with
 * xdotool, and audit records are read from a UDP socket. Each test keeps its process in the shared
 * field so that the after-each step can end it. The static helpers for tools, media and log tails
 * are also used by other integration tests.
 */
package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Starts each program as the README does (Equinox with the built configuration) on the X display of the run and
 * looks at its first window with the X tools.
 */
class StartIT {

	private static final Path EQUINOX = Paths.get("target", "equinox").toAbsolutePath();
	private Process program;

	/**
	 * Asks the process to end first and forces it only after 20 seconds, so a program that hangs
	 * while closing cannot hold up later tests.
	 */
	@AfterEach
	void stop() throws Exception {
		if (program != null && program.isAlive()) {
			program.destroy();
			if (!program.waitFor(20, TimeUnit.SECONDS)) {
				program.destroyForcibly();
			}
		}
	}

	/** java -jar plugins/org.eclipse.osgi.jar -clean -configuration <copy of the program's configuration> -consoleLog */
	private Process start(String configuration, Path workingDirectory, String... arguments) throws IOException {
		return start(area(configuration), workingDirectory, arguments);
	}

	/**
	 * Each start gets a fresh temporary area with a copy of the built config.ini, so -clean and
	 * the run's own state never touch the built configuration.
	 */
	private static Path area(String configuration) throws IOException {
		Path area = Files.createTempDirectory("equinox-" + configuration);
		Files.copy(EQUINOX.resolve(configuration).resolve("config.ini"), area.resolve("config.ini"));
		return area;
	}

	/**
	 * Skips rather than fails when DISPLAY is unset, and the child inherits that display.
	 * Arguments after -consoleLog are the program's own key=value arguments, and its combined
	 * output goes to console.log in the working directory, where tail reads it.
	 */
	private Process start(Path area, Path workingDirectory, String... arguments) throws IOException {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (xvfb-run)");
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-jar", EQUINOX.resolve("plugins/org.eclipse.osgi.jar").toString(), "-clean", "-configuration", area.toString(),
				"-consoleLog"));
		command.addAll(List.of(arguments));
		ProcessBuilder builder = new ProcessBuilder(command).directory(workingDirectory.toFile()).redirectErrorStream(true)
				.redirectOutput(workingDirectory.resolve("console.log").toFile());
		return builder.start();
	}

	static String waitForWindow(String namePattern, int seconds) throws Exception {
		return waitForWindow(namePattern, seconds, List.of());
	}

	/** The id of the first window not among the given ones whose name matches, waiting up to the given seconds. */
	static String waitForWindow(String namePattern, int seconds, List<String> others) throws Exception {
		// Polls once a second, and the seconds are widened to long before multiplying. Returns
		// null on timeout, which the tests turn into a failed assertNotNull.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			for (String id : windows(namePattern)) {
				if (!others.contains(id)) {
					return id;
				}
			}
			Thread.sleep(1000);
		}
		return null;
	}

	/** The ids of the windows whose name matches, as xwininfo lists them. */
	static List<String> windows(String namePattern) throws Exception {
		// Group 1 takes the hex id, and the name must fill the quotes: a line such as   0x1e00007
		// "Main" gives 0x1e00007 for the pattern Main. MULTILINE lets ^ match at each line, and
		// the required leading whitespace keeps xwininfo's unindented header line out.
		Pattern line = Pattern.compile("^\\s+(0x[0-9a-f]+) \"(" + namePattern + ")\"", Pattern.MULTILINE);
		Process p = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true).start();
		String tree = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is read to its end before waiting, so a long tree cannot fill the pipe and
		// stall xwininfo.
		p.waitFor();
		List<String> ids = new ArrayList<>();
		Matcher m = line.matcher(tree);
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	static void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@Test
	void viewerOpensItsMainWindowAndExitsThroughTheProgram() throws Exception {
		Path work = Files.createTempDirectory("viewer");
		program = start("viewer", work, "dicom.port=" + DicomTestPeers.freePort());
		String window = waitForWindow("DeepUnity Viewer [^\"]*", 180);
		assertNotNull(window, () -> "no main window; console: " + tail(work.resolve("console.log")));
		// the program binds Alt+F4 to its exit action, which asks before it ends the program
		xdotool("mousemove", "640", "500", "click", "1");
		// The windows open before Alt+F4 are remembered, so the exit question is found as the
		// first new window of any name.
		List<String> before = windows(".+");
		xdotool("key", "alt+F4");
		assertNotNull(waitForWindow(".+", 60, before), "no exit question");
		xdotool("key", "Return");
		assertTrue(program.waitFor(120, TimeUnit.SECONDS), "the viewer did not end");
		// After the confirmed question the program must end with exit code 0.
		assertEquals(0, program.exitValue());
	}

	/** The offline flag reaches the integration framework; the start and the exit are audited. */
	@Test
	void viewerStartedOfflineTellsTheIntegrationFrameworkAndAuditsItsStartAndStop() throws Exception {
		// The socket on a free loopback port receives the UDP audit records; the 120-second
		// timeout makes receive throw, which fails the test, when no record comes.
		try (DatagramSocket repository = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			repository.setSoTimeout(120_000);
			Path work = Files.createTempDirectory("viewer");
			Path area = area("viewer");
			// The .offline marker and an Enterprise.xml whose auditing host and port point at the
			// socket go into the configuration area before the start, so this test builds its area
			// itself.
			Files.createDirectories(area.resolve("pacs"));
			Files.createFile(area.resolve("pacs/.offline"));
			Files.writeString(area.resolve("pacs/Enterprise.xml"), "<PacsConfiguration><Enterprise><Config Key=\"auditing\">"
					+ "<Config Key=\"host\" Type=\"String\">127.0.0.1</Config><Config Key=\"port\" Type=\"Long\">"
					+ repository.getLocalPort() + "</Config></Config></Enterprise></PacsConfiguration>");
			program = start(area, work, "dicom.port=" + DicomTestPeers.freePort());
			assertNotNull(waitForWindow("DeepUnity Viewer [^\"]*", 180), () -> "no main window; console: " + tail(work.resolve("console.log")));
			// Application Activity: Application Start, then Application Stop
			awaitAudit(repository, "110120");
			assertTrue(Files.readString(work.resolve("console.log")).contains("Integration framework started (offline=true)"));
			xdotool("mousemove", "640", "500", "click", "1");
			List<String> before = windows(".+");
			xdotool("key", "alt+F4");
			assertNotNull(waitForWindow(".+", 60, before), "no exit question");
			xdotool("key", "Return");
			// The stop record is awaited on the same socket, and any records that come before it
			// are skipped.
			awaitAudit(repository, "110121");
		}
	}

	/** Reads audit records until one holds the given code (a timeout fails the test). */
	private static void awaitAudit(DatagramSocket repository, String code) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		// Records without the code are dropped, and only the received length of each record is
		// decoded.
		do {
			repository.receive(packet);
		} while (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).contains(code));
	}

	@Test
	void viewerStartedWithItsLauncherIdOpensItsMainWindow() throws Exception {
		Path work = Files.createTempDirectory("viewer");
		// The same start with a launcher id given as an argument must still reach the main window.
		program = start("viewer", work, "launcher=IMPAXEE", "dicom.port=" + DicomTestPeers.freePort());
		assertNotNull(waitForWindow("DeepUnity Viewer [^\"]*", 180), () -> "no main window; console: " + tail(work.resolve("console.log")));
	}

	@Test
	void cdViewerShowsTheDisclaimerFirstAndEndsOnExitWithTheChooserOpen() throws Exception {
		// The medium directory is also the working directory; with two studies on the medium, the
		// CD viewer shows its chooser after the disclaimer, and the chooser is told apart by the
		// dash in its title pattern.
		Path medium = Files.createTempDirectory("medium");
		makeMedium(medium, 2);
		program = start("cdviewer", medium);
		String disclaimer = waitForWindow("DeepUnity Media Viewer", 180);
		assertNotNull(disclaimer, () -> "no disclaimer; console: " + tail(medium.resolve("console.log")));
		// accept: the dialog's first button, "I understand"
		xdotool("mousemove", "--window", disclaimer, "186", "132", "click", "1");
		// two studies on the medium: the study chooser
		assertNotNull(waitForWindow("DeepUnity Media Viewer - [^\"]*", 60), () -> "no study chooser; console: " + tail(medium.resolve("console.log")));
		// exit (Alt+F4, asked once) while the chooser is open ends the program
		List<String> before = windows(".+");
		xdotool("key", "alt+F4");
		assertNotNull(waitForWindow(".+", 60, before), "no exit question");
		xdotool("key", "Return");
		assertTrue(program.waitFor(120, TimeUnit.SECONDS), "the CD viewer did not end");
	}

	/** A DICOMDIR made by dcmtk's dcmmkdir over one small image of each of the given number of studies. */
	static void makeMedium(Path medium, int studies) throws Exception {
		// Study i gets a UID ending in i, patient PID<i>, accession ACC<i> and one image
		// IMG/IM<i>; for 2 studies, dcmmkdir indexes IMG/IM1 and IMG/IM2 of two patients into
		// DICOMDIR in the medium root.
		Files.createDirectories(medium.resolve("IMG"));
		for (int i = 1; i <= studies; i++) {
			String uid = "1.2.826.0.1.3680043.2.1125.9." + i;
			Path dump = medium.resolve("p" + i + ".dump");
			Files.write(dump, List.of("(0002,0010) UI =LittleEndianExplicit", "(0008,0016) UI =SecondaryCaptureImageStorage",
					"(0008,0018) UI [" + uid + ".1.1]", "(0008,0020) DA [2024010" + i + "]", "(0008,0030) TM [120000]",
					"(0008,0050) SH [ACC" + i + "]", "(0008,0060) CS [OT]", "(0008,0090) PN []", "(0010,0010) PN [Test^Patient" + i + "]",
					"(0010,0020) LO [PID" + i + "]", "(0010,0030) DA [19700101]", "(0010,0040) CS [O]", "(0020,000d) UI [" + uid + "]",
					"(0020,000e) UI [" + uid + ".1]", "(0020,0010) SH [S" + i + "]", "(0020,0011) IS [1]", "(0020,0013) IS [1]",
					"(0020,0020) CS []", "(0028,0002) US 1", "(0028,0004) CS [MONOCHROME2]", "(0028,0010) US 2", "(0028,0011) US 2",
					"(0028,0100) US 8", "(0028,0101) US 8", "(0028,0102) US 7", "(0028,0103) US 0", "(7fe0,0010) OB 00\\40\\80\\ff"),
					StandardCharsets.US_ASCII);
			run(medium, "dump2dcm", "--write-file", dump.toString(), "IMG/IM" + i);
		}
		run(medium, "dcmmkdir", "--recurse", "IMG");
		assertTrue(Files.exists(medium.resolve("DICOMDIR")));
	}

	/**
	 * Runs a tool in the given directory with inherited output and fails with the joined command
	 * line as message when its exit code is not 0.
	 */
	static void run(Path directory, String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).directory(directory.toFile()).inheritIO().start().waitFor(),
				String.join(" ", command));
	}

	static String tail(Path log) {
		try {
			List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
			return String.join("\n", lines.subList(Math.max(0, lines.size() - 40), lines.size()));
		} catch (IOException e) {
			return e.toString();
		}
	}
}
