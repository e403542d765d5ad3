/*
 * Lazily creates one process-wide factory whose concrete class name comes from FactorySelector,
 * built by reflection through its no-argument constructor. getRoleManagerProvider asks that stored
 * factory for candidate providers and returns one only when exactly one exists.
 */
package com.renvorio.pacs.security.role.impl;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.role.IRoleManagerProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class RoleManagerProviderFactory
{
	private static RoleManagerProviderFactory implementation;
	
	/**
	 * The static synchronized lock makes racing callers create the factory once; a failed creation
	 * throws and leaves implementation null, so the next call tries again.
	 */
	public synchronized static RoleManagerProviderFactory getInstance() {
		if (implementation==null) {
			initialize();
		}
		return implementation;
	}

	public IRoleManagerProvider getRoleManagerProvider() {
		ALogger logger = ALogger.getLogger("RoleManager");
		// It queries the static implementation rather than this, so the result is the same
		// whichever instance receives the call.
		List<IRoleManagerProvider> list = implementation.getRoleManagerProvidersInt();
		// Zero candidates and several candidates both log the same error and yield null; for
		// example, two registered providers give null, not the first.
		if (list.size()==0) {

			logger.error("Multiple or nor RoleManager providers found.");
			return null;
		}
		if (list.size()>1) {

			logger.error("Multiple or nor RoleManager providers found.");
			return null;
		}
		return list.get(0);
	}

	protected abstract List<IRoleManagerProvider> getRoleManagerProvidersInt();

	private static synchronized void initialize()
	{
		Exception ex = null;
		RoleManagerProviderFactory impl = null;

		try {
			String className = FactorySelector.createFactory(RoleManagerProviderFactory.class.getName());
			
			Class<?> factoryClass = Class.forName(className);
			impl = (RoleManagerProviderFactory)
					factoryClass.getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
				IllegalArgumentException | InvocationTargetException | NoSuchMethodException |
				SecurityException e)
		{
			ex = e;
		}
		
		// Reflection failures are rethrown as an unchecked RuntimeException with the cause
		// attached, so callers of getInstance handle no checked exceptions.
		if (ex!=null) {
			throw new RuntimeException("failed to create factory " + RoleManagerProviderFactory.class.getName(), ex);
		}
		implementation = impl;

	}

}
