package com.renvorio.pacs.thirdparty.dcm4che3;

import javax.imageio.ImageIO;

/**
 * Prepares the DICOM library at bundle start: ImageIO plugins packed in the bundle are found only
 * through the bundle's class loader, so they are registered with it as context class loader.
 */
public class Dcm4Che3Initializer {

	/**
	 * Only the static init is used.
	 */
	private Dcm4Che3Initializer() {
	}

	public static void init() {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// Plugin scanning uses the context class loader, so it must see this bundle's classes.
		thread.setContextClassLoader(Dcm4Che3Initializer.class.getClassLoader());
		try {
			ImageIO.scanForPlugins();
		} finally {
			// Restored even when scanning throws, so the caller's thread keeps its own loader.
			thread.setContextClassLoader(previous);
		}
	}
}
