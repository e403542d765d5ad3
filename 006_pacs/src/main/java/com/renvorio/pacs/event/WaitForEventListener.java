package com.renvorio.pacs.event;

import com.renvorio.pacs.logging.ALogger;

public class WaitForEventListener implements IEventListener {

	private static final ALogger LOGGER = ALogger.getLogger(WaitForEventListener.class);

	protected IEventListenerProvider<IEventListener> prov;
	protected final int eventID;
	protected final String eventName;
	/**
	 * Each listener gets its own synchronization object from the factory when it is constructed.
	 */
	private IListenerSynchronization sync = ListenerSynchronizationFactory.getInstance();
	protected boolean eventReceived;
	protected Object payload;
	protected EventPayloadChecker payloadChecker;


	/**
	 * This listener implements a latch which waits for a specified event.
	 * 
	 * If an event path is passed, the listener creates an
	 * {@link IEventListenerProvider} for itself and registers it at that path.
	 *
	 */
	public WaitForEventListener(String path, int eventID) {
		this(path, eventID, null);
	}
	
	public WaitForEventListener(String path, int eventID, EventPayloadChecker payloadChecker) {
		this.eventID = eventID;
		this.eventReceived = false;
		if (path != null) {
			// Only with a path does the listener own a provider; with a null path prov stays null
			// and the caller must deliver events itself.
			this.prov = EventEngineFactory.getInstance().createListenerProvider(this);
			EventEngineFactory.getInstance().register(this.prov, path);			
		}
		this.eventName = EventEngineFactory.getInstance().getEventName(eventID);
		this.payloadChecker = payloadChecker;
		LOGGER.info("Register waiter for event '" + this.eventName + "' at '" + path + "'");
	}
	
	@Override
	public IListenerSynchronization getSync() {
		return sync;
	}
	
	@Override
	public boolean handleEvent(IEvent e) {
		// Events with other ids are ignored; every branch returns false.
		if (e.getEventID() == eventID) {
			synchronized (this) {
				// The payload is stored only when the checker accepts it.
				Object candidate = e.getPayload();
				
				if (payloadChecker != null  &&  payloadChecker.evaluate(candidate) == false){
					return false;
				}
				payload = candidate;

				this.eventReceived = true;
				this.notifyAll();
			}
			// Unregistering happens outside the lock so a waiter woken by notifyAll is not blocked
			// by it.
			EventEngineFactory.getInstance().unregister(prov);
			return false;
		}
		return false;
	}
	
	synchronized public Object waitForEvent() {
		return waitForEvent(0);
	}
	
	/**
	 * A timeout of 0 waits until the event arrives; a positive timeout waits at most once, so a
	 * spurious wake-up also ends it early.
	 */
	synchronized public Object waitForEvent(long timeout) {
		LOGGER.info("Wait for event '" + eventName + "' ...");
		while (eventReceived == false) {
			try {
				this.wait(timeout);
			} catch (InterruptedException e) {
				// The interrupt is turned into an unchecked exception, so callers never see
				// InterruptedException.
				throw new IllegalStateException("Interrupt happened during wait for event "+eventName,e);
			}
			if (timeout > 0)
				break;	// a timed wait returns after at most one wait, whether or not the event arrived
		}
		LOGGER.info("'" + eventName + "' event received" + (timeout == 0 ? "" : " or wait timed out after " + timeout + " ms"));
		return payload;
	}
	
	/**
	 * Read without the lock, so another thread may see a stale value.
	 */
	public boolean getEventReceived() {
		return eventReceived;
	}
	
	public static abstract class EventPayloadChecker {
		public abstract boolean evaluate(Object event);
	}
}
