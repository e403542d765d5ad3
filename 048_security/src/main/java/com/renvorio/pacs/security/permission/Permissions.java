package com.renvorio.pacs.security.permission;

import com.renvorio.pacs.security.permission.impl.PermissionsProviderFactory;

/**
 * The Class Permissions provides access to the configured permissions.
 */
public class Permissions {

	public final static String StoreUserConfiguration = "StoreUserConfiguration";
	public final static String EditPermissions = "Configuration/Security/EditPermissions";
	
	/** The instance. */
	private static IPermissions instance = null;

	/**
	 * Gets the single instance of Permissions.
	 * 
	 * @return single instance of Permissions
	 */
	public static synchronized IPermissions getInstance() {
		if (instance == null) {
			// Created lazily and without caching. A null provider from PermissionsProviderFactory
			// makes this line throw.
			instance = PermissionsProviderFactory.getInstance().getPermissionsProvider().createPermissionManager(false);
		}
		return instance;
	}
	
	/**
	 * Returns the previous instance, which is null if getInstance was never called. Passing null
	 * makes the next getInstance create a fresh manager.
	 */
	public synchronized static IPermissions replaceProvider(IPermissions newProvider) {
		IPermissions oldProvider = instance;
		instance = newProvider;
		return oldProvider;
	}
}
