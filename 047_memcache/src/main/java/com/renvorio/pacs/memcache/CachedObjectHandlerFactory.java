/*
 * Lazily creates one factory instance, whose class name comes from FactorySelector, and returns
 * the handler extension records it provides. The instance is built by reflection through its
 * no-argument constructor.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.core.ExtensionRecord;
import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Singleton to lookup extensions to the CachedObjectHandler extension point.
 */
public abstract class CachedObjectHandlerFactory {
	private static CachedObjectHandlerFactory implementation = null;

	/**
	 * Returns the list of CachedObjectHandlers.
	 * 
	 * @return list of handler extensions
	 */
	public static List<ExtensionRecord> getHandlers() {
		// The first call triggers initialize; later calls reuse the stored instance.
		if (implementation == null)
			initialize();
		return implementation.getHandlersInt();
	}

	protected abstract List<ExtensionRecord> getHandlersInt();

	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(CachedObjectHandlerFactory.class.getName()));
			implementation = (CachedObjectHandlerFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			// Any reflection failure becomes an unchecked exception and leaves implementation
			// null, so the next call tries again.
			throw new RuntimeException("failed to create factory " + CachedObjectHandlerFactory.class.getName(), ex);
		}
	}
}
