package com.renvorio.pacs.login;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Manages the URL provider to get the server side URL of the current session.
 * 
 *
 */
public abstract class URLProviderFactory {

	/**
	 * Created during class initialization; a failure here makes URLProviderFactory unusable for
	 * the rest of the run.
	 */
	private static final URLProviderFactory implementation = initialize();

	public static IURLProvider getProvider() {
		return implementation.getProviderInt();
	}

	protected abstract IURLProvider getProviderInt();

	/** instantiates the  URLProviderFactory instance read from plugin factory */
	private static synchronized URLProviderFactory initialize() {
		Class<?> clazz;
		try {
			// FactorySelector supplies the concrete class name, which needs a public no-argument
			// constructor.
			clazz = Class.forName(FactorySelector.createFactory(URLProviderFactory.class.getName()));
			return (URLProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			throw new RuntimeException("failed to create authentication provider "
					+ URLProviderFactory.class.getName(), e);
		}
	}

}
