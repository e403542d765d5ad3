package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * Static access to the one provider factory, whose class is chosen at runtime by FactorySelector.
 */
abstract class PActionProviderFactory {

	/** factory instance */
	private static PActionProviderFactory implementation;

	/** Get the factory instance. */
	private synchronized static PActionProviderFactory getInstance() {
		// Created lazily on first use; synchronized so only one instance is ever made.
		if (implementation == null)
			initialize();
		return implementation;
	}

	/** A static wrapper method for the method getActionsInt of the factory instance. */
	public static List<PAction> getActions() {
		return getInstance().getActionsInt();
	}

	/** The internal method to get actions. */
	protected abstract List<PAction> getActionsInt();

	/**
	 * Reflection failures become unchecked exceptions on the first getActions call.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PActionProviderFactory.class.getName()));
			implementation = (PActionProviderFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			ex = e;
		}
		if (ex != null)
			throw new RuntimeException("failed to create factory " + PActionProviderFactory.class.getName(), ex);
	}
}
