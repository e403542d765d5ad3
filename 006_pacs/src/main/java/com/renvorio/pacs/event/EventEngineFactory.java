/*
 * Holds the single event-engine factory, created on the first getInstance call by reflectively
 * instantiating the class that FactorySelector names for this class. Because getInstance is
 * synchronized, creation happens once. A reflection failure throws RuntimeException and leaves the
 * field null for a retry. Every call goes through getEngineInt, which lets the implementation
 * initialize the engine lazily.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Utility for retrieving an instance {@link IEventEngine}
 */
public abstract class EventEngineFactory implements IEventEngineFactory {

	private static EventEngineFactory implementation = null;
	
	/**
	 * @return an instance of the {@link IEventEngine}
	 */
	public static synchronized IEventEngine getInstance() {
		if (null == implementation)
			implementation = initialize();
		
		return implementation.getEngineInt();
	}

	private static EventEngineFactory initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(EventEngineFactory.class.getName()));
			return (EventEngineFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new RuntimeException("failed to create factory " + EventEngineFactory.class.getName(), e);
		}
	}
}
