/*
 * Lazily creates one factory, whose class name FactorySelector returns for this class's name, and
 * hands out monitor query interfaces through it. Creation runs under the class lock. Reflection
 * failures are rethrown as a RuntimeException naming this factory.
 */
package com.dordarex.config;

import com.renvorio.pacs.core.FactorySelector;

abstract class MonitorQueryInterfaceFactory {
	
    private static MonitorQueryInterfaceFactory implementation;

	private synchronized static MonitorQueryInterfaceFactory getInstance() {
		if (implementation == null) {
			initialize();
		}

		return implementation;
	}

	public static IMonitorQueryInterface getInterface() {
		return getInstance().getInterfaceInt();
	}

	/**
	 * Each getInterface call is passed straight to this method.
	 */
	protected abstract IMonitorQueryInterface getInterfaceInt();

	private synchronized static void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz =
					Class.forName(FactorySelector.createFactory(MonitorQueryInterfaceFactory.class.getName()));
			MonitorQueryInterfaceFactory.implementation = (MonitorQueryInterfaceFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
		    ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + MonitorQueryInterfaceFactory.class.getName(), ex);
		}
	}
	
}
