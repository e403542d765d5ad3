/*
 * Indexes contributions to the background-service extension point by their extension's simple
 * identifier at construction. On request, it instantiates an indexed element's "class" as a
 * Runnable and runs it on a new thread. startupAll starts every indexed service and counts the
 * successes; startup starts one service by identifier.
 */
package com.renvorio.pacs.services;

import com.renvorio.pacs.logging.ALogger;

import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class BackgroundServiceFactoryEclipseImpl extends BackgroundServiceFactory {
	private static final ALogger LOGGER = ALogger.getLogger(BackgroundServiceFactoryEclipseImpl.class);

	protected Hashtable<String, IConfigurationElement> map = new Hashtable<String, IConfigurationElement>();
	
	public BackgroundServiceFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(BACKGROUND_SERVICE_EXT_PT);
		for (IExtension extension : extp.getExtensions()) {
			for (IConfigurationElement ce : extension.getConfigurationElements()) {
				try {
					// Keyed by extension, not by element, so an extension with several
					// configuration elements keeps only its last one. A null identifier makes
					// Hashtable throw, which is logged here.
					map.put(extension.getSimpleIdentifier(), ce);
				} catch (Exception e) {
					LOGGER.error("Error occured in BackgroundServiceFactoryEclipseImpl() {}", e);
				}
			}
		}
	}

	@Override
	protected int startupAll() {
		int started = 0;
		for(Iterator<IConfigurationElement> it = map.values().iterator(); it.hasNext();) {
			try {
				IConfigurationElement ce = it.next();
				LOGGER.info("Started:" + ce.getAttribute("class"));
				// The thread is named after the extension's simple identifier. Any failure,
				// including a class that is not Runnable, is logged and not counted.
				new Thread((Runnable)ce.createExecutableExtension("class"), 
						ce.getDeclaringExtension().getSimpleIdentifier()).start();
				started++;
			} catch (Throwable th) {
				LOGGER.error("Error occured in BackgroundServiceFactoryEclipseImpl.startupAll() {}", th);
			}
		}
		return started;
	}

	@Override
	protected boolean startup(String extension) {
		try {
			IConfigurationElement cfgEl = map.get(extension);
			if( cfgEl == null)
				return false;
			// Unlike startupAll, this thread gets a default name, and each call starts another
			// thread for the same service.
			new Thread((Runnable)cfgEl.createExecutableExtension("class")).start();
			return true;
		} catch (Throwable th) {
			LOGGER.error("Error occured in BackgroundServiceFactoryEclipseImpl.startup() {}", th);
			return false;
		}
	}
}
