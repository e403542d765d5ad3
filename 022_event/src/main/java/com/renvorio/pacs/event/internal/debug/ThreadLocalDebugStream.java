/*
 * Gives each thread a debug stream, fetched on first get() from the factory by that thread's name
 * at that moment.
 */
package com.renvorio.pacs.event.internal.debug;

public class ThreadLocalDebugStream {

	private static ThreadLocal<IDebugStream> debugStream = new ThreadLocal<IDebugStream>() {

		@Override
		protected synchronized IDebugStream initialValue() {
			return DebugStreamFactory.getThreadDebugStream( Thread.currentThread() );
		}
	};

	public static IDebugStream get() {
		return debugStream.get();
	}

}
