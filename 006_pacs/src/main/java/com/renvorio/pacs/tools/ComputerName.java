package com.renvorio.pacs.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * The name and address of this computer. The name is determined once.
 */
public class ComputerName {
	private static final Logger log = Logger.getLogger(ComputerName.class);

	private static String computerId;

	private ComputerName() {
	}

	/**
	 * The name of this computer: the Windows computer name, else the host name without its domain.
	 */
	public static synchronized String getComputerId() {
		// Computed on the first call and cached. Synchronized, so the lookup runs only once.
		if (computerId == null) {
			String name = System.getenv("COMPUTERNAME");
			if (name == null || name.isEmpty()) {
				try {
					name = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e) {
					log.warn("Could not determine the host name", e);
					name = "localhost";
				}
				// Only the host name is cut. Example: "pc7.site.lan" gives "pc7". With dot > 0, a
				// name that starts with a dot is kept whole.
				int dot = name.indexOf('.');
				if (dot > 0) {
					name = name.substring(0, dot);
				}
			}
			computerId = name;
		}
		return computerId;
	}

	/**
	 * The IP address of this computer, or null if it cannot be determined.
	 */
	public static String getComputerIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.warn("Could not determine the IP address", e);
			return null;
		}
	}
}
