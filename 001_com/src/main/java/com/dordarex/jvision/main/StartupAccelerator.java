/*
 * A service tool that initialises several singletons on a separate thread during startup. The
 * thread is a daemon, so it does not keep the JVM running, and it runs at minimum priority. The
 * tag dictionary and the pixel decoder factory are always initialised. The action registry and the
 * icon preload run only when monitor scaling could be computed.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.serviceTools.IServiceTool;
import com.dordarex.jvision.vis.VisHRSetDefault;

public class StartupAccelerator implements IServiceTool, Runnable {

	private static final ALogger LOG = ALogger.getLogger(StartupAccelerator.class);

	public void start() {
		// start returns at once; all the work happens in run on the new thread.
		Thread t = new Thread(this, "Startup Acceleration");
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	@Override
	public void run() {

		// Initialize the TagDictionary early.
		TagDictionary.getInstance();
		// similar for the pixel data decoder factory
		PixelDataDecoderFactory.getInstance();

		// If scaling cannot be computed yet, the action registry and the icon preload are skipped
		// and only an info line is logged.
		if (!JVision2.computeScaling()) {
			LOG.info("Startup acceleration canceled, due to delayed monitor setup");
			return;
		}

		PActionRegistry.checkInit();
		VisHRSetDefault.preloadIcons();

		LOG.info("Startup acceleration finished");
	}

	/**
	 * Returns a fixed priority of -1.
	 */
	public int getPriority() {
		return -1;
	}
}
