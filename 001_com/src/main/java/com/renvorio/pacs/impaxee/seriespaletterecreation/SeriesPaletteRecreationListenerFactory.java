/*
 * Lazily creates one process-wide factory whose concrete class name comes from FactorySelector,
 * then hands out that factory's listener collection. Because getInstance is synchronized, only the
 * first caller runs initialize, and later callers reuse the same instance.
 */
package com.renvorio.pacs.impaxee.seriespaletterecreation;

import com.renvorio.pacs.core.FactorySelector;

import java.util.Collection;

public abstract class SeriesPaletteRecreationListenerFactory {

	private static SeriesPaletteRecreationListenerFactory instance;

	public static synchronized SeriesPaletteRecreationListenerFactory getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	public Collection<ISeriesPaletteRecreationListener> getSeriesPaletteRecreationListeners() {
		return instance.getSeriesPaletteRecreationListenersInt();
	}

	/**
	 * Returns the registered listeners ({@link ISeriesPaletteRecreationListener}).
	 * 
	 * @return collection of listeners
	 */
	protected abstract Collection<ISeriesPaletteRecreationListener> getSeriesPaletteRecreationListenersInt();

	/**
	 * Loads the selected class reflectively and calls its no-argument constructor. Any of the
	 * three reflective failures becomes a RuntimeException and leaves instance null, so a later
	 * getInstance call tries again.
	 */
	private static synchronized void initialize() {
		Class<?> clazz;
		Exception ex = null;
		try {
			clazz = Class.forName(FactorySelector.createFactory(SeriesPaletteRecreationListenerFactory.class.getName()));
			instance = (SeriesPaletteRecreationListenerFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("Failed to create factory " + SeriesPaletteRecreationListenerFactory.class.getName(), ex);
		}
	}
}
