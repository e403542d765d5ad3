/*
 * Supplies the application-wide exception handler. A factory subclass named by FactorySelector is
 * created by reflection once, and getInstance delegates to it on every call.
 */
package com.renvorio.pacs.exceptionhandler;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class ExceptionHandlerFactory {

	/**
	 * The JVM initializes this holder only on first access to instance, which gives lazy creation
	 * that is thread-safe without locking.
	 */
	private static class LazyHolder {
		private static final ExceptionHandlerFactory instance = initialize();
	}
	
	public static IExceptionHandler getInstance() {
		return LazyHolder.instance.getListenerSyncInt();
	}
	
	public abstract IExceptionHandler getListenerSyncInt();
	
	private static ExceptionHandlerFactory initialize() {
		//Inflate the implementing class programly
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(ExceptionHandlerFactory.class.getName()));
			return (ExceptionHandlerFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			// Thrown during holder initialization, so the first getInstance call fails with
			// ExceptionInInitializerError and later calls fail with NoClassDefFoundError.
			throw new RuntimeException("Failed to create factory " + ExceptionHandlerFactory.class.getName(), ex);
		}
	}

}
