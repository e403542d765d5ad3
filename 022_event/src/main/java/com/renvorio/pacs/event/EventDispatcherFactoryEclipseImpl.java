/*
 * Creates the event dispatcher once, at construction, from the first configuration element of the
 * first extension contributed to IEventDispatcher.EXT_PT, and returns it for every request.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class EventDispatcherFactoryEclipseImpl extends EventDispatcherFactory {
	
	private static final ALogger logger = ALogger.getLogger(EventDispatcherFactoryEclipseImpl.class);
	
	private static IEventDispatcher eventDispatcher;

	public EventDispatcherFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
				IEventDispatcher.EXT_PT);
		IExtension[] ext = extp.getExtensions();
		// Only the first extension is read; with none at all, ext[0] throws
		// ArrayIndexOutOfBoundsException, which the base factory reports as a failure to create
		// the factory.
		IConfigurationElement[] ce = ext[0].getConfigurationElements();
		if(ce == null || ce.length == 0){
			throw new IllegalStateException("no event dispatcher implementation found");
		}
		try {
			eventDispatcher =  (IEventDispatcher) ce[0].createExecutableExtension("class");
		} catch (CoreException e) {
			logger.warn("Error while trying to create event dispatcher", e);
		}
	}

	@Override
	protected IEventDispatcher getIEventDispatcherInt() {
		return eventDispatcher;
	}

}
