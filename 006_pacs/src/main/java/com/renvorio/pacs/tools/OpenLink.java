package com.renvorio.pacs.tools;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Hands files and links to the programs the operating system associates with them.
 */
public class OpenLink {
	private static final Logger log = Logger.getLogger(OpenLink.class);

	private OpenLink() {
	}

	/**
	 * Opens the file with its associated program.
	 * 
	 * @return <code>true</code> if the file was handed on
	 */
	public static boolean openFile(File file) {
		try {
			// Checked first because Desktop throws on headless systems or for unsupported actions.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				// True only means the file was handed on. Whether the program managed to open it
				// is not known.
				Desktop.getDesktop().open(file);
				return true;
			}
			log.warn("Opening files is not supported here: " + file);
		} catch (Exception e) {
			log.error("Could not open " + file, e);
		}
		return false;
	}

	/**
	 * Opens the link in the browser.
	 * 
	 * @return <code>true</code> if the link was handed on
	 */
	public static boolean openLink(String link) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				// A malformed link throws URISyntaxException, which is logged below.
				Desktop.getDesktop().browse(new URI(link));
				return true;
			}
			log.warn("Opening links is not supported here: " + link);
		} catch (Exception e) {
			log.error("Could not open " + link, e);
		}
		return false;
	}

	/**
	 * Prints the file with its associated program.
	 * 
	 * @return <code>true</code> if the file was handed on for printing
	 */
	public static boolean printFile(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.PRINT)) {
				Desktop.getDesktop().print(file);
				return true;
			}
			log.warn("Printing files is not supported here: " + file);
		} catch (Exception e) {
			log.error("Could not print " + file, e);
		}
		return false;
	}
}
