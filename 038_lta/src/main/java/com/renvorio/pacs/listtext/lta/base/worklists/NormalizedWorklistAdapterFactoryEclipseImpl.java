/*
 * Collects normalized worklist adapters from the Eclipse extension registry when constructed and
 * hands them to the base factory's public getter. The "class" attribute of each configuration
 * element is instantiated and appended to a list shared by all instances. Later calls only return
 * that list.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class NormalizedWorklistAdapterFactoryEclipseImpl extends NormalizedWorklistAdapterFactory {

	private static final ALogger log = ALogger.getLogger(NormalizedWorklistAdapterFactoryEclipseImpl.class);

	private static List<INormalizedWorklistAdapter> adapters = new ArrayList<INormalizedWorklistAdapter>();
	
	public NormalizedWorklistAdapterFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint("com.renvorio.pacs.listtext.lta.base.NormalizedWorklistAdapter");
		// A CoreException from any element skips the remaining elements of that extension, but the
		// loop still goes on to the next extension.
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce != null && ce.length != 0) {
				try {
					for (IConfigurationElement c : ce) {
						adapters.add((INormalizedWorklistAdapter) c.createExecutableExtension("class"));
					}
				} catch (CoreException e) {
					log.error("Factory exception", e);
				}
			} else {
				log.debug("No normalized worklist adapter implementations found!");
			}
		}

	}

	@Override
	protected List<INormalizedWorklistAdapter> getNormalizedWorklistAdaptersImpl() {
		// Returns the shared list itself, not a copy or a read-only view.
		return adapters;
	}

}
