package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Abstract factory whose concrete class is chosen by FactorySelector and created once, eagerly,
 * when this class is initialized.
 */
public abstract class NormalizedWorklistAdapterFactory {

	private static NormalizedWorklistAdapterFactory impl;

	static {
		// Runs at class load, so a failure here surfaces as a class initialization error on first
		// use of this class.
		initialize();
	}

	protected NormalizedWorklistAdapterFactory() {
	}

	public static NormalizedWorklistAdapterFactory getInstance() {
		return impl;
	}

	/**
	 * Returns the list of normalized worklist adapters originating from the
	 * registered {@link INormalizedWorklistAdapter} implementations.
	 * An adapter provides mapping from a choosen UI data row to the query model
	 * identify a particular worklist item. 
	 * 
	 * @return The list of normalized worklist adapter implementations.
	 */
	public List<INormalizedWorklistAdapter> getNormalizedWorklistAdapters() {
		return getNormalizedWorklistAdaptersImpl();
	}
	
	/**
	 * Returns the list of normalized worklist adapters originating from the
	 * registered {@link INormalizedWorklistAdapter} implementations.
	 * An adapter provides mapping from a choosen UI data row to the query model
	 * identify a particular worklist item. 
	 * 
	 * @return The list of normalized worklist adapter implementations.
	 */
	protected abstract List<INormalizedWorklistAdapter> getNormalizedWorklistAdaptersImpl();
	
	private static void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(NormalizedWorklistAdapterFactory.class.getName()));
			// The selected implementation must have a no-argument constructor reachable by
			// reflection.
			impl = (NormalizedWorklistAdapterFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// Every reflective failure is rethrown unchecked; there is no fallback implementation.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + NormalizedWorklistAdapterFactory.class.getName(),
					ex);
		}
	}

}
