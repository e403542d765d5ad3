/*
 * Lazily creates one factory whose concrete class name comes from FactorySelector, loaded by
 * reflection through its no-argument constructor. getPermissionsProvider then asks that
 * implementation for the registered providers and accepts exactly one. Permissions.getInstance
 * calls getInstance, then getPermissionsProvider, then createPermissionManager, in that order.
 */
package com.renvorio.pacs.security.permission.impl;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.IPermissionsProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * A factory for obtaining the permissions provider.
 */
public abstract class PermissionsProviderFactory {

	/**
	 * Synchronized so concurrent first calls create only one implementation.
	 */
	public static synchronized PermissionsProviderFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Reads through the static implementation rather than this, so it depends on getInstance
	 * having run first.
	 */
	public IPermissionsProvider getPermissionsProvider() {
		List<IPermissionsProvider> list = implementation.getPermissionsProvidersInt();
		// Zero providers and more than one provider are both treated as an error: it logs and
		// returns null instead of choosing one.
		if ((list.size() == 0) || (list.size() > 1)) {
			ALogger.getLogger("Permissions").error("Multiple or no PermissionProviders found.");
			return null;
		} else {
			return list.get(0);
		}
	}

	protected abstract List<IPermissionsProvider> getPermissionsProvidersInt();

	private static PermissionsProviderFactory implementation;

	/**
	 * If any reflective step fails, implementation is not assigned, so the next getInstance call
	 * tries again.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PermissionsProviderFactory.class.getName()));
			implementation = (PermissionsProviderFactory) clazz.getDeclaredConstructor().newInstance();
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
		// Every caught reflective failure is wrapped in one unchecked exception that keeps the
		// cause.
		if (ex != null)
			throw new RuntimeException("failed to create factory " + PermissionsProviderFactory.class.getName(), ex);
	}
}
