/*
 * Finds the monitor query interface through the Eclipse extension registry, at the extension point
 * named in IMonitorQueryInterface. The first configuration element whose class attribute can be
 * instantiated is returned; ones that fail are logged and skipped. An extension with no elements
 * throws IllegalStateException, and null comes back when nothing could be created.
 */
package com.dordarex.config;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

class MonitorQueryInterfaceFactoryEclipseImpl extends MonitorQueryInterfaceFactory {

	public MonitorQueryInterfaceFactoryEclipseImpl() {
		super();
	}

	@Override
	protected IMonitorQueryInterface getInterfaceInt() {
        // The lookup and instantiation repeat on every call, since nothing is cached here.
        IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IMonitorQueryInterface.EXT_PT);

        IExtension[] extensions = extp.getExtensions();
        for (IExtension ex : extensions) {
	        IConfigurationElement[] ces = ex.getConfigurationElements();
	        if (ces == null || ces.length == 0) {
	            throw new IllegalStateException("No ApplicationLauncher implementation found"); } //$NON-NLS-1$
	        for (IConfigurationElement ce : ces) {
	            try {
	                return (IMonitorQueryInterface) ce.createExecutableExtension("class"); } //$NON-NLS-1$
	            catch (CoreException e) {
	                ALogger.getLogger(MonitorQueryInterfaceFactoryEclipseImpl.class).error("Factory exception", e); } } } //$NON-NLS-1$
        return null;
	}

}
