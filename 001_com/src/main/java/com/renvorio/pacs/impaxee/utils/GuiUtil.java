package com.renvorio.pacs.impaxee.utils;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.main.JVision2;

public class GuiUtil {

	private static boolean isInitialized = false;
	private static boolean isOnColorMonitor;
	
	/**
	 * @return {@code true} if the main frame of JVision2 is on a color monitor. Always {@code false} if the
	 *         workstation is configured as monochrome. The result is determined once and then cached.
	 */
	public static boolean isOnColorMonitor() {
		// The check is made once and cached for the rest of the process; a later move of the main
		// frame to another monitor is not seen. The flags are not synchronized.
		if (!isInitialized) {
			if (Config.impaxee.workstation.MONITORS.Monochrome.get()) {
				isOnColorMonitor = false;
			} else {
				isOnColorMonitor = GUI.isOnColorMonitor(JVision2.getMainFrame());
			}
			isInitialized = true;
		}

		return isOnColorMonitor;
	}
}
