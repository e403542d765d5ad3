/*
 * Creates one process-wide factory implementation lazily, by reflection, from the class name
 * FactorySelector gives for this class, and exposes the priors hooks it supplies. getInstance
 * builds it on the first call under the class lock. getPriorsHooks always asks that single
 * implementation.
 */
package com.renvorio.pacs.listtext.lta.priors;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class PriorHooksFactory {

	private static PriorHooksFactory implementation;

	public static synchronized PriorHooksFactory getInstance() {
		if (implementation == null) {
			initialize();
		}

		return implementation;
	}

	public List<IPriorsHook> getPriorsHooks() {
		return implementation.getPriorsHooksInt();
	}

	protected abstract List<IPriorsHook> getPriorsHooksInt();

	/**
	 * Needs a public no-argument constructor. Any listed reflection failure becomes a
	 * RuntimeException, and implementation stays null, so the next getInstance tries again.
	 */
	private static synchronized void initialize() {

		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PriorHooksFactory.class.getName()));
			implementation = (PriorHooksFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
		        | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}

		if (ex != null) {
			throw new RuntimeException("failed to create factory " + PriorHooksFactory.class.getName(), ex); //$NON-NLS-1$
		}
	}
}
