package com.renvorio.pacs.listtext.lta.base.shutdown;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * A factory class to get the shutdown preparers.
 * You can get the shutdown preparers by calling the method {@link ShutdownPreparerFactory#getShutdownPreparers()}.
 * 
 */
public abstract class ShutdownPreparerFactory {

	/**
	 * Resolved once when the class is loaded, so a failure to create the configured factory
	 * surfaces as an error during class initialization.
	 */
	private static ShutdownPreparerFactory implementation = ShutdownPreparerFactory.initialize();

	/**
	 * Get the instance of the shutdown preparer factory.
	 * 
	 * @return the instance
	 */
	public static ShutdownPreparerFactory getInstance() {
		return ShutdownPreparerFactory.implementation;
	}

	/**
	 * Gets the shutdown preparers in the specific extension setting.
	 * 
	 * @return a {@link Iterable} interface which holds the shutdown preparers.
	 */
	public abstract Iterable<IShutdownPreparer> getShutdownPreparers();

	/**
	 * The concrete class name comes from FactorySelector and must have a public no-argument
	 * constructor; every reflective failure is rethrown unchecked, so this never returns null.
	 */
	private static synchronized ShutdownPreparerFactory initialize() {
		ShutdownPreparerFactory result = null;
		try {
			String factoryClass = FactorySelector.createFactory(ShutdownPreparerFactory.class.getName());
			Class<?> clazz = Class.forName(factoryClass);
			result = (ShutdownPreparerFactory) clazz.getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			throw new RuntimeException("Failed to create factory " + ShutdownPreparerFactory.class.getName(), ex);
		}

		return result;
	}

}
