package com.renvorio.pacs.event;

/**
 * Unlike IEventEngine.register, the two-argument register never overwrites an existing provider at
 * the same path.
 */
public interface IEventListenerProviderRegistry {
	/**
	 * Register a {@link IEventListenerProvider} under the given path.
	 * Existing providers with the same path won't be overwritten 
	 * 
	 * @param provider the provider for registering
	 * @param path the path for registering the provider
	 */
	boolean register(IEventListenerProvider<IEventListener> provider, String path);
	
	/**
	 * Register a {@link IEventListenerProvider} under the given path.
	 *
	 * @param provider the provider for registering
	 * @param path the path for registering the provider
	 * @param overwrite whether existing providers should be overwritten
	 */
	boolean register(IEventListenerProvider<IEventListener> provider, String path, boolean overwrite);
	
	/**
	 * Unregisters the provider.
	 * 
	 * @param provider the provider for unregistering
	 * @return whether the provider has been unregistered successfully 
	 */
	boolean unregister(IEventListenerProvider<?> provider);
	
	/**
	 * Unregisters the provider below the given name
	 * @param name the provider name
	 * @return whether the provider has been unregistered successfully 
	 */
	boolean unregister(String name);
}
