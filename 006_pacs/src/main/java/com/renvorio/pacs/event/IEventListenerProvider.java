package com.renvorio.pacs.event;

import java.util.Iterator;

/**
 * Creates an iterator of {@link IEventListener}s which is chosen by examine the
 * {@link IEvent} which will be send in the engine.
 * <p>
 * The {@link Iterator} will be synchronized by
 * {@link IListenerSynchronization#acquireReentrent(int)} and
 * {@link IListenerSynchronization#release()}.
 * 
 * @param <T> the {@link IEventListener} type this provider contains
 */
public interface IEventListenerProvider<T extends IEventListener> extends Iterable<T> {
	/**
	 * Extension point id for registering listener providers via an extension point
	 */
	public static String EVENTLISTENER_PROVIDER_EXT_PT = "com.renvorio.pacs.core.shared.EventListenerProvider";

	/**
	 * Extension point id for registering singleton listener providers via an extension point
	 */
	public static String EXT_PT = "com.renvorio.pacs.core.shared.EventListenerProviderSingelton";

	/**
	 * Get an iterator for this provider to an {@link IEvent} to send. Should
	 * prefer use of the
	 * <code>for(IEventListener listener : myProvider)</code>-syntax.
	 * 
	 * @return a {@link Iterator} to commit the listeners to filter
	 */
	@Override
	Iterator<T> iterator();
	
	/**
	 * Get an iterator for this provider corresponding to an {@link IEvent} to send. Should
	 * prefer use of the
	 * <code>for(IEventListener listener : myProvider)</code>-syntax.
	 * @param event the event
	 * @param data additional data
	 * @return a {@link Iterator} to commit the listeners to filter
	 */
	public Iterator<T> iterator(IEvent event, String data);
}
