/*
 * Holds one mutable delegate object that runtime wrappers store and read back.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

public abstract class AbstractRuntime <T> {
	
	private T delegate;

	public final T getDelegate() {
		return this.delegate;
	}

	public final void setDelegate(T delegate) {
		this.delegate = delegate;
	}
}
