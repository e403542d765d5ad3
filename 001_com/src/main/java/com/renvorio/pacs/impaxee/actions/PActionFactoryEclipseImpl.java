/*
 * Collects PAction instances from the plugin extension registry for one hierarchy level. Each
 * configuration element of every extension under PAction.EXT_PT is read, and an object is created
 * from its "class" attribute only when its level matches.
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

class PActionFactoryEclipseImpl extends PActionFactory {

	public PActionFactoryEclipseImpl() {
	}

	@Override
	protected List<PAction> getActionsInt(int hierarchyLevel) {
		List<PAction> actions = new ArrayList<PAction>(100);

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(PAction.EXT_PT);

		for (IExtension ex : extp.getExtensions()) {

			IConfigurationElement[] ces = ex.getConfigurationElements();
			// An extension with no configuration elements aborts the whole lookup, even if other
			// extensions would have supplied actions.
			if (ces == null || ces.length == 0)
				throw new IllegalStateException("No ApplicationLauncher implementation found");

			for (IConfigurationElement ce : ces) {
				try {
					String level = ce.getAttribute("hierarchyLevel");
					// An element without a hierarchyLevel attribute counts as level 0, so asking
					// for level 0 gets those plus any marked "0"; asking for 2 gets only elements
					// marked "2".
					if (level == null && hierarchyLevel == 0
							|| level != null && Integer.parseInt(level) == hierarchyLevel) {
						actions.add((PAction) ce.createExecutableExtension("class"));
					}
				} catch (CoreException e) {
					// A CoreException from creating the instance is logged and that element is
					// skipped, so the list can be shorter than the number of matching elements.
					ALogger.getLogger(PActionFactoryEclipseImpl.class).error("Factory exception", e);
				}
			}
		}
		return actions;
	}
}
