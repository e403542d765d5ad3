package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.tools.Trilean;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Asks the registered {@link ICacheStorageDecision}s, in registration order, whether decoded
 * pixel data is kept in the cache; the first defined answer wins.
 */
public abstract class CacheStorageDecisionFactory {

	private static CacheStorageDecisionFactory implementation;

	protected CacheStorageDecisionFactory() {
	}

	public static synchronized CacheStorageDecisionFactory getInstance() {
		// getInstance and initialize lock the same class, so only one instance is made.
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * @return true if the decoded pixels of the image are kept in the cache; true as well when no
	 *         decision is defined
	 */
	public boolean cacheDecompressedImages(IImagePixel imagePixel) {
		for (ICacheStorageDecision decision : getDecisions()) {
			Trilean result = decision.cacheDecompressedImages(imagePixel);
			if (result != Trilean.UNDEFINED) {
				return Trilean.toPrimitiveBoolean(result);
			}
		}
		// With no decisions, or only UNDEFINED answers, decoded pixels are kept.
		return true;
	}

	protected abstract List<ICacheStorageDecision> getDecisions();

	private static synchronized void initialize() {
		try {
			// FactorySelector gives the class name to use; that class needs a no-argument
			// constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(CacheStorageDecisionFactory.class.getName()));
			implementation = (CacheStorageDecisionFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// Any failure is rethrown unchecked and implementation stays null, so the next
			// getInstance tries again.
			throw new RuntimeException("failed to create factory " + CacheStorageDecisionFactory.class.getName(), e);
		}
	}
}
