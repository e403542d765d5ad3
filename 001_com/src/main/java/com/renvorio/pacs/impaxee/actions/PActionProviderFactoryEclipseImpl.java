/*
 * Gathers actions from every provider plugged into the PActionProvider extension point. Each
 * configuration element of every extension is turned into a provider object via its "class"
 * attribute, and that provider's whole action list is appended in registry order.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

class PActionProviderFactoryEclipseImpl extends PActionProviderFactory {

	public PActionProviderFactoryEclipseImpl() {
	}

	@Override
	protected List<PAction> getActionsInt() {
		List<PAction> actions = new ArrayList<PAction>(100);

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(PActionProvider.EXT_PT);

		for (IExtension ex : extp.getExtensions()) {

			IConfigurationElement[] ces = ex.getConfigurationElements();
			// One extension with no configuration elements aborts the whole collection.
			if (ces == null || ces.length == 0)
				throw new IllegalStateException("No ApplicationLauncher implementation found");

			for (IConfigurationElement ce : ces) {
				try {
					PActionProvider provider = (PActionProvider) ce.createExecutableExtension("class");
					actions.addAll(provider.getActions());
				} catch (CoreException e) {
					// A provider that fails to instantiate is logged and skipped, so its actions
					// are missing from the result.
					ALogger.getLogger(PActionProviderFactoryEclipseImpl.class).error("Factory exception", e);
				}
			}
		}
		return actions;
	}
}
