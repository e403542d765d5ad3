package com.renvorio.pacs.event.context;

/**
 * Manages the {@link EventPropagatedContext} for the current thread. For every
 * thread only a single context can exist. Since context objects must be
 * released, a thread that creates a context is responsible for destroying it
 * again. Otherwise memory leaks may occur.
 *
 */
public class EventPropagatedContextManager {

	/**
	 * Holds at most one context per thread; a thread that creates one must call disposeContext or
	 * the context stays reachable from that thread.
	 */
	private static final ThreadLocal<EventPropagatedContext> threadLocalContext = new ThreadLocal<EventPropagatedContext>();

	/**
	 * Returns the {@link EventPropagatedContext} for the current thread.
	 *
	 * @return The <code>EventPropagatedContext</code> for the current thread
	 *         or <code>null</code> iff it does not exist.
	 */
	public static EventPropagatedContext getThreadLocalContext() {
		return threadLocalContext.get();
	}

	/**
	 * Creates a new event propagated context for the current thread.
	 * NOTE: This method overwrites an existing context.
	 *
	 * @return The new fresh <code>EventPropagatedContext</code> object.
	 */
	public static EventPropagatedContext create() {
		// Any context already set for this thread is replaced and its properties are lost.
		EventPropagatedContext context = new EventPropagatedContext();

		threadLocalContext.set(context);

		return context;
	}
	
	/**
	 * Creates a new event propagated context for the current thread if it does not exist.
	 * In case it exists it gets returned.
	 *
	 * @return The existing or new fresh <code>EventPropagatedContext</code> object.
	 */
	public static EventPropagatedContext getOrCreate() {
		EventPropagatedContext context = threadLocalContext.get();
		
		// Creates a context only when none is set, so repeated calls on one thread return the same
		// object.
		return (context == null)?create():context;
	}

	/**
	 * Deletes the current event propagated context of the current thread to
	 * remove the thread local variable and prevent memory leaks.
	 */
	public static void disposeContext() {
		// Removes the thread-local entry instead of clearing the context, so getThreadLocalContext
		// returns null afterwards.
		threadLocalContext.remove();
	}


	/**
	 * Clones the given context 
	 * 
	 * @param context The context to clone
	 * @return A copy of the context
	 */
	public static EventPropagatedContext clone(EventPropagatedContext context) {
		// A flat copy: the maps are independent but the property objects are shared.
		return new EventPropagatedContext(context);
	}
	
}
