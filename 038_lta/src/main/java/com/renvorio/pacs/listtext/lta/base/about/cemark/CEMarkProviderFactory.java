package com.renvorio.pacs.listtext.lta.base.about.cemark;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Catalog for the available {@link ICEMarkProvider}s.
 */
public abstract class CEMarkProviderFactory {

	/**
	 * Returns a collection of all available {@link ICEMarkProvider}s.<br>
	 * 
	 * @return a collection of {@link ICEMarkProvider}s
	 */
	public abstract Iterable<ICEMarkProvider> getCEMarkProviders();

	/**
	 * Returns the singular instance.
	 * 
	 * @return the unique instance
	 */
	public static CEMarkProviderFactory getInstance() {
		return implementation;
	}

	/**
	 * Built once when the class is initialized; getInstance never creates another instance and
	 * returns this same object on every call.
	 */
	private static CEMarkProviderFactory implementation = initialize();

	/**
	 * The class name comes from FactorySelector and needs a public no-argument constructor. Any
	 * reflection failure is rethrown unchecked, so class initialization fails and getInstance
	 * cannot be used.
	 */
	private synchronized static CEMarkProviderFactory initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(CEMarkProviderFactory.class.getName()));

			return (CEMarkProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | java.lang.SecurityException e) {
			ex = e;
		}
		throw new RuntimeException("Failed to create factory " + CEMarkProviderFactory.class.getName(), ex);
	}
}
