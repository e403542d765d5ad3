/*
 * Holds one lazily created data-finder factory. The class to create is the name FactorySelector
 * returns for this class's name, and it must have a no-argument constructor.
 */
package com.renvorio.pacs.listtext.lta.datafinder;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class DataFinderFactory {
	
	private static DataFinderFactory implementation;

	public static synchronized DataFinderFactory getInstance() {
		if(implementation == null)
			initialize();
		return implementation;
	}
	
	/**
	 * Delegates to the singleton implementation, not to this, so the instance this is called on
	 * does not matter once getInstance has run.
	 */
	public List<IDataFinder> getDataFinders() {
		return implementation.getDataFindersInt();
	}
	
	protected abstract List<IDataFinder> getDataFindersInt();
	
	/**
	 * Reflection failures are wrapped in a RuntimeException, and implementation stays null, so the
	 * next getInstance call tries again.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			// get the factory implementation class name from the factory selector
			Class<?> clazz = Class.forName(FactorySelector.createFactory(DataFinderFactory.class.getName()));
			// create new instance
			implementation = (DataFinderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + DataFinderFactory.class.getName(), ex);
		}
	}
}
