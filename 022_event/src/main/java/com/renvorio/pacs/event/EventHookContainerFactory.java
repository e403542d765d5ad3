/*
 * Keeps the sync and async hook containers and the lists of singleton listeners and providers in
 * static fields, which a subclass chosen through FactorySelector fills when it is created
 * reflectively on first use. The static accessors create that implementation under the class lock
 * and then delegate to it; the registerSingle methods hand each collected provider to an engine.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class EventHookContainerFactory implements IEventHookContainerFactory {

	private static IEventHookContainerFactory implementation;

	/**
	 * Pairs a provider with the path that later becomes its group ID in IEventEngine.register.
	 */
	public static class RegisterInfo {
		public String path;
		private IEventListenerProvider<IEventListener> prov;

		public RegisterInfo(IEventListenerProvider<IEventListener> prov, String path) {
			this.path = path;
			this.prov = prov;
		}
		
		public IEventListenerProvider<IEventListener> getProvider() {
			return prov;
		}
	}
	
	/**
	 * Shared by all instances; the base getters only return them, so they stay null unless a
	 * subclass constructor assigns them.
	 */
	protected static SyncEventHookContainer syncEventHooks;
	protected static AsyncEventHookContainer asyncEventHooks;
	protected static List<RegisterInfo> singleEventListener;
	protected static List<RegisterInfo> singleEventListenerProvider;

	public static synchronized SyncEventHookContainer getSynchronHooks(){
		if(implementation == null){
			initialize();
		}
		return implementation.getSyncEventHooksInt();
	}
	
	public static synchronized AsyncEventHookContainer getAsynchronHooks(){
		if(implementation == null){
			initialize();
		}
		return implementation.getAsyncEventHooksInt();
	}
	
	public static synchronized void registerSingleEventListener(IEventEngine eng){
		if(implementation == null){
			initialize();
		}
		implementation.registerSingleEventListenerInt(eng);
	}
	
	public static synchronized void registerSingleEventListenerProvider(IEventEngine eng){
		if(implementation == null){
			initialize();
		}
		implementation.registerSingleEventListenerProviderInt(eng);
	}
	
	private static synchronized void initialize(){
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(EventHookContainerFactory.class.getName()));
			// An exception from the subclass constructor arrives as InvocationTargetException and
			// becomes a RuntimeException; implementation then stays null, so the next call tries
			// again.
			implementation = (IEventHookContainerFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			throw new RuntimeException("failed to create factory "+EventHookContainerFactory.class.getName(), ex);
		}
	}
	
	@Override
	public SyncEventHookContainer getSyncEventHooksInt() {
		return syncEventHooks;
	}

	@Override
	public AsyncEventHookContainer getAsyncEventHooksInt() {
		return asyncEventHooks;
	}

	@Override
	public void registerSingleEventListenerInt(IEventEngine eng) {

		// A null list means nothing was collected, so no provider is registered.
		if(singleEventListener==null)
			return;
		
		for (int i=0; i<singleEventListener.size(); i++)
		{		
			eng.register(singleEventListener.get(i).getProvider(), singleEventListener.get(i).path);	
		}

	}

	@Override
	public void registerSingleEventListenerProviderInt(IEventEngine eng) {

		if(singleEventListenerProvider==null)
			return;
		
		for (int i=0; i<singleEventListenerProvider.size(); i++)
		{		
			eng.register(singleEventListenerProvider.get(i).getProvider(), singleEventListenerProvider.get(i).path);	
		}
	}

}
