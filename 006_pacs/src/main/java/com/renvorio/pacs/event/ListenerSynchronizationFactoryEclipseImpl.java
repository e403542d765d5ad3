/*
 * Gets synchronization objects from the Eclipse extension registry. The constructor creates the
 * first configured class of the ListenerSynchronizationProvider extension once, just to learn its
 * runtime type. getListenerSyncInt then builds a new instance of that type on every call.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class ListenerSynchronizationFactoryEclipseImpl extends ListenerSynchronizationFactory {
	
	private static final ALogger LOGGER = ALogger.getLogger(ListenerSynchronizationFactoryEclipseImpl.class);
	
	private Class<? extends IListenerSynchronization> listenerSynchronizationCl;
	
	public ListenerSynchronizationFactoryEclipseImpl() {
		IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint("com.renvorio.pacs.core.shared.ListenerSynchronizationProvider");
		// Only the first extension is read, and below only its first configuration element.
		IConfigurationElement[] ce = extp.getExtensions()[0].getConfigurationElements();
		if (ce == null || ce.length == 0) {
			throw new IllegalStateException("no listener synchronization implementation found");
		}
		try {
			// The created object is dropped and only its class is kept. If creation fails, the
			// error is logged and the class stays null.
			listenerSynchronizationCl = ((IListenerSynchronization) ce[0].createExecutableExtension("class")).getClass();
		} catch (CoreException e) {
			LOGGER.error("Error occured in ListenerSynchronizationFactoryEclipseImpl() {}",e);
		}
	}

	@Override
	public IListenerSynchronization getListenerSyncInt() {
		try {
			// Each call returns a separate object, so callers share no synchronization state. Any
			// Throwable is logged and null is returned.
			return listenerSynchronizationCl.getDeclaredConstructor().newInstance();
		} catch (Throwable e2) {
			LOGGER.error("Error occured in ListenerSynchronizationFactoryEclipseImpl.getListenerSyncInt() {}",e2);
		}
		return null;
	}	

}
