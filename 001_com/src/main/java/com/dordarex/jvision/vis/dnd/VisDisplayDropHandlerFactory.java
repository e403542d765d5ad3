/*
 * Lazily creates one drop handler factory whose class name FactorySelector supplies, and exposes
 * that factory's handler list.
 */
package com.dordarex.jvision.vis.dnd;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

public abstract class VisDisplayDropHandlerFactory {

	private static VisDisplayDropHandlerFactory implementation = null;

	/**
	 * Synchronized lazy creation; a failed attempt leaves the field null, so the next call
	 * retries.
	 */
	public synchronized static VisDisplayDropHandlerFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Delegates to the static singleton, not to this instance.
	 */
	public List<IVisDisplayDropHandler> getVisDisplayDropHandler() {
		return implementation.getIVisDisplayDropHandlerInt();
	}

	protected abstract List<IVisDisplayDropHandler> getIVisDisplayDropHandlerInt();

	/**
	 * Instantiates the factory implementation selected by the
	 * {@link FactorySelector}.
	 */
	private synchronized static void initialize() {
		// The three reflection exceptions are collected and rethrown as one RuntimeException that
		// keeps the cause.
		Exception ex = null;
		try {
			String className = FactorySelector.createFactory(VisDisplayDropHandlerFactory.class.getName());
			Class<?> factoryClass = Class.forName(className);
			implementation = (VisDisplayDropHandlerFactory) factoryClass.newInstance();
		}
		catch (ClassNotFoundException e) {
			ex = e;
		}
		catch (InstantiationException e) {
			ex = e;
		}
		catch (IllegalAccessException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + VisDisplayDropHandlerFactory.class.getName(), //$NON-NLS-1$
					ex);
		}
	}
}
