/*
 * Lazily creates one process-wide LoginCredentialsFactory subclass through reflection and exposes
 * its credentials modules. The subclass is chosen by the class name that
 * FactorySelector.createFactory returns for this class's name. getInstance must be called before
 * getLoginCredititals, which reads the static instance.
 */
package com.renvorio.pacs.login.ui.credentials;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class LoginCredentialsFactory {

	private static LoginCredentialsFactory implementation = null;

	public static synchronized LoginCredentialsFactory getInstance() {
		if( implementation == null )
			initialize();
		return implementation;
	}

	/**
	 * Ignores this object and asks the static instance, which is null until getInstance has
	 * succeeded.
	 */
	public List<ILoginCredentials> getLoginCredititals() {
		return implementation.getLoginCredentialsInt();
	}

	protected abstract List<ILoginCredentials> getLoginCredentialsInt();

	/**
	 * Every reflection failure is wrapped in one RuntimeException with the cause kept. The field
	 * stays null, so a later getInstance retries the creation.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName( FactorySelector.createFactory( LoginCredentialsFactory.class.getName() ) );
			implementation = (LoginCredentialsFactory)clazz.getDeclaredConstructor().newInstance();
		} catch( ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e ) {
			ex = e;
		}

		if( ex != null )
			throw new RuntimeException( "failed to create factory " + LoginCredentialsFactory.class.getName(), ex ); //$NON-NLS-1$

	}
}
