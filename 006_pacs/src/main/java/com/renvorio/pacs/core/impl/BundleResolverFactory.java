/*
 * Lazily creates the single bundle-resolver factory, whose class is named by FactorySelector for
 * this class, and returns the resolver that factory supplies rather than the factory itself.
 * Creation runs under the class lock. A reflection failure is rethrown as RuntimeException and
 * leaves the field null, so a later call retries.
 */
package com.renvorio.pacs.core.impl;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.core.IBundleResolver;

import java.lang.reflect.InvocationTargetException;

public abstract class BundleResolverFactory {
	private static BundleResolverFactory implementation;

	public static synchronized IBundleResolver getInstance() {
		if (implementation == null) {
			initialize();
		}

		return implementation.getBundleResolverInt();
	}

	public abstract IBundleResolver getBundleResolverInt();

	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(BundleResolverFactory.class.getName()));
			implementation = (BundleResolverFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new RuntimeException("failed to create factory " + BundleResolverFactory.class.getName(), e);
		}
	}
}
