/*
 * Lazily creates one process-wide factory whose concrete class name comes from FactorySelector,
 * instantiates it by reflection through its no-arg constructor, and hands out the cycle list
 * provider that subclass supplies.
 */
package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class CycleListProviderFactory {

	private static CycleListProviderFactory implementation;

	/**
	 * Get the singleton instance of this factory.
	 */
	public static synchronized CycleListProviderFactory getInstance() {
		// The first call runs initialize; later calls return the cached instance.
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Get the cycle list that is associated with the main image area.
	 */
	public ICycleListProvider getCycleListProvider() {
		// Delegates to the static singleton rather than to this object, so it returns null or
		// fails until getInstance has run.
		return implementation.getCycleListProviderInt();
	}

	protected abstract ICycleListProvider getCycleListProviderInt();


	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(CycleListProviderFactory.class.getName()));
			implementation = (CycleListProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
				| SecurityException e) {			
			ex = e;
		}
		// Any reflection failure becomes a RuntimeException and implementation stays null, so the
		// next getInstance call tries again.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + CycleListProviderFactory.class.getName(), ex);
		}
	}
}
