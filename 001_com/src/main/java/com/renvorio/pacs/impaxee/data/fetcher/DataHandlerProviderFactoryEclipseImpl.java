/*
 * Eclipse-registry implementation of the factory. At construction it reads every extension of the
 * IDataHandlerProvider extension point, instantiates the class attribute of each extension's first
 * configuration element, and keeps the result for getDataHandlerProviderInt.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DataHandlerProviderFactoryEclipseImpl extends DataHandlerProviderFactory {

	private IDataHandlerProvider fetcherProvider;

	public DataHandlerProviderFactoryEclipseImpl() {
		final IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IDataHandlerProvider.EXT_PT);
		IExtension[] extension = extp.getExtensions();
		// Each extension overwrites fetcherProvider, so with several extensions the last one
		// created without a CoreException wins; with no extensions the field stays null.
		for (IExtension ex : extension) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce == null || ce.length == 0) {
				// An extension without configuration elements aborts the whole construction.
				throw new IllegalStateException("No ApplicationLauncher implementation found");
			}
			try {
				fetcherProvider = (IDataHandlerProvider) ce[0].createExecutableExtension("class");
			} catch (CoreException e) {
				// A failed instantiation is only logged, and any provider created for an earlier
				// extension stays in place.
				ALogger.getLogger(DataHandlerProviderFactoryEclipseImpl.class).error("Factory exception", e);
			}
		}
	}
	
	@Override
	protected IDataHandlerProvider getDataHandlerProviderInt() {
		return fetcherProvider;
	}

}
