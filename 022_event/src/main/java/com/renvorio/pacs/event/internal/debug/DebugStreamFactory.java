/*
 * Hands out one debug stream per name, created on first request and then reused from a static map.
 * Thread streams are keyed by thread name, in the same namespace as named streams.
 */
package com.renvorio.pacs.event.internal.debug;

import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Map;

public class DebugStreamFactory {

	private static final Map<String, IDebugStream> debugStreamMap = new HashMap<String, IDebugStream>();

	public static boolean isDebugEnabled() {
		ALogger logger = ALogger.getLogger( Log4JDebugStream.DEBUG_LOGGER_NAME );
		return logger.isTraceEnabled();
	}

	public static IDebugStream getThreadDebugStream(Thread thread) {
		final String threadName = thread.getName();
		return getDebugStream( threadName, true );
	}

	public static IDebugStream getDebugStream(String name) {
		return getDebugStream( name, false );
	}

	/**
	 * Synchronized on the class so concurrent first requests for a name create one stream.
	 * Whichever request comes first fixes the thread-or-class flag for that name.
	 */
	private static synchronized IDebugStream getDebugStream(String name, boolean isThreadDebugStream) {
		IDebugStream debugStream = debugStreamMap.get( name );
		if ( debugStream == null ) {
			debugStream = new Log4JDebugStream( name, isThreadDebugStream );
			debugStreamMap.put( name, debugStream );
		}
		return debugStream;
	}
}
