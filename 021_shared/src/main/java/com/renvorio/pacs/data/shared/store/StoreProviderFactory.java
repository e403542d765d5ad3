/*
 * Creates one process-wide store-provider factory on first request by loading the concrete class
 * whose name FactorySelector returns for this class's name, then hands out that factory's store
 * provider.
 */
package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class StoreProviderFactory {
	private static StoreProviderFactory implementation;

	public static synchronized StoreProviderFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}
	
	public IStoreProvider getStoreProvider() {
		return getStoreProviderInt();
	}

	protected abstract IStoreProvider getStoreProviderInt();
	
	
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			// The chosen class needs an accessible no-argument constructor; any reflective failure
			// is rethrown unchecked and leaves implementation null, so the next getInstance call
			// tries again.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(StoreProviderFactory.class.getName()));
			implementation = (StoreProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("Failed to create factory " + StoreProviderFactory.class.getName(), ex); //$NON-NLS-1$
		}
	}

}
