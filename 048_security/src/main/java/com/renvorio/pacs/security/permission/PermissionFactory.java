package com.renvorio.pacs.security.permission;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * A factory for creating Permission objects.
 */
public abstract class PermissionFactory {

	/**
	 * Gets the single instance of PermissionFactory.
	 * 
	 * @return single instance of PermissionFactory
	 */
	public static synchronized PermissionFactory getInstance() {
		// On failure implementation stays null, so a later call retries the lookup instead of
		// caching the error.
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Gets the permissions.
	 * 
	 * @return the permissions
	 */
	public List<IPermission> getPermissions() {
		// Delegates through the static instance, so the result does not depend on which
		// PermissionFactory object it is called on.
		return implementation.getPermissionsInt();
	}

	/**
	 * Gets the permissions int.
	 * 
	 * @return the permissions int
	 */
	protected abstract List<IPermission> getPermissionsInt();

	/** The implementation. */
	private static PermissionFactory implementation;

	/**
	 * Initialize.
	 */
	private static synchronized void initialize() {
		// Every reflective failure ends in one RuntimeException that keeps the cause. An exception
		// thrown by the implementation's constructor arrives here as InvocationTargetException.
		Exception ex = null;
		try {
			// The class name comes from FactorySelector for this factory's own class name; that
			// class needs a no-argument constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PermissionFactory.class.getName()));
			implementation = (PermissionFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			ex = e;
		} catch (InstantiationException e) {
			ex = e;
		} catch (IllegalAccessException e) {
			ex = e;
		} catch (IllegalArgumentException e) {
			ex = e;
		} catch (InvocationTargetException e) {
			ex = e;
		} catch (NoSuchMethodException e) {
			ex = e;
		} catch (SecurityException e) {
			ex = e;
		}
		if (ex != null)
			throw new RuntimeException("failed to create factory " + PermissionFactory.class.getName(), ex);
	}
}
