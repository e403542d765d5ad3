/*
 * Gives access to the single ILoginExpiredHandler. The concrete factory class is named by
 * FactorySelector, loaded by reflection and created once, lazily.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class LoginExpiredHandlerFactory {

	private static class LazyHolder {

		/**
		 * The holder class is initialized on the first getInstance call, so the JVM creates the
		 * factory exactly once, even under concurrent access.
		 */
		private static final LoginExpiredHandlerFactory INSTANCE = initialize();
		
		private static LoginExpiredHandlerFactory initialize() {
		    try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(LoginExpiredHandlerFactory.class.getName()));
			return (LoginExpiredHandlerFactory) clazz.getDeclaredConstructor().newInstance();
		    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// A failure here makes the holder's initialization fail, so the first call throws
			// ExceptionInInitializerError and later calls throw NoClassDefFoundError.
			throw new RuntimeException("Failed to create factory "+LoginExpiredHandlerFactory.class.getName(), e);
		    }
		}
	}

	public static ILoginExpiredHandler getInstance() {
		return LazyHolder.INSTANCE.getLoginExpiredHandler();
	}

	abstract ILoginExpiredHandler getLoginExpiredHandler();
	
}
