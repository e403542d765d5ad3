/*
 * Builds data action templates from the Eclipse extension registry by creating an object from each
 * configuration element's "class" attribute. Each element is matched against its "compoundAction"
 * attribute, so one call returns either only compound templates or only the others.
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

class PDataActionFactoryEclipseImpl extends PDataActionFactory {

	public PDataActionFactoryEclipseImpl() {

	}

	@Override
	protected List<PDataAction> getDataActionsInt(boolean compoundActions) {
		List<PDataAction> actions = new ArrayList<PDataAction>(100) ;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extp = registry.getExtensionPoint(PDataAction.DATA_EXTENSION_POINT) ;
		
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ces = ex.getConfigurationElements();
			// One extension with no elements throws and aborts loading for all extensions.
			if (ces == null || ces.length == 0) {
				throw new IllegalStateException("No ApplicationLauncher implementation found");
			}
			for (IConfigurationElement ce : ces) {
				try {
					// A missing or non-"true" attribute parses as false, so such an element counts
					// as non-compound.
					if(Boolean.parseBoolean(ce.getAttribute("compoundAction")) == compoundActions) {
						actions.add((PDataAction)ce.createExecutableExtension("class")) ;
					}
				} catch(CoreException e) {
					// An element whose class can't be created is logged and skipped, and loading
					// goes on.
					ALogger.getLogger(PDataActionFactoryEclipseImpl.class).error("Factory exception", e) ;
				}
			}
		}
		return actions ;
	}

}
