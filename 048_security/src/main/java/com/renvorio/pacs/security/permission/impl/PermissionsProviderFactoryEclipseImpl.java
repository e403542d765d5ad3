/*
 * Finds permission providers by scanning the Eclipse extension registry at
 * IPermissionsProvider.EXT_PT and creating the class named in each element's "class" attribute.
 * Nothing is cached: each call builds a new list and new provider objects.
 */
package com.renvorio.pacs.security.permission.impl;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.IPermissionsProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class PermissionsProviderFactoryEclipseImpl extends PermissionsProviderFactory {

	/**
	 * Collects the permissions providers registered at the extension point.
	 */
	@Override
	protected List<IPermissionsProvider> getPermissionsProvidersInt() {
		List<IPermissionsProvider> modules = new ArrayList<IPermissionsProvider>();
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IPermissionsProvider.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension with no elements aborts the whole scan with an exception, not just that
			// extension.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No role  modifier implementation found");
			}
			// The try wraps the loop, so a failure creating one element skips the rest of that
			// extension's elements, but other extensions are still scanned.
			try {
				for (IConfigurationElement c : ce) {
					IPermissionsProvider modifier = (IPermissionsProvider) c.createExecutableExtension("class");
					modules.add(modifier);
				}
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}
		// May be empty when every creation failed; the caller then logs and returns null.
		return modules;
	}

}
