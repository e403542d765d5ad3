package com.renvorio.pacs.services;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Factory class for the iSYS background services. Will use an Implementation
 * provided as extension.
 */
public abstract class BackgroundServiceFactory {
	
	/** Extension point id. */
	public static final String BACKGROUND_SERVICE_EXT_PT = "com.renvorio.pacs.core.shared.BackgroundService";

	/** The singleton instance */
	private static BackgroundServiceFactory implementation;
	
	/**
	 * Guards startupAll so that it runs at most once. startupService is not guarded by it.
	 */
	private static boolean isStarted = false;

	
	/**
	 * Starts up all background service that are registered with the eclipse extension point 
	 * {@link #BACKGROUND_SERVICE_EXT_PT}. Will be done only once even multiple calls occur.
	 * 
	 * @return the number of threads started
	 */
	public static synchronized int startupAllServices() {
		// Created lazily, under the class lock held by these synchronized methods.
		if( implementation == null )
			initialize();
		if( isStarted )
			return 0;
		// Set before startup, so a failed or partial startup is not retried.
		isStarted = true;
		return implementation.startupAll();
	}
	
	/**
	 * Start a specific background service.
	 *  
	 * @param extension simple identifier of the extension
	 * @return {@code true} if successful
	 */
	public static synchronized boolean startupService( String extension ) {
		if( implementation == null )
			initialize();
		return implementation.startup( extension );
	}

    /**
     * Starts up all background service that are registered with the eclipse extension point 
     * {@link #BACKGROUND_SERVICE_EXT_PT}.
     * 
     * @return the number of threads started
     */
	protected abstract int startupAll();

	/**
	 * Start a specific background service.
	 *  
	 * @param extension simple identifier of the extension
	 * @return {@code true} if successful
	 */
    protected abstract boolean startup( String extension );

    /**
     * Initializes the {@link BackgroundServiceFactory}.
     */
    private static synchronized void initialize() {
        Exception cause = null;

        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(BackgroundServiceFactory.class.getName()));
            implementation = (BackgroundServiceFactory) clazz.getDeclaredConstructor().newInstance();
            return;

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
        // Unlike the security factory, failure here is thrown on each call and is not fixed at
        // class load.
        throw new RuntimeException("failed to create factory " + BackgroundServiceFactory.class.getName(), cause);
    }
}
