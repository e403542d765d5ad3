/*
 * Supplies one lazily created, reflectively loaded factory subclass that hands out the
 * IDirectoryWatcher. getInstance builds it on first call under the class lock. The subclass name
 * comes from FactorySelector and must have a no-argument constructor.
 */
package com.renvorio.pacs.base.dirwatcher.impl;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class DirectoryWatcherFactory {

	private static DirectoryWatcherFactory implementation;

	public static synchronized DirectoryWatcherFactory getInstance() {
		// A failed initialization leaves the field null, so the next call retries.
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public IDirectoryWatcher getDirectoryWatcher() {
		return getDirectoryWatcherInt();
	}

	protected abstract IDirectoryWatcher getDirectoryWatcherInt();

	private static synchronized void initialize() {
		try {
			final Class<?> clazz = Class.forName(FactorySelector
					.createFactory(DirectoryWatcherFactory.class.getName()));
			implementation = (DirectoryWatcherFactory) clazz
					.getDeclaredConstructor().newInstance();
			return;
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException
				| SecurityException ex) {
			// All reflective failures are rethrown unchecked, with the original exception kept as
			// the cause.
			throw new RuntimeException("Failed to create factory " + DirectoryWatcherFactory.class.getName(),
					ex);
		}
	}
	
}
