/*
 * Provides one lazily created service-tool factory. FactorySelector chooses its class, which is
 * created by reflection with the no-argument constructor on the first getInstance call.
 * getServiceTools delegates to the static instance, so getInstance must run before it.
 */
package com.renvorio.pacs.login.serviceTools;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class ServiceToolFactory {

	private static ServiceToolFactory implementation;

	public static synchronized ServiceToolFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public List<IServiceTool> getServiceTools() {
		return implementation.getServiceToolsInt();
	}

	protected abstract List<IServiceTool> getServiceToolsInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ServiceToolFactory.class.getName()));
			implementation = (ServiceToolFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e1) {
			ex = e1;
		}

		// A reflection failure becomes a RuntimeException, and implementation stays null, so the
		// next getInstance tries again.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + ServiceToolFactory.class.getName(), ex);
		}
	}
}
