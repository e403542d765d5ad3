/*
 * Lazily builds and caches one process-wide provider of composite object data factories.
 * getInstance asks FactorySelector for an implementation class name keyed by this class's own
 * name, loads that class, instantiates it through its no-argument constructor and keeps it in a
 * static field. getFactories then delegates to that cached instance rather than to the receiver.
 */
package com.renvorio.pacs.impaxee.glue.data.composite;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class CompositeObjectDataFactoryProvider {

	private static CompositeObjectDataFactoryProvider implementation;
	
	public static synchronized CompositeObjectDataFactoryProvider getInstance() {
		if(implementation==null)
			initialize();
		return implementation;
	}

	public List<ICompositeObjectDataFactory> getFactories() {
		return implementation.getFactoriesInt();
	}

	protected abstract List<ICompositeObjectDataFactory> getFactoriesInt();

	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector
					.createFactory(CompositeObjectDataFactoryProvider.class
							.getName()));
			implementation = (CompositeObjectDataFactoryProvider) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException | NoSuchMethodException
				| SecurityException ex) {
			// Any reflective failure, including an exception thrown by the subclass constructor,
			// is rethrown as a RuntimeException; implementation then stays null, so the next
			// getInstance call tries again.
			throw new RuntimeException("Failed to create factory: "
					+ CompositeObjectDataFactoryProvider.class.getName(), ex);
		}
	}
}
