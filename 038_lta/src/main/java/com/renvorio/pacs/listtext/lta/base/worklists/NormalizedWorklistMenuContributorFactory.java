/*
 * Lazily creates the single menu contributor factory, whose concrete class name comes from
 * FactorySelector, and exposes its contributor list. Callers use get(), then getContributors(),
 * which delegates to the subclass.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class NormalizedWorklistMenuContributorFactory {

	private static NormalizedWorklistMenuContributorFactory implementation;

	protected NormalizedWorklistMenuContributorFactory() {
	}

	public static synchronized NormalizedWorklistMenuContributorFactory get() {
		// Creation happens only on the first successful call. get and initialize are both
		// synchronized on the class, so concurrent callers share one instance.
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public List<INormalizedWorklistMenuContributor> getContributors() {
		return getContributorsImpl();
	}

	protected abstract List<INormalizedWorklistMenuContributor> getContributorsImpl();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(
					FactorySelector.createFactory(NormalizedWorklistMenuContributorFactory.class.getName()));
			implementation = (NormalizedWorklistMenuContributorFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// On failure the field stays null, so the exception reaches this caller and a later get()
		// tries again.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + NormalizedWorklistMenuContributorFactory.class.getName(),
					ex);
		}
	}

}
