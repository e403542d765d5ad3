/*
 * Lazily creates one process-wide factory and then passes application information requests to the
 * subclass hook. The concrete class name comes from FactorySelector for this class's name, and the
 * class is built by reflection through its no-argument constructor. Callers go through getInstance
 * first, then call getApplicationInformation. Any reflection failure is rethrown as an unchecked
 * RuntimeException and leaves the instance null, so the next getInstance call tries again.
 */
package com.renvorio.pacs.core.app;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.core.IApplicationInformation;

import java.lang.reflect.InvocationTargetException;

public abstract class ApplicationInformationFactory {
	private static ApplicationInformationFactory implementation;

	public static synchronized ApplicationInformationFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public IApplicationInformation getApplicationInformation() {
		return getApplicationInformationInt();
	}

	protected abstract IApplicationInformation getApplicationInformationInt();

	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ApplicationInformationFactory.class.getName()));
			implementation = (ApplicationInformationFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new RuntimeException("Failed to create factory " + ApplicationInformationFactory.class.getName(), e);
		}
	}
}
