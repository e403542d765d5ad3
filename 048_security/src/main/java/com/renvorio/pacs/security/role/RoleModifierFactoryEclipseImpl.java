/*
 * Creates all role modifiers registered at IRoleModifier.EXT_PT once, in the constructor, from
 * each element's "class" attribute, and keeps them in a list that getModifiersInt returns.
 */
package com.renvorio.pacs.security.role;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class RoleModifierFactoryEclipseImpl extends RoleModifierFactory {

	/**
	 * Filled only by the constructor, and this same list is returned on every call.
	 */
	private List<IRoleModifier> modules = new Vector<IRoleModifier>();

	/**
	 * Instantiates a new RoleModifierFactoryEclipseImpl.
	 */
	public RoleModifierFactoryEclipseImpl() {

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IRoleModifier.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce == null || ce.length == 0) {
				// An extension with no elements aborts construction, so
				// RoleModifierFactory.initialize then fails as a whole.
				throw new IllegalStateException("No role  modifier implementation found");
			}
			// The try wraps the loop, so one failed creation skips that extension's later elements
			// but not other extensions.
			try {
				for (IConfigurationElement c : ce) {
					IRoleModifier modifier = (IRoleModifier) c.createExecutableExtension("class");
					modules.add(modifier);
				}
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}
	}

	@Override
	protected List<IRoleModifier> getModifiersInt() {
		return modules;
	}

}
