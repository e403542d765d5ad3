/*
 * Creates a single process-wide factory on first request. FactorySelector supplies the class name,
 * and the class is instantiated reflectively through its no-argument constructor.
 */
package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class DataInfoNodeProviderFactory implements IDataInfoNodeProviderFactory{
	
	private static DataInfoNodeProviderFactory implementation;
	
	/**
	 * Synchronized so concurrent first calls create only one implementation.
	 */
	public static synchronized DataInfoNodeProviderFactory getInstance(){
		if (implementation == null)
			initialize();
		return implementation;
	}
	@SuppressWarnings("nls")
	private static synchronized void initialize(){
		Exception ex = null;
		try {
			Class<?> clazz = Class
					.forName(FactorySelector
							.createFactory(DataInfoNodeProviderFactory.class
									.getName()));
			implementation = (DataInfoNodeProviderFactory) clazz
					.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException
				| InstantiationException
				| IllegalAccessException
				| IllegalArgumentException
				| InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// Reflective failures are wrapped in a RuntimeException. The implementation stays null, so
		// the next getInstance call tries again.
		if (ex != null)
			throw new RuntimeException("failed to create factory "
					+ DataInfoNodeProviderFactory.class.getName(), ex);
	}
	
}
