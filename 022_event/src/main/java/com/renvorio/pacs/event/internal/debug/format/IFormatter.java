/*
 * Renders an object as debug text in COMPLETE or SHORT detail.
 */
package com.renvorio.pacs.event.internal.debug.format;

public interface IFormatter<T> {

	public enum FORMAT_MODE {
		COMPLETE , SHORT;
	}

	String format(T t, FORMAT_MODE mode);

	String format(T t);

}
