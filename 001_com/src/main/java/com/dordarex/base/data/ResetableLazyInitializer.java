package com.dordarex.base.data;

/**
 * Computes a value on first request and keeps it until {@link #reset()} is called; the next
 * request then computes it again.
 * 
 * @param <T> the type of the value
 */
public abstract class ResetableLazyInitializer<T> {

	/**
	 * Null marks "not computed", so an initialize() that returns null runs again on every get().
	 */
	private T value;

	/**
	 * Computes the value; called at most once between two resets.
	 */
	protected abstract T initialize();

	/**
	 * initialize() runs under the lock, so reset() and other get() calls wait for it.
	 */
	public synchronized T get() {
		if (value == null) {
			value = initialize();
		}
		return value;
	}

	public synchronized void reset() {
		value = null;
	}
}
