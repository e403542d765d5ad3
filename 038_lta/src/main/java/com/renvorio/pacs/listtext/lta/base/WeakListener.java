package com.renvorio.pacs.listtext.lta.base;

import java.lang.ref.WeakReference;

/**
 * Weak listener wrapper.
 */
final class WeakListener<T> {

	private WeakReference<T> ref;

	public WeakListener(final T listener) {
		ref = new WeakReference<T>(listener);
	}

	/**
	 * Retrieve listener with garbage protection.
	 * 
	 * @return the listener, or null if invalid
	 */
	public final T get() {
		// Can return null even right after isValid returned true, because collection may run in
		// between.
		return ref.get();
	}

	/**
	 * This listener is valid?
	 */
	public final boolean isValid() {
		return ref.get() != null;
	}

}
