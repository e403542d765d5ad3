/*
 * Gathers data action templates from every provider registered on the provider extension point:
 * each element's class is created as a PDataActionProvider, and its whole list is appended in the
 * order the registry gives.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

class PDataActionProviderFactoryEclipseImpl extends PDataActionProviderFactory {

	public PDataActionProviderFactoryEclipseImpl() {

	}

	@Override
	protected List<PDataAction> getDataActionsInt() {
		List<PDataAction> actions = new ArrayList<PDataAction>(100) ;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extp = registry.getExtensionPoint(PDataActionProvider.EXT_PT) ;
		
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ces = ex.getConfigurationElements();
			// One extension without elements throws and aborts the whole collection.
			if (ces == null || ces.length == 0) {
				throw new IllegalStateException("No ApplicationLauncher implementation found");
			}
			for (IConfigurationElement ce : ces) {
				try {
					PDataActionProvider provider = (PDataActionProvider)ce.createExecutableExtension("class") ;
					// No duplicate check here; clashing IDs are rejected later when the registry
					// fills its map.
					actions.addAll(provider.getDataActions()) ;
				} catch(CoreException e) {
					// Only CoreException is logged and skipped; exceptions from getDataActions
					// itself propagate.
					ALogger.getLogger(PDataActionProviderFactoryEclipseImpl.class).error("Factory exception", e) ;
				}
			}
		}
		return actions ;
	}

}
