/*
 * Builds the menu contributor list from the Eclipse extension registry once, in the constructor,
 * which the base factory calls by reflection. The "class" attribute of each configuration element
 * is instantiated as a contributor, in registry order. getContributorsImpl only reads that list
 * afterwards.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation using the Eclipse extension registry.
 */
class NormalizedWorklistMenuContributorFactoryEclipseImpl extends NormalizedWorklistMenuContributorFactory {

	private static final ALogger log = ALogger.getLogger(NormalizedWorklistMenuContributorFactoryEclipseImpl.class);

	private List<INormalizedWorklistMenuContributor> contributors = new ArrayList<INormalizedWorklistMenuContributor>();
	
	public NormalizedWorklistMenuContributorFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint("com.renvorio.pacs.listtext.lta.base.NormalizedWorklistMenuContributor");

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce != null && ce.length != 0) {
				// A CoreException on one element skips the remaining elements of the same
				// extension. Other extensions are still processed.
				try {
					for (IConfigurationElement c : ce) {
						contributors.add((INormalizedWorklistMenuContributor) c.createExecutableExtension("class"));
					}
				} catch (CoreException e) {
					log.error("Factory exception", e);
				}
			} else {
				log.debug("No worklist menu contributor implementations found!");
			}
		}
	}
	
	@Override
	protected List<INormalizedWorklistMenuContributor> getContributorsImpl() {
		// Callers get a read-only view, so the list cannot be changed through the factory.
		return Collections.unmodifiableList(contributors);
	}

}
