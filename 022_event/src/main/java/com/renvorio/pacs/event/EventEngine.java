/*
 * Builds events and sends them through a dispatcher obtained from EventDispatcherFactory, and
 * routes provider registration to one static EventListenerProviderRegistry shared by every engine.
 * init must run before any send, since it fetches the sync and async hook containers and registers
 * them and the configured singletons. Each send raises a ticket on the async hook container, hands
 * the event to the dispatcher, then runs the sync hooks on the sending thread; postEvent defers
 * these same steps to one background thread.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.EventDictionary;
import com.renvorio.pacs.event.internal.Transfer;
import com.renvorio.pacs.event.internal.listener.ListenerProviderInstance;
import com.renvorio.pacs.event.internal.listener.ListenerProviderPlugin;
import com.renvorio.pacs.event.internal.registry.EventListenerProviderRegistry;
import com.renvorio.pacs.event.internal.task.TaskGroup;
import com.renvorio.pacs.event.internal.tools.EventEngineSemaphore;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class EventEngine implements IEventEngine
{
	protected IEventDispatcher eDispatcher;

	// static registry should be avoided!
	public static final EventListenerProviderRegistry registry = new EventListenerProviderRegistry();

	protected SyncEventHookContainer syncHooks;
	protected AsyncEventHookContainer asyncHooks;

	/**
	 * Counts sends accepted by the dispatcher; it is changed only while holding this engine's
	 * lock, and each new value becomes the async container's ticket limit.
	 */
	protected long sendCounter = 0;
	/**
	 * Created on the first postEvent and never replaced; it is both the lock and the wait/notify
	 * monitor between posting threads and the post thread.
	 */
	private Queue<Sender> postQueue;

	public EventEngine()
	{
		eDispatcher = EventDispatcherFactory.getInstance();
	}
	
	/**
	 * Wires the sync and async hooks and registers the singleton listeners and providers.
	 */
	public void init()
	{
		// The sync container's own provider is registered only when it offers one, while the async
		// container is registered directly because it is itself a provider.
		syncHooks = EventHookContainerFactory.getSynchronHooks();
		registry.setSynchronousEventHooks(syncHooks);
		
		IEventListenerProvider<IEventListener> hooksEventListenerProvider = syncHooks.getEventListenerProvider();
		if (hooksEventListenerProvider != null)
		{
			register(hooksEventListenerProvider, "EEHOOK");
		}
		
		asyncHooks = EventHookContainerFactory.getAsynchronHooks();
		registry.setAsynchronousEventHooks(asyncHooks);
		register(asyncHooks, "EEHOOK");
		
		TaskGroup.registerHooks(asyncHooks);

		// Singletons collected by the hook factory register through this engine, each using its
		// declared path as group ID.
		EventHookContainerFactory.registerSingleEventListener(this);
		EventHookContainerFactory.registerSingleEventListenerProvider(this);
	}

	public IEventListenerProvider<IEventListener> createListenerProvider(Collection<? extends IEventListener> listeners)
	{
		return new ListenerProviderInstance(listeners);
	}

	public IEventListenerProvider<IEventListener> createListenerProvider(IEventListener listener)
	{
		return new ListenerProviderInstance(listener);
	}
	
	public IEventListenerProvider<IEventListener> createListenerProvider(
			String extensionId) {
		return ListenerProviderPlugin.create(extensionId);
	}

	@Override
	public boolean register(IEventListenerProvider prov, String groupID)
	{
		return registry.register(prov, groupID);
	}

	public boolean unregister(IEventListenerProvider<?> prov)
	{
		return registry.unregister(prov);
	}

	public boolean unregister(String groupID)
	{
		return registry.unregister(groupID);
	}

	@Override
	public IEventListenerProvider<IEventListener> getGroup(String groupID, boolean allowVirtualCreation)
	{
		return registry.getGroup(groupID, allowVirtualCreation);
	}

	public int getEventID(String name)
	{
		return EventDictionary.getInstance().getEventID(name, syncHooks, asyncHooks);
	}

	@Override
	public String getEventName(int id)
	{
		return EventDictionary.getInstance().resolveName(id);
	}

	/**
	 * The create variants differ only in the two flags passed to Event: plain is (true, true),
	 * internal (false, false), scriptable (false, true) and undoable (true, false).
	 */
	public IEvent createEvent(int id)
	{
		return new Event(id, true, true); // default
	}

	public IEvent createInternalEvent(int id)
	{
		return new Event(id, false, false);
	}

	public IEvent createScriptableEvent(int id)
	{
		return new Event(id, false, true);
	}

	public IEvent createUndoableEvent(int id)
	{
		return new Event(id, true, false);
	}

	public IEvent createEvent(int id, IEventListenerProvider<? extends IEventListener> eDestination, Object eSource, Object payload, ActionInfo action)
	{
		return new Event(id, eDestination, eSource, payload, action, true, true);
	}

	public IEvent createInternalEvent(int id, IEventListenerProvider<? extends IEventListener> eDestination, Object eSource, Object payload, ActionInfo action)
	{
		return new Event(id, eDestination, eSource, payload, action, false, false);
	}

	public IEvent createScriptableEvent(int id, IEventListenerProvider<? extends IEventListener> eDestination, Object eSource, Object payload, ActionInfo action)
	{
		return new Event(id, eDestination, eSource, payload, action, false, true);
	}

	public IEvent createUndoableEvent(int id, IEventListenerProvider<? extends IEventListener> eDestination, Object eSource, Object payload, ActionInfo action)
	{
		return new Event(id, eDestination, eSource, payload, action, true, false);
	}

	/**
	 * Accepts only events that are Event instances, such as those from the create methods; any
	 * other IEvent fails the cast with ClassCastException.
	 */
	public void sendEvent(IEvent event)
	{
		// the registry is the default destination if none is set
		if (((Event) event).eDestination == null)
		{
			((Event) event).eDestination = registry;
		}

		// Raises the limit that AsyncEventHookContainer.iterator compares with its own count:
		// after three sends and three iterators handed out, a fourth request gets an empty
		// iterator until the next send.
		synchronized (this) { asyncHooks.setTicket(++sendCounter); }

		try
		{
			eDispatcher.send((Event) event);
		}
		catch (RuntimeException rt)
		{
			// A failed dispatch lowers the counter again so the limit leaves no room for an event
			// the dispatcher did not accept; the exception propagates and the sync hooks are
			// skipped.
			synchronized (this) { asyncHooks.setTicket(--sendCounter); }
			throw rt;
		}

		syncHooks.handle(event);
	}

	public void sendStreamEvent(IEvent event)
	{
		((Event) event).transfer = Transfer.STREAMED;
		sendEvent(event);
	}

	public void sendExclusiveEvent(IEvent event)
	{
		((Event) event).transfer = Transfer.EXCLUSIVE;
		((Event) event).syncSem = new EventEngineSemaphore(1);
		sendEvent(event);
	}

	public void sendFlushedEvent(IEvent event)
	{
		((Event) event).transfer = Transfer.FLUSHED;
		sendEvent(event);
	}

	public void sendBlockingEvent(IEvent event)
	{
		((Event) event).transfer = Transfer.BLOCKING;
		sendEvent(event);
	}

	public void sendOrderedEvent(IEvent event)
	{
		((Event) event).transfer = Transfer.ORDERED;
		sendEvent(event);
	}
	
	/**
	 * Repeats the sendEvent steps on the post thread, so a dispatch failure reaches that thread's
	 * uncaught-exception handler rather than the thread that posted.
	 */
	protected class Sender implements Runnable {

		protected IEvent event;
		
		public Sender(IEvent event) {
			this.event = event;
		}
		
		@Override
		public void run() {
			// the registry is the default destination if none is set
			if (((Event) event).eDestination == null)
			{
				((Event) event).eDestination = registry;
			}

			synchronized (EventEngine.this) { asyncHooks.setTicket(++sendCounter); }

			try
			{
				eDispatcher.send((Event) event);
			}
			catch (RuntimeException rt)
			{
				synchronized (EventEngine.this) { asyncHooks.setTicket(--sendCounter); }
				throw rt;
			}

			syncHooks.handle(event);
		}
		
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("MWN_MISMATCHED_NOTIFY")
	public void postEvent(IEvent event) {
		// The unlocked null check is only a shortcut; setupPostThread checks again under the
		// engine lock, so racing first posts still create one queue and thread.
		if (postQueue == null) setupPostThread();
		
		synchronized (postQueue) {
			postQueue.add(new Sender(event));
			postQueue.notify();
		}
	}

	private void setupPostThread() {
		synchronized (this) {
			if (postQueue != null) return;
			
			postQueue = new LinkedList<Sender>();
			
			Thread t = new Thread(new Runnable() {					
				@Override
				public void run() {
					while (true) {
						Sender sender;
						synchronized (postQueue) {
							// Emptiness is re-checked after every wakeup; an interrupt is ignored
							// and the thread waits again, so interruption does not stop it.
							while (postQueue.isEmpty())
								try {
									postQueue.wait();
								} catch (InterruptedException e) {
									// intentionally empty
								}
							sender = postQueue.poll();
						}
						// Run outside the queue lock so posting is not blocked during a send. An
						// exception from run is reported and the thread goes on with later posts.
						try {
							sender.run();
						} catch (RuntimeException e) {
							Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
						}
					}
				}
			}, "PostEventThread");
			// As a daemon the thread does not keep the JVM alive, so posts still queued at exit
			// are not sent.
			t.setDaemon(true);
			t.start();
		}
	}
	
	@Override
	public EventListenerProviderRegistry getEventListenerProviderRegistry()
	{
		return registry;
	}

	public IEventDispatcher getDispatcher()
	{
		return eDispatcher;
	}

	/**
	 * A negative result from acquireReentrent skips the task and returns false; zero runs it
	 * without a release; a positive result runs it and releases afterwards, even if it throws. A
	 * listener with no sync runs the task directly.
	 */
	public boolean executeSynchronized(Runnable runnable, IEventListener synchronizeOn, int timeout) {
		// getSync must return a ListenerSynchronization or null; any other
		// IListenerSynchronization fails the cast.
		ListenerSynchronization sync = (ListenerSynchronization)synchronizeOn.getSync();
		int acquisitionState = 0; // implies success
		if (sync != null) {
			acquisitionState = sync.acquireReentrent(timeout);
		} 
		if (acquisitionState >= 0) {
			try {
				runnable.run();
				return true;
			} finally {
				if (sync != null && acquisitionState > 0) {
					sync.release();
				}
			}
		} else return false;
	}
	
	/**
	 * The event's destination yields only the given listener, and exposes synchronizeOn's
	 * synchronization through getSync.
	 */
	public void asyncExecuteSynchronized(IEventListener listener, IEventListener synchronizeOn, int callbackEventID, Object payload) {
		IEvent event = this.createInternalEvent(callbackEventID);
		event.setDestination(new ListenerSynchronizationWrapper(listener,(ListenerSynchronization)synchronizeOn.getSync()));
		event.setPayload(payload);
		sendEvent(event);
		
	}
	
	/**
	 * Serves as destination, listener and iterator at once: iteration yields the wrapper itself a
	 * single time, and since both iterator methods return this same object, any later iteration
	 * finds nothing.
	 */
	private static class ListenerSynchronizationWrapper
	implements IEventListenerProvider<IEventListener>, IEventListener, Iterator<IEventListener> 
	{
		private final IEventListener callback;
		private final ListenerSynchronization sync;
		private boolean consumed;
		
		private ListenerSynchronizationWrapper(IEventListener callback,
				ListenerSynchronization sync) {
			super();
			this.callback = callback;
			this.sync = sync;
		}

		@Override
		public Iterator<IEventListener> iterator(IEvent event, String suffix) {
			return this;
		}

		public Iterator<IEventListener> iterator() {
			return this;
		}

		@Override
		public IListenerSynchronization getSync() {
			return this.sync;
		}

		@Override
		public boolean handleEvent(IEvent event) {
			return this.callback.handleEvent(event);
		}

		@Override
		public boolean hasNext() {
			return !consumed;
		}

		@Override
		public IEventListener next() {
			if (consumed) throw new NoSuchElementException();
			consumed = true;
			return this;
		}

		@Override
		public void remove() {
			if (consumed) throw new NoSuchElementException();
			consumed = true;
		}
		
	}

}
