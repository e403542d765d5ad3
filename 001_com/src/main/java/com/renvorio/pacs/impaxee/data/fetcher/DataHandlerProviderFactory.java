/*
 * Lazily creates one process-wide factory whose concrete subclass is named by FactorySelector, and
 * hands out the data handler provider that this subclass supplies. getInstance must run before
 * getDataHandlerProvider can reach a subclass.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.core.FactorySelector;

public abstract class DataHandlerProviderFactory {

	private static DataHandlerProviderFactory implementation;
	
	public synchronized static DataHandlerProviderFactory getInstance() {
		// getInstance and initialize are both static synchronized methods and share the class
		// monitor, so concurrent first calls build only one instance.
		if( implementation == null ) {
			initialize();
		}
		return implementation;
	}
	
	public IDataHandlerProvider getDataHandlerProvider() {
		// Delegates to the shared static instance rather than to this object.
		return implementation.getDataHandlerProviderInt();
	}
	
	protected abstract IDataHandlerProvider getDataHandlerProviderInt();
	
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(DataHandlerProviderFactory.class.getName()));
			// Class.newInstance needs an accessible no-argument constructor; the checked
			// reflection failures are gathered here and rethrown unchecked below.
			implementation = (DataHandlerProviderFactory) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			ex = e;
		} catch (InstantiationException e) {
			ex = e;
		} catch (IllegalAccessException e) {
			ex = e;
		}
		if( ex != null ) {
			throw new RuntimeException("failed to create factory " + DataHandlerProviderFactory.class.getName(), ex);
		}
	}
}
