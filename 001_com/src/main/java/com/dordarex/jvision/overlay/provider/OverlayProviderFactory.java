/*
 * Lazily created singleton that supplies the registered overlay providers. On first access,
 * FactorySelector maps this class's name to the name of a concrete subclass. That subclass is
 * loaded reflectively through its public no-argument constructor. Any loading or instantiation
 * failure becomes a RuntimeException. The package-private constructor limits subclasses to this
 * package.
 */
package com.dordarex.jvision.overlay.provider;

import com.renvorio.pacs.core.FactorySelector;

import java.util.Collection;

public abstract class OverlayProviderFactory {

	private static OverlayProviderFactory implementation;
	
	public static synchronized OverlayProviderFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}
	
	OverlayProviderFactory() {
		
	}
	
	/**
	 * Always delegates to the singleton, whichever instance it is called on. It requires
	 * getInstance to have run first.
	 */
	public Collection< IOverlayProvider > getOverlayProviders() {
		return implementation.getOverlayProviderInt();
	}
	
	protected abstract Collection< IOverlayProvider > getOverlayProviderInt();
	
	private static synchronized void initialize() {
		// instantiate the instance
		try {
			final Class<?> clazz = Class.forName(FactorySelector.createFactory(OverlayProviderFactory.class.getName()));

			implementation = (OverlayProviderFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			throw new RuntimeException("Failed to create factory " + OverlayProviderFactory.class.getName(), ex);
		}
	}
}
