/*
 * Creates a single factory lazily and exposes the keyword providers and the teaching file
 * configuration through it. The concrete class name comes from FactorySelector. Callers obtain the
 * factory through getInstance first. Subclasses supply the provider list and the configuration,
 * and the lookup helpers here search that list by id.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * The factory giving access to the keyword providers and the teaching file
 * configuration. The implementation is selected through the {@link FactorySelector}.
 */
public abstract class TCEProviderFactory {

	private static TCEProviderFactory implementation;
	
	public static synchronized TCEProviderFactory getInstance() {
		if (implementation == null)
			initialize();
		return implementation;
	}
	
	/**
	 * Ids come back in the order of the subclass's provider list, one per provider, with
	 * duplicates kept.
	 */
	public List<String> getKeywordProviderIdentifiers() {
		List<String> types = new ArrayList<String>();
		for (IKeywordProvider cp : getKeywordProviderInt())
			types.add(cp.getId());
		return types;
	}
	
	/**
	 * Searches the list in order, so the first provider whose id equals the argument wins; null
	 * means no provider matched.
	 */
	public IKeywordProvider getKeywordProvider(String id) {
		for (IKeywordProvider cp : getKeywordProviderInt())
			if (cp.getId().equals(id))
				return cp;
		return null;
	}

	public List<IKeywordProvider> getKeywordProviders() {
		return implementation.getKeywordProviderInt();
	}
	
	public ITeachingFileConfig getConfiguration() {
		return implementation.getConfigurationInt();
	}
	
	protected abstract List<IKeywordProvider> getKeywordProviderInt();
	protected abstract ITeachingFileConfig getConfigurationInt();

	/**
	 * Initializes the factory
	 */
	private static synchronized void initialize() {
		// Any reflection failure is wrapped in an unchecked exception, so getInstance throws
		// rather than returning null. Because implementation is then never assigned, a later call
		// tries to initialize again.
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector
					.createFactory(TCEProviderFactory.class.getName()));
			implementation = (TCEProviderFactory)clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException
				| SecurityException e) {
			ex = e;
		}

		if (ex != null) {
			throw new RuntimeException("failed to create factory "
					+ TCEProviderFactory.class.getName(), ex);
		}
	}

}
