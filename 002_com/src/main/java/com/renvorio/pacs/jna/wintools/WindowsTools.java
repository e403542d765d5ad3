package com.renvorio.pacs.jna.wintools;

/**
 * Offers several useful native methods to tweak the user experience on Windows
 * machines.
 */
public class WindowsTools {

	private static final double VERSION_VISTA = 6.0;
	private static final double VERSION_WINDOWS_7 = 6.1;
	private static final double VERSION_WINDOWS_81 = 6.3;

	/** Don't enable high-DPI on this process */
	public static final int PROCESS_DPI_UNAWARE = 0;
	/** Enable high-DPI and don't allow WM_DPICHANGED messages to change the DPI */
	public static final int PROCESS_SYSTEM_DPI_AWARE = 1;
	/** Enable high-DPI and use WM_DPICHANGED to learn about DPI scale changes */
	public static final int PROCESS_PER_MONITOR_DPI_AWARE = 2;
	
	private static WindowsTools instance;
	
	/**
	 * Parsed once per instance; a value like "10.0" becomes 10.0, anything unparsable becomes -1
	 * and disables both native calls.
	 */
	private double osVersion = getOSVersion();
	private boolean isLinux = isLinux();

	private WindowsTools() {
	}

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public synchronized static WindowsTools getInstance() {
		if (instance == null) {
			instance = new WindowsTools();
		}

		return instance;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "FE_FLOATING_POINT_EQUALITY", justification = "can be ignored because osVersion is not a real double (version number)")
	public int enableComposition(boolean state) {
		// Exact matches only: composition is toggled on 6.0 and 6.1 alone, and -1 is returned
		// everywhere else.
		if (!isLinux && ((osVersion == VERSION_VISTA) || (osVersion == VERSION_WINDOWS_7))) {
			return IWinToolsComposition.INSTANCE.DwmEnableComposition(state ? 1 : 0);
		}
		return -1;
	}

	/**
	 * Enables the per-monitor awareness mode.
	 */
	public void setPerMonitorDPIAwareness() {
		setDPIAwareness(PROCESS_PER_MONITOR_DPI_AWARE);
	}

	/**
	 * Enables the DPI awareness of the process.
	 * 
	 * @param state
	 *            an int value that indicates the desired DPI awareness. Can be
	 *            {@link #PROCESS_DPI_UNAWARE},
	 *            {@link #PROCESS_SYSTEM_DPI_AWARE} or
	 *            {@link #PROCESS_PER_MONITOR_DPI_AWARE}
	 */
	public int setDPIAwareness(int state) {
		// Needs 6.3 or later, where shcore offers the call; on older versions -1 is returned and
		// the DLL is never loaded.
		if (!isLinux && osVersion >= VERSION_WINDOWS_81) {
			return IWinToolsDPI.INSTANCE.SetProcessDpiAwareness(state);
		}
		return -1;
	}

	private double getOSVersion() {
		try {
			return Double.parseDouble(System.getProperty("os.version"));
		} catch (Exception ex) {
			// A missing or non-numeric os.version ends up here.
			return -1;
		}
	}
	
	private boolean isLinux() {
	    try {
	        // A missing os.name throws and is treated as not Linux.
	        return System.getProperty("os.name").equalsIgnoreCase("linux");
	    } catch (Exception ex) {
	        return false;
	    }
	}
}
