/*
 * Creates one shared provider factory on first use and hands it out from then on. FactorySelector
 * names the concrete subclass, which is loaded by reflection and built through its no-argument
 * constructor. The public methods pass each call on to a protected abstract hook that the subclass
 * implements. Any failure while loading or building the subclass is rethrown as a
 * RuntimeException.
 */
package com.renvorio.pacs.listtext.clinicalcode;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class ClinicalCodeProviderFactory {

	private static ClinicalCodeProviderFactory implementation;

	/**
	 * The method is synchronized, so two threads making the first call cannot both run initialize
	 * and replace each other's instance.
	 */
	public synchronized static ClinicalCodeProviderFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	public List<String> getClinicalCodeProviderTypes() {
		return getClinicalCodeProviderTypesInt();
	}

	public IClinicalCodeProvider getClinicalCodeProvider(String type) {
		return getClinicalCodeProviderInt(type);
	}
	
	/**
	 * This method calls the shared static instance that getInstance sets, not this object.
	 */
	public List<IClinicalCodeProvider> getClinicalCodeProvider() {
		return implementation.getClinicalCodeProviderInt();
	}
	
	protected abstract List<String> getClinicalCodeProviderTypesInt();
	
	protected abstract IClinicalCodeProvider getClinicalCodeProviderInt(String type);
	
	protected abstract List<IClinicalCodeProvider> getClinicalCodeProviderInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			// The class name comes from FactorySelector under this class's fully qualified name,
			// and the class needs an accessible no-argument constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ClinicalCodeProviderFactory.class.getName()));
			implementation = (ClinicalCodeProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null)
			throw new RuntimeException("failed to create factory " + ClinicalCodeProviderFactory.class.getName(), ex);
	}
}
