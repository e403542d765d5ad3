package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * Static access to the one factory, whose class is chosen at runtime by FactorySelector.
 */
abstract class PActionFactory {

	/** factory instance */
	private static PActionFactory implementation;

	/** Get the factory instance. */
	private synchronized static PActionFactory getInstance() {
		// Created lazily on first use; synchronized so only one instance is ever made.
		if (implementation == null)
			initialize();
		return implementation;
	}

	/** A static wrapper method for the method getActionsInt of the factory instance. */
	public static List<PAction> getActions(int hierarchyLevel) {
		return getInstance().getActionsInt(hierarchyLevel);
	}

	/** The internal method to get actions. */
	protected abstract List<PAction> getActionsInt(int hierarchyLevel);

	/**
	 * Any reflection failure becomes an unchecked exception, so the first getActions call fails
	 * instead of returning null.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PActionFactory.class.getName()));
			implementation = (PActionFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			ex = e;
		}
		if (ex != null)
			throw new RuntimeException("failed to create factory " + PActionFactory.class.getName(), ex);
	}
}
