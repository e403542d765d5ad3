/*
 * Loads normalized worklist providers from the Eclipse extension registry once, in the
 * constructor, and answers the base factory's queries from two structures built there. A list
 * holds the providers sorted by ascending priority, and a map indexes them by type ID for direct
 * lookup. The filtered queries walk the sorted list, so their new result lists keep priority
 * order.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation that relies on the Eclipse extension registry.
 */
class NormalizedWorklistProviderFactoryEclipseImpl extends NormalizedWorklistProviderFactory {

	private static final ALogger log = ALogger.getLogger(NormalizedWorklistProviderFactoryEclipseImpl.class);
	/**
	 * This list is re-sorted by priority after every insertion, and every query that returns a
	 * list relies on that order.
	 */
	private final List<INormalizedWorklistProvider> providers = new ArrayList<INormalizedWorklistProvider>();
	/**
	 * Keyed by type ID. If two providers share an ID, the later one replaces the earlier one here,
	 * while both stay in the list.
	 */
	private final Map<String, INormalizedWorklistProvider> typesToProviders = new HashMap<String, INormalizedWorklistProvider>();

	public NormalizedWorklistProviderFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint("com.renvorio.pacs.listtext.lta.base.NormalizedWorklistProvider");

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce != null && ce.length != 0) {
				// A CoreException on one element skips the remaining elements of that extension.
				// Providers already added stay registered.
				try {
					for (IConfigurationElement c : ce) {
						INormalizedWorklistProvider p = (INormalizedWorklistProvider) c.createExecutableExtension("class");
						typesToProviders.put(p.getType().getID(), p);
						providers.add(p);
						// Sorting after each add keeps the list ordered at every step.
						// Collections.sort is stable, so equal priorities stay in registration
						// order. Example: priorities 5, 1, 5 added in that order end up as 1, 5,
						// 5, with the two 5s in the order they were registered.
						Collections.sort(providers, NormalizedWorklistProviderComparator.get());
					}
				} catch (CoreException e) {
					log.error("Factory exception", e);
				}
			} else {
				log.warn("No worklist provider implementations found!");
			}
		}
	}

	@Override
	protected Collection<String> getProviderTypesImpl() {
		List<String> types = new ArrayList<String>(providers.size());
		for (INormalizedWorklistProvider p : providers) {
			types.add(p.getType().getID());
		}

		return types;
	}

	@Override
	protected Collection<String> getProviderTypesImpl(INormalizedWorklistProvider.ImplementationType type) {
		List<String> list = new ArrayList<String>(providers.size());
		for (INormalizedWorklistProvider p : providers) {
			// Calling equals on the given type tolerates providers whose implementation type is
			// null. A null argument throws NullPointerException.
			if (type.equals(p.getImplementationType())) {
				list.add(p.getType().getID());
			}
		}

		return list;
	}

	@Override
	protected INormalizedWorklistProvider getProviderImpl(String type) {
		return typesToProviders.get(type);
	}

	@Override
	protected Collection<INormalizedWorklistProvider> getProvidersImpl() {
		// Returns a read-only view in priority order. isAllowed in the add-to-worklist action uses
		// it to check whether any provider exists.
		return Collections.unmodifiableList(providers);
	}

	@Override
	protected Collection<INormalizedWorklistProvider> getProvidersImpl(INormalizedWorklistProvider.ImplementationType type) {
		List<INormalizedWorklistProvider> list = new ArrayList<INormalizedWorklistProvider>(providers.size());
		for (INormalizedWorklistProvider p : providers) {
			if (type.equals(p.getImplementationType())) {
				list.add(p);
			}
		}

		return list;
	}

	private static class NormalizedWorklistProviderComparator implements Comparator<INormalizedWorklistProvider> {
		private static NormalizedWorklistProviderComparator instance;

		public static synchronized NormalizedWorklistProviderComparator get() {
			if (instance == null) {
				instance = new NormalizedWorklistProviderComparator();
			}

			return instance;
		}

		@Override
		public int compare(INormalizedWorklistProvider p1, INormalizedWorklistProvider p2) {
			// Equal priorities compare as 0, so the stable sort keeps their insertion order.
			return Integer.compare(p1.getPriority(), p2.getPriority());
		}

	}

}
