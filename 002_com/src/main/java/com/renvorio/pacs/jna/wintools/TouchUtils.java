package com.renvorio.pacs.jna.wintools;

import com.renvorio.pacs.logging.ALogger;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.win32.W32APIOptions;

import org.apache.commons.lang3.SystemUtils;

/**
 * Try to detect touch screen
 */
public class TouchUtils {
	private static final ALogger log = ALogger.getLogger(TouchUtils.class);
	
	/**
	 * <p>
	 * System metric index for the maximum number of simultaneous touches
	 * supported by the installed digitizer, or 0 if there is none.
	 * </p>
	 */
	public static final int SM_MAXIMUMTOUCHES = 95;

	/**
	 * Null until the first call; after that the result is fixed for the life of the process.
	 */
	private static Boolean supportsTouchInput;
	
	/**
	 * @return
	 * 		<code>true</code> if the current device seems to have a touch-screen.
	 */
	public static synchronized boolean supportsTouchInput() {
		// Later changes to the disableTouchSupport property or to attached hardware are not picked
		// up once the value is cached.
		if (supportsTouchInput == null) {
			String disableTouchSupport = System.getProperty("disableTouchSupport");
			// parseBoolean ignores case, so "TRUE" also disables touch; any other value falls
			// through to detection.
			if (disableTouchSupport != null && Boolean.parseBoolean(disableTouchSupport)) {
				supportsTouchInput = false;
				return supportsTouchInput;
			}
			
			if (SystemUtils.IS_OS_WINDOWS) {
				// We have windows, we can check for touch support
				User32 extuser32 = Native.loadLibrary("user32", User32.class, W32APIOptions.DEFAULT_OPTIONS);
				int maxTouchSupported = extuser32.GetSystemMetrics(SM_MAXIMUMTOUCHES);
				log.debug("Device supports {} simultaneous touches", maxTouchSupported);
				// A digitizer reporting exactly one touch counts as no touch support here.
				supportsTouchInput = maxTouchSupported > 1;
			} else {
				// Non-Windows systems always report no touch support.
				supportsTouchInput = Boolean.FALSE;
			}
		}
		return supportsTouchInput;
	}
}
