/*
 * Picks and holds the one process-wide provider factory: getInstance creates it on first use by
 * loading the class whose name FactorySelector.createFactory returns for this class's name and
 * calling its no-argument constructor. Callers then ask that instance for the list of advanced
 * filter entry providers, which each subclass supplies.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced.internal;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.listtext.lta.filter.advanced.IAdvancedFilterEntryProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class AdvancedFilterEntryProviderFactory
{

	private static AdvancedFilterEntryProviderFactory implementation;

	/**
	 * Synchronized, so concurrent first calls create only one instance; if creation throws,
	 * implementation stays null and the next call tries again.
	 */
	public static synchronized AdvancedFilterEntryProviderFactory getInstance()
	{
		if (implementation == null)
		{
			initialize();
		}
		return implementation;
	}

	public List<IAdvancedFilterEntryProvider> getAdvancedFilterEntryProviders()
	{
		return implementation.getIAdvancedFilterEntryProvidersInt();
	}

	/**
	 * @return Liste aller verfügbaren AdvancedFilterEntryProvider
	 */
	protected abstract List<IAdvancedFilterEntryProvider> getIAdvancedFilterEntryProvidersInt();

	private static synchronized void initialize()
	{
		Exception ex = null;
		try
		{
			Class<?> clazz = Class.forName(FactorySelector.createFactory(AdvancedFilterEntryProviderFactory.class.getName()));
			implementation = (AdvancedFilterEntryProviderFactory) clazz.getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException |
				InvocationTargetException | NoSuchMethodException | SecurityException e)
		{
			ex = e;
		}
		if (ex != null)
		{
			// Every reflective failure is rethrown as a RuntimeException that keeps the original
			// exception as its cause.
			throw new RuntimeException("failed to create factory " + AdvancedFilterEntryProviderFactory.class.getName(), ex);
		}
	}

}
