/*
 * Writes debug lines for one named stream to a Log4J appender. The appender is either configured
 * under the "eventengine.debug.appender." prefix plus the stream name, or a rolling file created
 * here. Every write method checks the enabled flag, optionally wraps the text in a "[prefix] "
 * tag, and hands a DEBUG event straight to that one appender instead of going through the logger.
 * fdebug also turns each argument into text through the formatter registry before formatting.
 */
package com.renvorio.pacs.event.internal.debug;

import com.renvorio.pacs.event.internal.debug.format.CollectionFormatter;
import com.renvorio.pacs.event.internal.debug.format.FormatterFactory;
import com.renvorio.pacs.event.internal.debug.format.IFormatter;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class Log4JDebugStream implements IDebugStream {

	private static final ALogger LOGGER = ALogger.getLogger( Log4JDebugStream.class );

	public static final String DEBUG_LOGGER_NAME = "eventengine.debug.logger";

	private static final String DEBUG_APPENDER_PREFIX = "eventengine.debug.appender.";

	private static final String DEFAULT_DEBUG_APPENDER_FILE_SUFFIX = ".log";

	private static final boolean DEFAULT_DEBUG_APPENDER_FILE_APPEND = true;

	private static final int DEFAULT_DEBUG_APPENDER_BACKUPFILES = 3;

	private static final String DEFAULT_DEBUG_THREAD_APPENDER_LAYOUT = "%d %m%n";

	private static final String DEFAULT_DEBUG_CLASS_APPENDER_LAYOUT = "%d (%t) %m%n";

	private final Logger logger;

	private Appender appender;

	private final String name;

	private final boolean isThreadDebugStream;

	/**
	 * Fixed at construction, so later changes to the logger level do not turn the stream on or
	 * off.
	 */
	private final boolean enabled;

	public Log4JDebugStream(String name, boolean isThreadDebugStream) {
		// Spaces are stripped before use, so "my stream" becomes "mystream" in the appender name
		// and in the default file name.
		this.name = name.replaceAll( "[ ]", "" );
		this.isThreadDebugStream = isThreadDebugStream;
		this.logger = Logger.getLogger( DEBUG_LOGGER_NAME );
		this.appender = logger.getAppender( DEBUG_APPENDER_PREFIX + this.name );
		// Without a configured appender, a default file appender is built and attached to the
		// shared debug logger. It stays null if creating the file failed.
		if ( appender == null ) {
			LOGGER.info( "Did not find configured Log4J appender for Event Engine debug stream " + this.name );
			appender = createDefaultLog4JAppender();
			if ( appender != null ) {
				logger.addAppender( appender );
			}
		}
		// True only if the debug logger allows DEBUG and an appender exists, so a failed default
		// setup silences the stream without throwing.
		this.enabled = logger.isDebugEnabled() && appender != null;
	}

	@Override
	public void debug(String prefix, String dbgInfo) {
		if ( enabled ) {
			if ( prefix != null ) {
				// Example: prefix "P" and text "x" give "[P] x". A null prefix leaves the text
				// untouched.
				dbgInfo = String.format( "[%s] %s", prefix, dbgInfo );
			}
			appender.doAppend( new LoggingEvent( name, logger, Level.DEBUG, dbgInfo, null ) );
		}
	}

	@Override
	public void sdebug(String prefix, String dbgFormatString, Object... arguments) {
		if ( enabled ) {
			if ( prefix != null ) {
				// The prefix is merged into the format string itself, so any % in the prefix is
				// also read as a format specifier. Example: "P", "n=%s", 5 give "[P] n=5".
				dbgFormatString = String.format( "[%s] %s", prefix, dbgFormatString );
			}
			final String formatted = String.format( dbgFormatString, arguments );
			appender.doAppend( new LoggingEvent( name, logger, Level.DEBUG, formatted, null ) );
		}
	}

	@Override
	public void fdebug(String prefix, String dbgFormatString, Object... arguments) {
		if ( enabled ) {
			if ( prefix != null ) {
				dbgFormatString = String.format( "[%s] %s", prefix, dbgFormatString );
			}
			// Non-null arguments are replaced by Strings, so the format string must use %s for
			// them; a numeric specifier such as %d would fail. Null arguments stay null and print
			// as "null".
			final Object[] formattedArguments = new Object[arguments.length];
			for ( int i = 0 ; i < arguments.length ; i++ ) {
				final Object argument = arguments[i];
				if ( argument == null ) {
					formattedArguments[i] = null;
				} else {
					formattedArguments[i] = format( argument );
				}
			}
			final String formatted = String.format( dbgFormatString, formattedArguments );
			appender.doAppend( new LoggingEvent( name, logger, Level.DEBUG, formatted, null ) );
		}
	}

	@Override
	public void debug(String dbgInfo) {
		debug( null, dbgInfo );
	}

	@Override
	public void sdebug(String dbgFormatString, Object... arguments) {
		sdebug( null, dbgFormatString, arguments );
	}

	@Override
	public void fdebug(String dbgFormatString, Object... arguments) {
		fdebug( null, dbgFormatString, arguments );
	}

	/**
	 * Builds a rolling file appender writing to name plus ".log" in append mode, keeping up to
	 * three backups. The thread layout leaves out the %t thread field that the class layout
	 * includes.
	 */
	private Appender createDefaultLog4JAppender() {
		final String filename = name + DEFAULT_DEBUG_APPENDER_FILE_SUFFIX;
		RollingFileAppender defaultFileAppender = null;
		try {
			PatternLayout layout;
			if ( isThreadDebugStream ) {
				layout = new PatternLayout( DEFAULT_DEBUG_THREAD_APPENDER_LAYOUT );
			} else {
				layout = new PatternLayout( DEFAULT_DEBUG_CLASS_APPENDER_LAYOUT );
			}
			defaultFileAppender = new RollingFileAppender( (Layout) layout, filename, DEFAULT_DEBUG_APPENDER_FILE_APPEND );
			defaultFileAppender.setName( DEBUG_APPENDER_PREFIX + name );
			defaultFileAppender.setMaxBackupIndex( DEFAULT_DEBUG_APPENDER_BACKUPFILES );
		} catch (IOException e) {
			// The exception is logged and null is returned, which the constructor treats as no
			// appender.
			logger.error( "Error while setup of default Log4J appender for Event Engine debug stream", e );
		}
		return defaultFileAppender;
	}

	/**
	 * Collections are joined with newlines, and each element is formatted by the formatter of its
	 * own class.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String format(Object argument) {
		if ( argument instanceof Collection ) {
			return CollectionFormatter.format( (Collection) argument, "\n" );
		}
		// The lookup matches the exact runtime class, so a subclass of a registered type finds no
		// formatter and falls back to String.valueOf.
		final IFormatter<Object> formatter = (IFormatter<Object>) FormatterFactory.getFormatter( argument.getClass() );
		if ( formatter == null ) {
			return String.valueOf( argument );
		}
		return formatter.format( argument );
	}

}
