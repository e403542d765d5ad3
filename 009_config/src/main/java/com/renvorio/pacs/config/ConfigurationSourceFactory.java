/*
 * Keeps one lazily created factory, chosen at run time, that supplies the configuration sources.
 * getConfig creates it on first use through initialize, which asks FactorySelector for a class
 * name and builds that class by reflection. isSupportingRoles then works on the sources the
 * factory returns.
 */
package com.renvorio.pacs.config;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * A factory class for the {@link IConfigurationSource} implementations. The concrete factory class is chosen by the
 * {@link FactorySelector}.
 * 
 *
 */
public abstract class ConfigurationSourceFactory {

	private static Object mutex = new Object();

	private static ConfigurationSourceFactory implementation;

	private static Boolean supportingRoles = null;

	public static IConfigurationSource[] getConfig() {

		// The first check skips locking once the factory exists; the second, under the mutex,
		// keeps two threads from both creating it.
		if (implementation == null) {
			synchronized (mutex) {
				if (implementation == null) {
					initialize();
				}
			}
		}
		return implementation.getConfigInt();
	}
	
	public ConfigurationSourceFactory() {
		super();
	}

	/**
	 * True if at least one source supports roles, otherwise false; the answer is cached after the
	 * first call, so later source changes are not seen.
	 */
	public static synchronized boolean isSupportingRoles() {
		if (supportingRoles == null) {
			for (IConfigurationSource source : ConfigurationSourceFactory.getConfig()) {
				if (source.isSupportingRoles()) {
					supportingRoles = true;
				}
			}
			if (supportingRoles == null) {
				supportingRoles = false;
			}
		}
		return supportingRoles;
	}

	/**
	 * Subclasses return the sources they built; getConfig passes this array straight to callers.
	 */
	protected abstract IConfigurationSource[] getConfigInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			// The chosen class needs a no-argument constructor, since getDeclaredConstructor()
			// with no arguments is used.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ConfigurationSourceFactory.class.getName()));					
			implementation = (ConfigurationSourceFactory)clazz.getDeclaredConstructor().newInstance();				
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// Any reflection failure becomes an unchecked exception, so getConfig fails instead of
		// returning null.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + ConfigurationSourceFactory.class.getName(), ex);
		}
	}
}
