/*
 * Holds a listener only through a weak reference, so get returns null and isValid false once it is
 * collected.
 */
package com.renvorio.pacs.listtext.lta.util;

import java.lang.ref.WeakReference;

final class WeakListener<T> {

	private WeakReference<T> ref;

	public WeakListener(T listener) {
		this.ref = new WeakReference<T>(listener);
	}

	public final T get() {
		return ref.get();
	}

	public final boolean isValid() {
		return ref.get() != null;
	}

}
