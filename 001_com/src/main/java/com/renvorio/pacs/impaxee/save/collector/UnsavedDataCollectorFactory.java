package com.renvorio.pacs.impaxee.save.collector;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * The factory for {@link IUnsavedDataCollector}s. Can be configured
 * by patch plugin to change the implementation.
 */
public abstract class UnsavedDataCollectorFactory {

	/**
	 * Created once on first use and then kept for the lifetime of the class. Access is guarded by
	 * the class lock.
	 */
	private static UnsavedDataCollectorFactory implementation;

	/**
	 * Gets the factory implementation.
	 * @return the factory.
	 */
	public static synchronized UnsavedDataCollectorFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		
		return implementation;
	}
	
	/**
	 * Gets all {@link IUnsavedDataCollector}s.
	 * @return the collectors.
	 */
	public List<IUnsavedDataCollector> getUnsavedDataCollectors() {
	    // Delegates to the shared implementation, not to this, so the call works through any
	    // instance.
	    return implementation.getUnsavedDataCollectorInt();
	}
	
	protected abstract List<IUnsavedDataCollector> getUnsavedDataCollectorInt();

	private static synchronized void initialize() {
		try {
			// FactorySelector supplies the name of the concrete class, which lets a plugin replace
			// the implementation. The class needs a public no-argument constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(UnsavedDataCollectorFactory.class.getName()));
			implementation = (UnsavedDataCollectorFactory)clazz.newInstance();
		} catch (ClassNotFoundException e) {
			// Any failure to load or create the class is fatal, so getInstance never returns null.
			throw new RuntimeException("Failed to create factory " + UnsavedDataCollectorFactory.class.getName(), e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Failed to create factory " + UnsavedDataCollectorFactory.class.getName(), e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Failed to create factory " + UnsavedDataCollectorFactory.class.getName(), e);
		}
	}
}
