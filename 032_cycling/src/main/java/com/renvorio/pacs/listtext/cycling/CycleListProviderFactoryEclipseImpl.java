/*
 * Looks up every extension registered at the cycle list provider extension point in the Eclipse
 * registry and creates an object from each configuration element's "class" attribute. The first
 * provider created is kept; any later one is still created but only logged.
 */
package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class CycleListProviderFactoryEclipseImpl extends CycleListProviderFactory {
	private ICycleListProvider cyclelistProvider = null;

	public CycleListProviderFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
				ICycleListProvider.EXT_PT);
		

		for (IExtension ex : extp.getExtensions()) {
			// should have exactly 1 extension
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// Constructor exceptions reach initialize wrapped in InvocationTargetException, so
			// this surfaces from getInstance as a RuntimeException.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No cyclelist provider implementation found");
			}
			try {
				// there may be multiple config elements
					for (IConfigurationElement c : ce) {
						ICycleListProvider provider = (ICycleListProvider) c.createExecutableExtension("class");
						// only the first provider in the list is used
						if (cyclelistProvider == null) {
							this.cyclelistProvider = provider;
						}
						else {
							ALogger.getLogger("Factory").error("Multiple CycleLists");
						}
					}
			} catch (CoreException e) {
				// A CoreException skips the rest of this extension's elements and moves to the
				// next extension.
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}

	}

	@Override
	protected ICycleListProvider getCycleListProviderInt() {
		// Null if no extension produced a provider.
		return cyclelistProvider;
	}
}
