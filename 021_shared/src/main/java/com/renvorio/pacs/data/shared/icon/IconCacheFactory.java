/*
 * Lazily creates one process-wide facade whose concrete class is named by FactorySelector. It
 * hands out the icon cache that this implementation supplies.
 */
package com.renvorio.pacs.data.shared.icon;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * This class defines a facade with a factory to create the icon cache
 * 
 * 
 */
public abstract class IconCacheFactory {

	private static IconCacheFactory implementation;

	/**
	 * Synchronized lazy creation; if initialize throws, implementation stays null and a later call
	 * tries again.
	 */
	public static synchronized IconCacheFactory getInstance() {
		if (null == implementation) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Delegates to the shared implementation rather than to this instance.
	 */
	public IIconCache getIconCache() {
		return implementation.getIconCacheInt();
	}

	protected abstract IIconCache getIconCacheInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(IconCacheFactory.class.getName()));
			// Requires an accessible no-argument constructor; reflection failures are rethrown
			// below as a RuntimeException.
			implementation = (IconCacheFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (null != ex) {
			throw new RuntimeException("failed to create factory " + IconCacheFactory.class.getName(), ex);
		}
	}
}
