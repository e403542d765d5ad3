package com.renvorio.pacs.tools;

import com.renvorio.pacs.jna.wintools.WTSUtil;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Detects a Citrix (ICA) terminal session and names it.
 */
public class CitrixUtils {
	private static final Logger log = Logger.getLogger(CitrixUtils.class);

	private static final String SESSION_NAME = "SESSIONNAME";
	private static final String ICA_PREFIX = "ICA";

	private CitrixUtils() {
	}

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows");
	}

	/**
	 * True if this program runs in a Citrix ICA session (Windows session name ICA-...).
	 */
	public static boolean isRunningInCitrixEnviroment() {
		String session = System.getenv(SESSION_NAME);
		// Only on Windows. The prefix is compared ignoring case, so "ica-tcp#0" counts as ICA.
		return isWindows() && session != null && session.toUpperCase(Locale.ENGLISH).startsWith(ICA_PREFIX);
	}

	/**
	 * The name of the client of this terminal session, else the session name.
	 */
	public static String getUniqueSessionName() {
		String name = null;
		if (isWindows()) {
			try {
				name = WTSUtil.getWTSClientName();
			} catch (Throwable e) {
				log.warn("Could not query the terminal session client name", e);
			}
		}
		if (name == null || name.isEmpty()) {
			name = System.getenv(SESSION_NAME);
		}
		// Can still be null off Windows when SESSIONNAME is not set.
		return name;
	}
}
