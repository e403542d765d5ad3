/*
 * Collects role manager providers from the Eclipse extension registry by instantiating the class
 * attribute of every configuration element under one extension point. The base factory then
 * accepts the list only if it holds exactly one provider.
 */
package com.renvorio.pacs.security.role.impl;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.role.IRoleManagerProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class RoleManagerProviderFactoryEclipseImpl extends RoleManagerProviderFactory {
	

	@Override
	protected List<IRoleManagerProvider> getRoleManagerProvidersInt() {
			
		List<IRoleManagerProvider> modules = new ArrayList<IRoleManagerProvider>();
		
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
				"com.renvorio.pacs.security.RoleManagerProvider");

		for (IExtension ex : extp.getExtensions()) {
			
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension without configuration elements aborts the whole lookup instead of being
			// skipped.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No role  modifier implementation found");
			}
			
			// Because the try surrounds the inner loop, a CoreException on one element logs and
			// skips the rest of that extension's elements, but keeps providers already added and
			// continues with other extensions.
			try {
				for (IConfigurationElement c : ce)
				{
					// The cast requires the class named by the class attribute to implement
					// IRoleManagerProvider.
					IRoleManagerProvider modifier = (IRoleManagerProvider) c.createExecutableExtension("class");
					modules.add(modifier);
				}
			} catch (CoreException e) {
			
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}


		return modules;
	}	


	
}
