package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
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
 * Checked by use in the full viewer on Orthanc: "New hanging protocol" opens the hanging editor and,
 * confirmed, the new protocol hangs the image it was made from; a snapshot captured into it and
 * confirmed shows its image, also when hung again after the other snapshot. The viewer runs on an X
 * server of its own (1920x1200), so that the places clicked are those of its layout on that screen.
 */
class HangingCaptureIT {

	private static final Path EQUINOX = Paths.get("target", "equinox").toAbsolutePath();
	/** The middle of the image area on a 1920x1200 screen. */
	private static final Rectangle IMAGE = new Rectangle(900, 300, 700, 600);

	private Process xvfb;
	private Process orthanc;
	private Process viewer;
	private String display;

	@AfterEach
	void stop() throws Exception {
		// The viewer first, then the archive it uses, then the X server it runs on.
		stop(viewer, orthanc, xvfb);
	}

	/** Ends the viewer, the archive and the X server that a test of the full viewer started. */
	static void stop(Process viewer, Process orthanc, Process xvfb) throws Exception {
		ArchiveStartIT.stopViewer(viewer);
		DicomTestPeers.stop(orthanc);
		if (xvfb != null) {
			xvfb.destroy();
			xvfb.waitFor(20, TimeUnit.SECONDS);
		}
	}

	/** An X server of its own (1920x1200), so that the places clicked are those of the viewer's layout. */
	static Process startXvfb() throws Exception {
		// -displayfd 1 lets Xvfb pick a free display and write its number to stdout once ready;
		// -nolisten tcp keeps it local.
		return new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1920x1200x24", "-nolisten", "tcp").start();
	}

	/** The display name that the X server wrote when it was ready. */
	static String display(Process xvfb) throws Exception {
		// Blocks until that line; a written "1" gives ":1".
		return ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.US_ASCII)).readLine().trim();
	}

	@Test
	void newHangingProtocolAndACapturedSnapshotShowTheirImages() throws Exception {
		// Gated on a display like the other full-viewer tests; all X work below goes to the test's
		// own server.
		assumeTrue(System.getenv("DISPLAY") != null, "needs X (xvfb-run)");
		xvfb = startXvfb();
		display = display(xvfb);

		Path work = Files.createTempDirectory("hanging");
		Path medium = work.resolve("medium");
		StartIT.makeMedium(medium, 1);
		int archivePort = DicomTestPeers.freePort();
		int viewerPort = DicomTestPeers.freePort();
		orthanc = ArchiveStartIT.startOrthanc(work, archivePort, viewerPort);
		StartIT.run(medium, "storescu", "-aec", "ORTHANC", "127.0.0.1", String.valueOf(archivePort), "IMG/IM1");

		Path area = work.resolve("viewer");
		Files.createDirectories(area);
		Files.copy(EQUINOX.resolve("viewer/config.ini"), area.resolve("config.ini"));
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-jar", EQUINOX.resolve("plugins/org.eclipse.osgi.jar").toString(), "-clean", "-configuration", area.toString(),
				"-consoleLog", "dicom.port=" + viewerPort, "config.archive=ORTHANC@127.0.0.1:" + archivePort,
				"config.cache=" + work.resolve("cache"), "patientID=PID1"));
		ProcessBuilder builder = new ProcessBuilder(command).directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("console.log").toFile());
		// The viewer runs on the test's own server, so every coordinate clicked below refers to
		// 1920x1200.
		builder.environment().put("DISPLAY", display);
		viewer = builder.start();
		Path console = work.resolve("console.log");
		assertNotNull(waitForWindow("DeepUnity Viewer [^\"]*", 180), () -> "no main window; console: " + StartIT.tail(console));
		assertTrue(imageShows(display, 90), () -> "no image; console: " + StartIT.tail(console));

		// the hanging list's menu (right click on the first protocol): New hanging protocol; opened at
		// once after the first image, the menu sometimes led to no editor (no menu left on screen)
		Thread.sleep(3000);
		// Right click (button 3) on the first protocol, then a left click on the menu entry.
		click(3, 90, 1027);
		click(1, 165, 1078);
		assertNotNull(waitForWindow("[^\"]*Hanging: [^\"]*", 30), () -> "no hanging editor; console: " + StartIT.tail(console));
		pressOk();
		assertTrue(imageShows(display, 30), () -> "the new protocol shows no image; console: " + StartIT.tail(console));

		// the snapshot list's menu (right click on snapshot 1): its first entry captures a snapshot
		click(3, 60, 1146);
		click(1, 166, 1115);
		assertNotNull(waitForWindow("[^\"]*Hanging: [^\"]*", 30), () -> "no hanging editor; console: " + StartIT.tail(console));
		pressOk();
		assertTrue(imageShows(display, 30), () -> "the captured snapshot shows no image; console: " + StartIT.tail(console));
		// snapshot 1, then the captured snapshot 2 again
		click(1, 60, 1146);
		// Lets snapshot 1 hang before snapshot 2 is chosen.
		Thread.sleep(3000);
		click(1, 60, 1165);
		assertTrue(imageShows(display, 30), () -> "the captured snapshot hung again shows no image; console: " + StartIT.tail(console));
		// A NullPointerException anywhere in the console fails the test, even when every image
		// showed.
		assertFalse(Files.readString(console).contains("NullPointerException"), () -> StartIT.tail(console));
	}

	/** The editor's OK button, at the foot of the editor on a 1920x1200 screen. */
	private void pressOk() throws Exception {
		// Gives the editor time before OK, and the hanging time after it.
		Thread.sleep(2000);
		click(1, 943, 1023);
		Thread.sleep(3000);
	}

	private void click(int button, int x, int y) throws Exception {
		xdotool("mousemove", String.valueOf(x), String.valueOf(y), "click", String.valueOf(button));
		// 1.5 s after each click for menus and windows to appear.
		Thread.sleep(1500);
	}

	private void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
		builder.environment().put("DISPLAY", display);
		// xdotool must exit with 0; a failed move or click fails the test here.
		assertEquals(0, builder.start().waitFor());
	}

	/** The id of the first window whose name matches, waiting up to the given seconds. */
	private String waitForWindow(String namePattern, int seconds) throws Exception {
		// Matches an xwininfo -tree line: indent, hex window id, then the quoted name, which the
		// pattern must match as a whole.
		Pattern line = Pattern.compile("^\\s+(0x[0-9a-f]+) \"(" + namePattern + ")\"", Pattern.MULTILINE);
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			Process p = new ProcessBuilder("xwininfo", "-display", display, "-root", "-tree").redirectErrorStream(true).start();
			Matcher m = line.matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			p.waitFor();
			if (m.find()) {
				return m.group(1);
			}
			Thread.sleep(1000);
		}
		return null;
	}

	/** A grey pixel of the test image in the image area within the given seconds, seen on the viewer's display. */
	static boolean imageShows(String display, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// A new JVM for each check, because Robot captures the display its own JVM started on,
			// not the test's server.
			ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), HangingCaptureIT.class.getName());
			builder.environment().put("DISPLAY", display);
			Process p = builder.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			p.waitFor();
			// The child prints "grey" or "none"; a child that fails prints neither, which counts
			// as no image yet.
			if (out.contains("grey")) {
				return true;
			}
			Thread.sleep(1000);
		}
		return false;
	}

	/** Run on the viewer's display: prints "grey" when the image area holds a grey pixel. */
	public static void main(String[] args) throws Exception {
		// The same grey test as ArchiveStartIT.imageShows, on the fixed IMAGE area.
		BufferedImage shot = new Robot().createScreenCapture(IMAGE);
		for (int y = 0; y < shot.getHeight(); y += 4) {
			for (int x = 0; x < shot.getWidth(); x += 4) {
				int rgb = shot.getRGB(x, y);
				int r = (rgb >> 16) & 0xff;
				if (r > 0x20 && r < 0xe0 && r == ((rgb >> 8) & 0xff) && r == (rgb & 0xff)) {
					System.out.println("grey");
					return;
				}
			}
		}
		System.out.println("none");
	}
}
