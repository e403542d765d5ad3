/*
 * Lazily creates a single factory under the class lock from the class name FactorySelector
 * supplies, and returns the data action templates gathered by that factory. Load or instantiation
 * failures are rethrown as a RuntimeException, leaving the instance unset so a later call retries.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

abstract class PDataActionProviderFactory {
	
	private static PDataActionProviderFactory implementation ;
	
	private static synchronized PDataActionProviderFactory getInstance() {
		if(implementation == null) {
			initialize() ;
		}
		return implementation ;
	}
	
	
	public static List<PDataAction> getDataActions() {
		return getInstance().getDataActionsInt() ;
	}
	
	
	protected abstract List<PDataAction> getDataActionsInt();
	
	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PDataActionProviderFactory.class.getName())) ;
			implementation = (PDataActionProviderFactory)clazz.newInstance() ;
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			throw new RuntimeException("failed to create factory " + PDataActionProviderFactory.class.getName(), e) ;
		}
	}
}
