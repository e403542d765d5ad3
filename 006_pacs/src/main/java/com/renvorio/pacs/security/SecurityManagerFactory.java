package com.renvorio.pacs.security;

import com.renvorio.pacs.core.FactoryInitializationFailedException;
import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Factory class to obtain access to an available security manager. Will use an
 * Implementation provided as extension. If no extension is provided it will use an
 * implementation which will not return a security token.
 * 
 */
public abstract class SecurityManagerFactory {

	/** The singleton instance */
	private static SecurityManagerFactory instance = initialize();

	/**
	 * The Security Manager extension
	 */
	protected ISecurityManager securityManagerExtension;

	/**
	 * Returns the singleton factory for that application.
	 * 
	 * @return a SecurityManagerFactory.
	 */
	public static SecurityManagerFactory getInstance() {
		return instance;
	}

	/**
	 * Instantiates a new Factory.
	 */
	public SecurityManagerFactory() {
		// Calls the subclass hook before the subclass's own field initialisers have run.
		initSecurityManager();
	}

	/**
	 * Returns the SecurityManager implementation available.
	 * 
	 * @return A ISecurityManager implementation.
	 */
	public ISecurityManager getSecurityManager() {
		return securityManagerExtension;
	}

	/**
	 * Initializes the {@link SecurityManagerFactory}.
	 */
	private static synchronized SecurityManagerFactory initialize() {
		Exception cause = null;

		try {
			// The concrete class name comes from FactorySelector, and it must have a public no-arg
			// constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(SecurityManagerFactory.class.getName()));
			return (SecurityManagerFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			cause = e;
		} catch (InstantiationException e) {
			cause = e;
		} catch (IllegalAccessException e) {
			cause = e;
		} catch (IllegalArgumentException e) {
			cause = e;
		} catch (InvocationTargetException e) {
			cause = e;
		} catch (NoSuchMethodException e) {
			cause = e;
		} catch (SecurityException e) {
			cause = e;
		}
		// Reached only when one of the reflection steps failed; cause is always set by then.
		throw new FactoryInitializationFailedException(SecurityManagerFactory.class.getName(), cause);
	}

	/**
	 * Sets up the security manager extension; called from the constructor.
	 */
	protected abstract void initSecurityManager();
}
