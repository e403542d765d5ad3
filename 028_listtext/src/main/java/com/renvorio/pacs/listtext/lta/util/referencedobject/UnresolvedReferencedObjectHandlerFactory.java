/*
 * Hands out the handler supplied by a lazily created factory subclass whose class name
 * FactorySelector.createFactory resolves from this class's name, instantiated through its
 * no-argument constructor. Both static methods are synchronized on the class, so the first
 * getInstance builds the implementation once and later calls reuse it; a reflection failure is
 * wrapped in a RuntimeException and leaves the implementation unset.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 *  Factory for retrieving handler to deal with unresolved referenced objects. 
 */
public abstract class UnresolvedReferencedObjectHandlerFactory {

	private static UnresolvedReferencedObjectHandlerFactory implementation;
	
	
	public static synchronized IUnresolvedReferencedObjectHandler getInstance() {
		if (implementation == null) {
			initialize();
		}
		
		return implementation.getHandlerInt();
	}
	
	protected abstract IUnresolvedReferencedObjectHandler getHandlerInt();
	
	
	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(
					UnresolvedReferencedObjectHandlerFactory.class.getName()));
			implementation = (UnresolvedReferencedObjectHandlerFactory) clazz.getDeclaredConstructor().newInstance();

		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new RuntimeException(
				"Creating " + UnresolvedReferencedObjectHandlerFactory.class.getName() + " failed", e);
		}
	}

}
