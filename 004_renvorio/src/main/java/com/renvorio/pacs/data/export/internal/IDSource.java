/*
 * Creates unique file IDs for the whole process as uppercase hex from a shared atomic counter,
 * starting at "10000000".
 */
package com.renvorio.pacs.data.export.internal;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class IDSource {

	private static final AtomicLong counter = new AtomicLong(0x10000000);

	public static String createFileID() {
		return Long.toHexString(counter.getAndIncrement()).toUpperCase(Locale.ENGLISH);
	}
}
