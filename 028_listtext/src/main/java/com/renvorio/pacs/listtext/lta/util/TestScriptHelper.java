/*
 * Gives autotest scripts helper functions: createHelper hands out this very instance, whose
 * methods start external commands with their output sent to the log, recreate directories, read
 * UID lists from text files, and snapshot, store and compare images of named on-screen Swing
 * components. Image storing and comparing are delegated to TestScriptUtil, which saves PNG files
 * and reads them back as ARGB, the same type the snapshots here use.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.integration.IScriptHelperCreator;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.FileUtil;
import com.renvorio.pacs.tools.StreamReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRootPane;

import org.slf4j.Logger;

/**
 * Test script helper. Functions that should be available in autotest scripts.
 *
 */
public class TestScriptHelper implements IScriptHelperCreator {

	private static final ALogger log = ALogger.getLogger(TestScriptHelper.class);


	@Override
	public Object createHelper() {
		return this;
	}

	/**
	 * Starts the command without waiting for it, handing stdout to a StreamReader that logs at
	 * debug level and stderr to one that logs at error level; returns null when the start fails.
	 */
	public Process exec(String cmd, File workingDir) {
		try {
			Process proc = Runtime.getRuntime().exec(cmd, null, workingDir);
			new StreamReader(proc.getInputStream(), ((Logger) log)::debug).start();
			new StreamReader(proc.getErrorStream(), ((Logger) log)::error).start();
			return proc;
		} catch (IOException e) {
			log.error("Executing command '" + cmd + "' failed.", e);
			return null;
		}
	}


	/**
	 * Returns the exit code, or -1 when the command could not be started or the wait was
	 * interrupted.
	 */
	public int executeAndWait(String cmd, File workingDir) {
		int exitCode = -1;
		Process proc = exec(cmd, workingDir);
		if (proc != null) {
			try {
				exitCode = proc.waitFor();
			} catch (InterruptedException e) {
				log.debug("Waiting for process end interrupted.", e);
			}
		}
		return exitCode;
	}

	/**
	 * Removes an existing directory through FileUtil, then creates it again together with any
	 * missing parents; the mkdirs result is not checked.
	 */
	public void recreateDirectory(String dirname) {
		File dir = new File(dirname);
		if (dir.exists()) {
			FileUtil.remove(dir);
		}
		dir.mkdirs();
	}

	public String[] readUIDs(String filename) {
		return readLines(new File(filename));
	}

	/**
	 * Returns the trimmed non-blank lines, skipping those that start with '#'; the '#' test runs
	 * before trimming, so "  #x" is kept as "#x". A missing file or a read error yields an empty
	 * array instead of an exception.
	 */
	public static String[] readLines(File file) {
		if (!file.exists()) {
			log.warn("File " + file.getAbsolutePath() + " does not exists");
			return new String[0];
		}

		List<String> uids = new ArrayList<>();
		try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8); BufferedReader buffer = new BufferedReader(reader)) {
			String line;
			while ((line = buffer.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				line = line.trim();
				if (line.length() == 0)
					continue; // skip empty

				uids.add(line);
			}
			return uids.toArray(new String[uids.size()]);
		} catch (IOException e) {
			log.error("IO Error", e);
			return new String[0];
		}
	}

	/**
	 * Exact comparison: no differing pixel is allowed and no difference image is made; both images
	 * must be int-backed, otherwise the result is false.
	 */
	public boolean compareImages(BufferedImage image1, BufferedImage image2) {
		return TestScriptUtil.compareImagesInt(image1, image2, null, null, 0);
	}

	public void writeImage(BufferedImage image, String fileName) {
		TestScriptUtil.writeImage(image, fileName);
	}

	public BufferedImage readImage(String fileName) {
		return TestScriptUtil.readImage(fileName);
	}

	/**
	 * Zero tolerance and no alternate references; on a mismatch the difference image is written to
	 * fileName with ".png" appended.
	 */
	public boolean writeImageDifference(BufferedImage reference, BufferedImage image, String fileName) {
		return TestScriptUtil.writeImageDifference(reference, null, image, fileName, 0);
	}

	/**
	 * Searches the windows in the order Window.getWindows returns them and paints the first
	 * component whose name matches; returns null if none matches.
	 */
	public BufferedImage createImageOfComponent(String componentName) {
		Window[] windows = Window.getWindows();
		if (windows == null)
			return null;

		Component comp = null;
		for (Window window : windows) {
			comp = findComponentByName(window, componentName);
			if (comp != null)
				break;
		}
		if (comp != null) {
			// A component of zero width or height makes the BufferedImage constructor throw. ARGB,
			// as images read back by readImage, so a snapshot compares equal to its stored copy.
			BufferedImage image = new BufferedImage(comp.getWidth(),
					comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
			comp.paint(image.getGraphics());
			return image;
		}

		return null;
	}

	/**
	 * Depth-first search by name that checks comp itself first; a JRootPane is searched only
	 * through its content pane, so components held only in its other panes are not found.
	 * componentName must not be null.
	 */
	public Component findComponentByName(Component comp, String componentName) {
		if (componentName.equals(comp.getName()))
			return comp;
		
		if (comp instanceof Container)
			for (Component c : ((Container) comp).getComponents()) {
				Component nestedComp = null;
				if (componentName.equals(c.getName())) {
					nestedComp = c;
				} else if (c instanceof JRootPane) {
					nestedComp = findComponentByName(((JRootPane) c).getContentPane(), componentName);
				} else if (c instanceof Container) {
					nestedComp = findComponentByName(c, componentName);
				}
				if (nestedComp != null)
					return nestedComp;

			}
		return null;
	}
}
