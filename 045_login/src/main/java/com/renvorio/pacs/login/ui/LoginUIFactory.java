/*
 * Lazily creates one process-wide LoginUIFactory subclass by reflection and hands out its list of
 * login UIs. getInstance has to run first, because getLoginUIs reads the static instance rather
 * than this object.
 */
package com.renvorio.pacs.login.ui;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class LoginUIFactory {

	private static LoginUIFactory implementation = null;

	public static synchronized LoginUIFactory getInstance() {
		if( implementation == null )
			initialize();
		return implementation;
	}

	/**
	 * Delegates to the static instance, so calling this before getInstance has created it fails
	 * with a NullPointerException.
	 */
	public List<ILoginUI> getLoginUIs() {
		return implementation.getLoginUIsInt();
	}

	protected abstract List<ILoginUI> getLoginUIsInt();

	/**
	 * The class name comes from FactorySelector.createFactory and is built through its no-arg
	 * constructor. Any reflection failure is rethrown unchecked with its cause, and the instance
	 * stays null, so the next getInstance call tries again.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName( FactorySelector.createFactory( LoginUIFactory.class.getName() ) );
			implementation = (LoginUIFactory)clazz.getDeclaredConstructor().newInstance();
		} catch( ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e ) {
			ex = e;
		}

		if( ex != null )
			throw new RuntimeException( "failed to create factory " + LoginUIFactory.class.getName(), ex ); //$NON-NLS-1$

	}
}
