/*
 * Lazily creates one shared factory whose concrete class name comes from FactorySelector,
 * instantiates it by reflection, and serves activation listeners from that instance.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * Factory class that finds all plugin activation listeners. This implementation will be filled out by FactorySelector.
 */
public abstract class PluginActivationListenerFactory {

	private static PluginActivationListenerFactory implementation;

	/**
	 * If creation fails, the RuntimeException reaches the caller and the field stays null, so the
	 * next call tries again.
	 */
	public synchronized static PluginActivationListenerFactory getInstance() {
		if (implementation == null) {
			initialize();
		}

		return implementation;
	}

	public List<IPluginActivationListener> getPluginsActivationListeners() {
		// Delegates to the shared instance rather than to this one.
		return implementation.getPluginsActivationListenersInt();
	}

	protected abstract List<IPluginActivationListener> getPluginsActivationListenersInt();

	private static synchronized void initialize() {

		try {
			Class<?> clazz = Class.forName(FactorySelector
					.createFactory(PluginActivationListenerFactory.class.getName()));
			// The selected class needs an accessible no-argument constructor.
			implementation = (PluginActivationListenerFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			throw new RuntimeException("failed to create factory " + PluginActivationListenerFactory.class.getName(),
					ex);
		}
	}
}
