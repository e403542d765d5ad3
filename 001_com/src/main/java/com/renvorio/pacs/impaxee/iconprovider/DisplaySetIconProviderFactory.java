/*
 * Lazily builds one process-wide factory by reflection on the first getInstance call, taking its
 * class name from FactorySelector. Class-level synchronization keeps concurrent first calls from
 * creating two instances. A failed lookup or instantiation is rethrown as RuntimeException and
 * INSTANCE stays null, so a later call tries again.
 */
package com.renvorio.pacs.impaxee.iconprovider;

import com.renvorio.pacs.core.FactorySelector;

import java.util.Collection;

public abstract class DisplaySetIconProviderFactory {

	private static DisplaySetIconProviderFactory INSTANCE;

	DisplaySetIconProviderFactory() {
	}

	public static synchronized DisplaySetIconProviderFactory getInstance() {
		if (INSTANCE == null)
			initialize();
		return INSTANCE;
	}

	/** Returns the available icon providers */
    public Collection<IDisplaySetIconProvider> getDisplaySetIconProviders() {
        // Reads from the shared instance, not from this object.
        return INSTANCE.getDisplaySetIconProviderInt();
    }

    protected abstract Collection<IDisplaySetIconProvider> getDisplaySetIconProviderInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector
					.createFactory(DisplaySetIconProviderFactory.class.getName()));
			INSTANCE = (DisplaySetIconProviderFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			ex = e;
		}
		if (ex != null)
			throw new RuntimeException("Failed to create factory " + DisplaySetIconProviderFactory.class.getName(),
			        ex);
	}

}
