package com.renvorio.pacs.config;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * A factory class for the {@link IConfigurationProvider} of the program. The concrete factory class is chosen by the
 * {@link FactorySelector}.
 * 
 *
 */
public abstract class ConfigurationProviderFactory {

	private static Object mutex = new Object();

	private static ConfigurationProviderFactory implementation;

	/**
	 * Returns the root of the configuration tree, with the current role.
	 */
	public static IConfigurationProvider getConfig() {
		return getImplementation().getConfigInt();
	}

	/**
	 * Returns the root of the configuration tree without any role.
	 */
	public static IConfigurationProvider getBaseConfig() {
		return getImplementation().getBaseConfigInt();
	}

	public static IConfigurationAdministrationFactory getAdministrationFactory() {
		return getImplementation().getAdministrationFactoryInt();
	}

	public ConfigurationProviderFactory() {
		super();
	}

	protected abstract IConfigurationProvider getConfigInt();

	protected abstract IConfigurationProvider getBaseConfigInt();

	protected abstract IConfigurationAdministrationFactory getAdministrationFactoryInt();

	private static ConfigurationProviderFactory getImplementation() {
		// The factory is created once, on first use, under the mutex. Later calls return it
		// without taking the lock.
		if (implementation == null) {
			synchronized (mutex) {
				if (implementation == null) {
					initialize();
				}
			}
		}
		return implementation;
	}

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			// FactorySelector picks the class name from this class's name. The chosen class must
			// extend this class and have a no-argument constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ConfigurationProviderFactory.class.getName()));
			implementation = (ConfigurationProviderFactory)clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// Any reflection failure is rethrown as a RuntimeException naming this factory. The
		// implementation then stays null, so the next call tries again.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + ConfigurationProviderFactory.class.getName(), ex);
		}
	}
}
