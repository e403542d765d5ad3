/*
 * Gives access to the registered normalized worklist providers through one lazily created
 * instance, whose concrete class name comes from FactorySelector. Every public query delegates to
 * a protected abstract counterpart, so subclasses decide how providers are found and stored. The
 * add-to-worklist action calls get().getProvider(type) to look up a provider by type ID and read
 * its implementation type.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

public abstract class NormalizedWorklistProviderFactory {

	private static NormalizedWorklistProviderFactory implementation;

	protected NormalizedWorklistProviderFactory() {
	}

	public static synchronized NormalizedWorklistProviderFactory get() {
		// The instance is created on first use under the class lock. A failed creation leaves the
		// field null, so the next call retries.
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public Collection<String> getProviderTypes() {
		return getProviderTypesImpl();
	}

	public Collection<String> getProviderTypes(INormalizedWorklistProvider.ImplementationType type) {
		return getProviderTypesImpl(type);
	}

	/**
	 * The Eclipse-registry implementation returns null for an unknown type.
	 * NormalizedAddToWorklistAction treats that as neither legacy nor UWL.
	 */
	public INormalizedWorklistProvider getProvider(String type) {
		return getProviderImpl(type);
	}

	public Collection<INormalizedWorklistProvider> getProviders() {
		return getProvidersImpl();
	}

	public Collection<INormalizedWorklistProvider> getProviders(INormalizedWorklistProvider.ImplementationType type) {
		return getProvidersImpl(type);
	}

	protected abstract Collection<String> getProviderTypesImpl();

	protected abstract Collection<String> getProviderTypesImpl(INormalizedWorklistProvider.ImplementationType type);

	protected abstract Collection<INormalizedWorklistProvider> getProvidersImpl();

	protected abstract INormalizedWorklistProvider getProviderImpl(String type);

	protected abstract Collection<INormalizedWorklistProvider> getProvidersImpl(INormalizedWorklistProvider.ImplementationType type);

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(
					FactorySelector.createFactory(NormalizedWorklistProviderFactory.class.getName()));
			implementation = (NormalizedWorklistProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + NormalizedWorklistProviderFactory.class.getName(),
					ex);
		}
	}

}
