/*
 * Makes the one-argument format call the COMPLETE mode variant.
 */
package com.renvorio.pacs.event.internal.debug.format;

public abstract class AbstractFormatter<T> implements IFormatter<T> {

	@Override
	public String format(T t) {
		return format( t, FORMAT_MODE.COMPLETE );
	}
}
