/*
 * Singleton lookup of keyword provider UIs by UI type. getInstance creates the implementation on
 * first call, from the class name FactorySelector returns for this factory, and subclasses supply
 * the type-to-UI map.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class KeywordUIProviderFactory {

	private static KeywordUIProviderFactory implementation;
	
	public static synchronized KeywordUIProviderFactory getInstance() {
			
		if (implementation == null) initialize();
		return implementation;
	}
	
	/**
	 * Gives null for a type with no registered UI.
	 */
	public IKeywordProviderUI getKeywordUIProvider(String type) {

		return getKeywordUIProvidersInt().get(type);
	}
	
	protected abstract Map<String,IKeywordProviderUI> getKeywordUIProvidersInt();
	
	/**
	 * Any reflection failure is rethrown as a RuntimeException. implementation then stays null, so
	 * the next getInstance call tries again.
	 */
	private static synchronized void initialize() {
		
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(KeywordUIProviderFactory.class.getName()));
			implementation = (KeywordUIProviderFactory)clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null) throw new RuntimeException("failed to create factory " + KeywordUIProviderFactory.class.getName(), ex);
	}
}
