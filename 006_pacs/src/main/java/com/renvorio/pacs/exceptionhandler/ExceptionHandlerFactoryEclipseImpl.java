/*
 * Chooses the exception handler from the Eclipse extension registry once, in the constructor, and
 * returns the same object on every getListenerSyncInt call. Only the first configuration element
 * of the first extension is used.
 */
package com.renvorio.pacs.exceptionhandler;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class ExceptionHandlerFactoryEclipseImpl extends ExceptionHandlerFactory {

	private static final ALogger log = ALogger.getLogger(ExceptionHandlerFactoryEclipseImpl.class);

	private IExceptionHandler instance = null;

	public ExceptionHandlerFactoryEclipseImpl() {
		try {
			IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(IExceptionHandler.EXT_PT);
			IExtension[] extensions = extp.getExtensions();
			// With no extensions or no elements, instance stays null and the fallback below
			// applies.
			if (extensions.length > 0) {
				IConfigurationElement[] ce = extensions[0].getConfigurationElements();
				if (ce != null && ce.length > 0) {
					instance = ((IExceptionHandler) ce[0].createExecutableExtension("class"));
				}
			}
		} catch (Exception e) {
			// Lookup and creation errors are logged, not thrown, so construction still completes.
			log.error("Failed to instantiate exception handler implementation", e);
		}

		// safety measure: fallback
		if (instance == null) {
			log.debug("Using dummy implementation for the exception handler");
			instance = new DummyExceptionHandler();
		}
	}

	@Override
	public IExceptionHandler getListenerSyncInt() {
		return instance;
	}

}
