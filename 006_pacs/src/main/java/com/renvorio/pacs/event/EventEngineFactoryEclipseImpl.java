/*
 * Loads the event engine from IEventEngine.EXT_PT, which must have exactly one extension with
 * exactly one configuration element, and initializes the engine on the first request rather than
 * at construction.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class EventEngineFactoryEclipseImpl extends EventEngineFactory {
	private static final ALogger LOGGER = ALogger
			.getLogger(EventEngineFactoryEclipseImpl.class);

	private IEventEngine eventEngine;
	
	private boolean doInit = true;

	public EventEngineFactoryEclipseImpl() {
		IExtensionPoint extp = RegistryFactory.getRegistry()
				.getExtensionPoint(IEventEngine.EXT_PT);
		IExtension[] extensions = extp.getExtensions();
		if (extensions == null || extensions.length == 0) {
			throw new IllegalStateException("no event engine implementation found");
		}
		
		IConfigurationElement[] ce = extensions[0].getConfigurationElements();
		if (ce == null || ce.length == 0) {
			throw new IllegalStateException("no event engine implementation found");
		}
		
		// The empty checks run first so that extensions[0] and ce[0] exist. For example, either
		// two extensions or one extension with two elements fails here.
		if (extensions.length>1 || ce.length>1) {
			throw new IllegalStateException("More than one event engine implementation found.");
		}
		
		try {
			eventEngine = (IEventEngine)ce[0].createExecutableExtension("class");
		} catch (CoreException e) {
			LOGGER.error("Error occured in EventEngineFactoryEclipseImpl() {}", e);
		}
	}

	@Override
	public IEventEngine getEngineInt() {
		// This runs under the synchronized EventEngineFactory.getInstance, so init runs once. A
		// reentrant call made from inside init receives the engine before its init has finished.
		if (doInit) {
			doInit = false;
			// flag is cleared before init so that a reentrant call does not init again
			eventEngine.init();
		}
		return eventEngine;
	}

}
