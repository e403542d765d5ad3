/*
 * Holds one process-wide data info factory, created once when the class loads: a provider class
 * named by the factory selector is instantiated reflectively and asked for its factory.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class DataInfoFactoryProvider {

	private static IDataInfoFactory instance;

	static {
		initialize();
	}

	public static IDataInfoFactory getInstance() {
		return instance;
	}

	public abstract IDataInfoFactory getFactory();

	private static synchronized void initialize() {
		Exception ex = null;

		try {
			Class<?> clazz = Class
					.forName(FactorySelector.createFactory(DataInfoFactoryProvider.class.getName()));
			DataInfoFactoryProvider implementation = (DataInfoFactoryProvider) clazz.getDeclaredConstructor()
					.newInstance();
			instance = implementation.getFactory();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}

		// Any reflection failure becomes a RuntimeException thrown during class initialization, so
		// the class cannot be used afterwards.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + DataInfoFactoryProvider.class.getName(), ex);
		}
	}
}
