/*
 * Finds the current user's desktop directory. On Windows it reads the Desktop entry under the
 * Shell Folders registry key, trims it and substitutes %NAME% environment variables. If that gives
 * null or empty, it falls back to userprofile (or user.home) plus "Desktop". Other systems get
 * user.home unchanged.
 */
package com.renvorio.pacs.base.util;

import com.renvorio.pacs.logging.ALogger;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User desktop related util class
 * <p>
 * The class finds the user desktop directory path propery on windows OS
 * </p>
 */
public class DesktopUtils {

	/**
	 * Get the user desktop directory
	 */
	public static String getUserDesktop() {
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {

			// Get path from registry
			String path = getWindowsDesktopPath();
			if (path != null && !path.isEmpty()) {
				return path;
			}

			// Fall back than to old implementation
			String userHome = System.getenv("userprofile");
			if (userHome == null) {
				userHome = System.getProperty("user.home");
			}
			StringBuffer sbuf = new StringBuffer();
			sbuf.append(userHome);
			sbuf.append(File.separatorChar);
			sbuf.append("Desktop");
			return sbuf.toString();
		}
		return System.getProperty("user.home");
	}

	private static String getWindowsDesktopPath() {
		try {
			String value = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER,
					"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Desktop");
			if (value == null) {
				return null;
			}
			value = value.trim();
			return resolveWindowsEnvironmentVariables(value);
		}
		catch (Exception e) {
        	// Any failure of the registry lookup is logged and turns into null, which sends
        	// getUserDesktop to its fallback path.
        	ALogger.getLogger(DesktopUtils.class).error(null, e);
			return null;
		}
	}

	private static String resolveWindowsEnvironmentVariables(String s) {
		Matcher matcher = Pattern.compile("%[a-zA-Z]*%").matcher(s);
		StringBuffer sbuffer = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String variable = group.substring(1, group.length() - 1);
					// Backslashes are doubled because appendReplacement treats a backslash as an
					// escape; for example C:\Users\x is passed as C:\\Users\\x and is written as
					// C:\Users\x.
					String value = System.getenv(variable).replaceAll("\\\\", "\\\\\\\\");
					matcher.appendReplacement(sbuffer, value);
				}
				catch (Exception e) {
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

}
