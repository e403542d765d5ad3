package com.renvorio.pacs.event;

import java.io.Serializable;

/**
 * Event which can be sent with the {@link IEventEngine} to the {@link IEventListener} instances
 * managed by a {@link IEventListenerProvider}.
 *
 */
public interface IEvent extends Serializable {
	/**
	 * Undo event. Do not use directly. Create using Engine
	 * {@link IEventEngine#createUndoableEvent(int)}
	 */
	int EVENTID_UNDO = 0;

	/**
	 * Redo event. Do not use directly. Create using Engine
	 * {@link IEventEngine#createUndoableEvent(int)}
	 */
	int EVENTID_REDO = EVENTID_UNDO + 1;

	/**
	 * Dummy event to be handled be algorithm. Often implemented by using an
	 * event engine internal flag in the event.
	 */
	int EVENTID_DUMMY = EVENTID_REDO + 1;

	/**
	 * Check Renderer.
	 */
	int EVENTID_RENDERER_CHECK = 100;

	/**
	 * Update Renderer (only this one)
	 */
	int EVENTID_RENDERER_UPDATE = EVENTID_RENDERER_CHECK + 1;

	/**
	 * Recalc all rendering pipelines
	 */
	int EVENTID_RENDERER_RECALC = EVENTID_RENDERER_UPDATE + 1;

	/**
	 * Capture the current state of the renderer
	 */
	int EVENTID_RENDERER_CAPTURE = EVENTID_RENDERER_RECALC + 4;

	/**
	 * Capture the current state of the renderer without switching the active
	 * buffer
	 */
	int EVENTID_RENDERER_CAPTURE_NO_FLIP_BUFFER = EVENTID_RENDERER_CAPTURE + 1;

	/**
	 * Overlay tile size
	 */
	int EVENTID_IBX_TILE_SIZE = EVENTID_RENDERER_CAPTURE_NO_FLIP_BUFFER + 1;

	/**
	 * All events from here can get registered in the
	 * {@link IEventEngine#getEventID(String)} method.
	 */
	int STATIC_EVENT_BASE = 500;

	/**
	 * Event represents a complete action itself or is a start a task which will
	 * be finished together with an {@link ActionInfo#END} event.
	 * 
	 * @param actionInfo
	 *            an ActionInfo
	 */
	void setActionInfo(ActionInfo actionInfo);
	
	/**
	 * Gets the ActionInfo set with {@link #setActionInfo(ActionInfo)} or
	 * {@link ActionInfo#SINGLE} if not set explicitly
	 * 
	 * @return an ActionInfo
	 */
	ActionInfo getActionInfo();

	/**
	 * Sets the provider that receives the event.
	 */
	public void setDestination(IEventListenerProvider<? extends IEventListener> destination);

	public void setDestination(IEventListenerProvider<? extends IEventListener> destination,
	                           String destinationName);

	/**
	 * Gets the provider for this event 
	 * @return the provider
	 */
	IEventListenerProvider<? extends IEventListener> getProvider();

	/**
	 * Set the event source. The event engine does nothing.
	 * @param source the event source
	 */
	public void setSource(Object source);
	
	/**
	 * Gets the source object 
	 * @return the source object
	 */
	Object getSource();
	
	/**
	 * Set the event payload, the event engines does nothing.
	 * @param payload the payload
	 */
	public void setPayload(Object payload);
	
	/**
	 * Gets the event payload. 
	 * @return the payload
	 */
	Object getPayload();

	/**
	 * Set the event id
	 * @param eventID the new event id
	 */
	public void setEventID(int eventID);

	/**
	 * @return the event id
	 */
	int getEventID();

	/**
	 * @return {@code true} if the event is internal and only should be dispatched to the
	 * engine which created this event 
	 */
	boolean isInternal();

	/**
	 * Sets whether the event should be dispatched remotely
	 * @param remoteDispatch whether the event should be dispatched remotely
	 */
	public void setRemoteDispatch(boolean remoteDispatch);

	/**
	 * @return whether the event should be dispatched remotely
	 */
	boolean getRemoteDispatch();

	/**
	 * @return whether it is a scriptable event: A scriptable event must set
	 * ActionInfo it remains valid for its complete lifetime. (A declaration as
	 * a scriptable event can be seen as the intention to represent exactly on
	 * action with this event.)
	 */
	boolean isScriptable();
	
	/**
	 * @return {@code true}, if the event can be serialized
	 */
	boolean isSerializable();

	/**
	 * Gets the time stamp assigned by the event engine while sending the event
	 * to the listeners. Can be seen as final after {@link IEventEngine#sendEvent(IEvent)} has been called.
	 * 
	 * @return the time stamp
	 */
	long getTimeStamp();
	
	/**
	 * Sets the time stamp. The event engine sets this automatically by default
	 * and should normally not be overwritten.
	 * 
	 * @param timeStamp the time stamp
	 */
	void setTimeStamp(long timeStamp);
	
	/**
	 * Unique id for this event instance.
	 */
	long getUID();
	
	void setContext(IEventContext context);
	
	IEventContext getContext();
	
	/**
	 * Each constant sends through the matching engine method. Flushed, Blocking and Stream forward
	 * to deprecated methods.
	 */
	public static enum Type {
		Normal {
			@Override
			public void sendEvent(IEvent event) {
				EventEngineFactory.getInstance().sendEvent(event);
			}
		},
		Flushed {
			@Override
			public void sendEvent(IEvent event) {
				EventEngineFactory.getInstance().sendFlushedEvent(event);
			}
		},
		Blocking() {
			@Override
			public void sendEvent(IEvent event) {
				EventEngineFactory.getInstance().sendBlockingEvent(event);
			}
		},
		Stream() {
			@Override
			public void sendEvent(IEvent event) {
				EventEngineFactory.getInstance().sendStreamEvent(event);
			}
		},
		Exclusive() {
			@Override
			public void sendEvent(IEvent event) {
				EventEngineFactory.getInstance().sendExclusiveEvent(event);
			}
		};

		public abstract void sendEvent(IEvent event);
	}
}
