/*
 * Lazily creates a single factory, loading the class whose name FactorySelector supplies, and
 * returns either plain or compound data action templates from it. Creation is synchronized on the
 * class, so concurrent first calls build only one instance. A failed load throws a
 * RuntimeException and leaves the instance unset, so the next call tries again.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

abstract class PDataActionFactory {
	
	private static PDataActionFactory implementation ;
	
	private static synchronized PDataActionFactory getInstance() {
		if(implementation == null) {
			initialize() ;
		}
		return implementation ;
	}
	
	
	public static List<PDataAction> getDataActions() {
		return getInstance().getDataActionsInt(false) ;
	}
	
	public static List<PDataAction> getCompoundDataActions() {
		return getInstance().getDataActionsInt(true) ;
	}
	
	
	protected abstract List<PDataAction> getDataActionsInt(boolean compoundActions);
	
	private static synchronized void initialize() {
		Exception ex = null ;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PDataActionFactory.class.getName())) ;
			implementation = (PDataActionFactory)clazz.newInstance() ;
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			ex = e ;
		}
		if(ex != null) {
			throw new RuntimeException("failed to create factory " + PDataActionFactory.class.getName(), ex) ;
		}
	}
}
