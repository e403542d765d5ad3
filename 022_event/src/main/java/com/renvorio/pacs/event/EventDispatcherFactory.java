/*
 * Lazily builds a single dispatcher factory, choosing its class by name through FactorySelector
 * and creating it by reflection, then hands out that factory's dispatcher. Both methods
 * synchronize on the class, so concurrent first calls create only one implementation.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class EventDispatcherFactory {
	
	private static EventDispatcherFactory implementation;

	/** clients should use this method to get the IEventDispatcher implementation */
	public static synchronized IEventDispatcher getInstance(){
		if(implementation == null){
			initialize();
		}
		return implementation.getIEventDispatcherInt();
	}
	
	protected abstract IEventDispatcher getIEventDispatcherInt();
	
	private static synchronized void initialize(){
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(EventDispatcherFactory.class.getName()));
			// Needs a no-argument constructor; an exception thrown inside it arrives as
			// InvocationTargetException and is rethrown as a RuntimeException, leaving
			// implementation null so the next call tries again.
			implementation = (EventDispatcherFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			throw new RuntimeException("failed to create factory "+EventDispatcherFactory.class.getName(), ex);
		}
	}
	
}
