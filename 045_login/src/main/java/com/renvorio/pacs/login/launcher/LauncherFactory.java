/*
 * Provides one lazily created launcher factory. FactorySelector names its implementation class,
 * which is built by reflection on the first getInstance call. Subclasses supply launchers through
 * getLaunchersInt, and getLauncher reads the static instance, so getInstance must run before it.
 */
package com.renvorio.pacs.login.launcher;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class LauncherFactory {

	private static LauncherFactory implementation;

	public static synchronized LauncherFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public List<ILauncher> getLauncher() {
		return implementation.getLaunchersInt();
	}

	protected abstract List<ILauncher> getLaunchersInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(LauncherFactory.class.getName()));
			implementation = (LauncherFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e1) {
			ex = e1;
		}

		// A failure surfaces unchecked and leaves implementation null, so a later getInstance
		// retries the creation.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + LauncherFactory.class.getName(), ex);
		}
	}
}
