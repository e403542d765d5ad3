/*
 * Creates one process-wide LoginSessionFactory when the class is first loaded: initialize asks
 * FactorySelector for a class name for this type, loads that class reflectively and calls its
 * no-argument constructor. getSession then delegates to the chosen subclass's getSessionInt.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Manages ISession representing the current logged in user
 *
 */
public abstract class LoginSessionFactory {

	private static final LoginSessionFactory implementation = initialize();

	public static ISession getSession() {
		return implementation.getSessionInt();
	}

	protected abstract ISession getSessionInt();

	/** instantiates the a LoginSessionFactory instance read from plugin factory */
	private static synchronized LoginSessionFactory initialize() {
		Class<?> clazz;
		try {
			clazz = Class.forName(FactorySelector.createFactory(LoginSessionFactory.class.getName()));
			return (LoginSessionFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException  | InstantiationException
				| IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			// Any reflective failure becomes an unchecked exception thrown during static
			// initialization, so the class fails to load and every later use raises an error.
			throw new RuntimeException(
					"failed to create login session " + LoginSessionFactory.class.getName(), e);
		} 
	}
}
