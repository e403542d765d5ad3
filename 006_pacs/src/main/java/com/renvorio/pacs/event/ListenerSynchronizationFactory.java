/*
 * Builds one process-wide factory on first use and asks it for a synchronization object on every
 * getInstance call. The factory class name comes from FactorySelector, and the class is created by
 * reflection. The shared static field is guarded by the class lock, so concurrent first calls
 * create only one factory.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class ListenerSynchronizationFactory implements IListenerSynchronizationFactory{

	private static ListenerSynchronizationFactory implementation;
	
	public synchronized static IListenerSynchronization getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation.getListenerSyncInt();
	}
	
	/**
	 * Needs an accessible no-argument constructor. Any reflection failure is wrapped in a
	 * RuntimeException and leaves implementation null, so the next getInstance call tries again.
	 */
	private synchronized static void initialize() {
		//Inflate the implementing class programly
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ListenerSynchronizationFactory.class.getName()));
			implementation = (ListenerSynchronizationFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			throw new RuntimeException(
					"failed to create factory " + ListenerSynchronizationFactory.class.getName(), ex);
		}
	}
}
