/*
 * Lazily creates a single factory implementation of the class whose name
 * FactorySelector.createFactory returns for this class's name. It then hands out the
 * IPixelDataFrameProvider that implementation gives.
 */
package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Abstract factory giving the registered {@link IPixelDataFrameProvider}.
 */
public abstract class PixelDataFrameProvider {

	/**
	 * Set only by initialize, under the class lock that both static methods take.
	 */
	private static PixelDataFrameProvider implementation;

	protected PixelDataFrameProvider() {
	}

	/**
	 * @return the registered provider, or null if none is registered
	 */
	public static synchronized IPixelDataFrameProvider getInstance() {
		if (implementation == null) {
			initialize();
		}
		// Past initialize, implementation is either set or an exception has been thrown, so this
		// never dereferences null.
		return implementation.getProvider();
	}

	protected abstract IPixelDataFrameProvider getProvider();

	private static synchronized void initialize() {
		try {
			// The selected class needs an accessible no-argument constructor. Any reflective
			// failure is wrapped in a RuntimeException, leaving implementation null, so the next
			// getInstance tries again.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PixelDataFrameProvider.class.getName()));
			implementation = (PixelDataFrameProvider) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new RuntimeException("failed to create factory " + PixelDataFrameProvider.class.getName(), e);
		}
	}
}
