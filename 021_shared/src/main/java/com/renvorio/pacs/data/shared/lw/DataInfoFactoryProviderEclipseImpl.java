/*
 * Supplies the data info factory from the Eclipse extension registry by creating the class
 * attribute of each element contributed to one extension point.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DataInfoFactoryProviderEclipseImpl extends DataInfoFactoryProvider {

	private IDataInfoFactory factory;

	public DataInfoFactoryProviderEclipseImpl() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without a registry the factory stays null.
		if (registry == null) {
			return;
		}

		IExtensionPoint extp = registry.getExtensionPoint("com.renvorio.pacs.data.shared.DataInfoFactory");

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();

			for (IConfigurationElement c : ce) {
				try {
					// Each successful creation overwrites the previous one, so the last element
					// that loads wins; failures are logged and skipped.
					factory = (IDataInfoFactory) c.createExecutableExtension("class");
				} catch (CoreException e) {
					ALogger.getLogger(DataInfoFactoryProviderEclipseImpl.class).error("DataInfoNode Provider", e);
				}
			}
		}
	}

	@Override
	public IDataInfoFactory getFactory() {
		// May be null when nothing loaded.
		return this.factory;
	}
}
