/*
 * Provides one process-wide auto-login factory. FactorySelector names the concrete class, which is
 * created by reflection through its no-argument constructor on the first getInstance call.
 * Subclasses supply the credential providers through getAutoCredentialsInt.
 */
package com.renvorio.pacs.login.impl;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.login.IAutoLoginCredsProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract  class AutoLoginFactory {

	private static AutoLoginFactory implementation;
	
	public static synchronized AutoLoginFactory getInstance() {
		if(implementation == null) {
			initialize();
		}
		return implementation;
	}
	
	public List<IAutoLoginCredsProvider> getAutoCredentialsProviders() {
		// This reads the static instance rather than this object, so getInstance must have run
		// first.
		return AutoLoginFactory.implementation.getAutoCredentialsInt();
	}
	
	protected abstract List<IAutoLoginCredsProvider> getAutoCredentialsInt();
		
	private  static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(AutoLoginFactory.class.getName()));
			implementation = (AutoLoginFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e1) {
			ex = e1;
		}
		
		// A reflection failure is rethrown unchecked, and implementation stays null, so the next
		// getInstance tries again.
		if(ex != null) {
			throw new RuntimeException("failed to create factory "+AutoLoginFactory.class.getName(), ex);
		}
	}
	
}
