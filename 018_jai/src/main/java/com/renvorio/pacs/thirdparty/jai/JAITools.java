package com.renvorio.pacs.thirdparty.jai;

import javax.imageio.ImageIO;

/**
 * Makes the ImageIO codec plugins on the class path (readers and writers for JPEG lossless,
 * JPEG-LS and JPEG 2000, if any are installed) known to ImageIO before the pixel data coders
 * look them up by MIME type.
 */
public class JAITools {

	private static boolean initialized = false;

	/**
	 * Registers the ImageIO plugins found on the class path, once; pixel data is decoded in
	 * memory, so ImageIO's disk cache is switched off.
	 */
	public static synchronized void init() {
		if (initialized) {
			return;
		}
		ImageIO.scanForPlugins();
		ImageIO.setUseCache(false);
		// Set only after both calls return, so a call that throws leaves init to be tried again on
		// the next call.
		initialized = true;
	}

	private JAITools() {
	}
}
