/*
 * Wraps a log4j 1.2 logger and routes every level method into one of two private log methods, each
 * of which checks the level before building anything. Plain messages, with or without a cause, go
 * to log(Level, Object, Throwable); format strings go to log(Level, String, Object[]), which fills
 * placeholders left to right and takes a trailing Throwable as the cause. The slf4j one- and
 * two-argument forms pack their arguments into an array, and the marker forms drop the marker and
 * call the matching marker-less method. The wrapped logger is the only state, and each getLogger
 * call builds a new wrapper.
 */
package com.renvorio.pacs.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.slf4j.Marker;

/**
 * The logger of the program: every part logs through it. It hands on to log4j 1.2.
 * A message may hold <code>{}</code> placeholders that take the arguments in their order;
 * a last argument that is a {@link Throwable} is logged as the cause.
 * It is also an slf4j {@link org.slf4j.Logger}, for code that hands it on as one (markers are ignored).
 */
public final class ALogger implements org.slf4j.Logger {

	/**
	 * Given to log4j with each event so that log4j skips this class's frames when it finds the
	 * caller's class and line; without it the location would always point into ALogger.
	 */
	private static final String FQCN = ALogger.class.getName();

	private final Logger logger;

	private ALogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * The log4j logger is looked up under the class name, so loggers of one class share log4j's
	 * level settings.
	 */
	public static ALogger getLogger(Class<?> clazz) {
		return new ALogger(Logger.getLogger(clazz));
	}

	public static ALogger getLogger(String name) {
		return new ALogger(Logger.getLogger(name));
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void trace(Object message) {
		log(Level.TRACE, message, null);
	}

	public void trace(Object message, Throwable t) {
		log(Level.TRACE, message, t);
	}

	/**
	 * Goes to the format path; a caller may pass a null array, which counts as no arguments.
	 */
	public void trace(String format, Object... args) {
		log(Level.TRACE, format, args);
	}

	public void debug(Object message) {
		log(Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t) {
		log(Level.DEBUG, message, t);
	}

	public void debug(String format, Object... args) {
		log(Level.DEBUG, format, args);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void info(String format, Object... args) {
		log(Level.INFO, format, args);
	}

	public void warn(Object message) {
		log(Level.WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		log(Level.WARN, message, t);
	}

	public void warn(String format, Object... args) {
		log(Level.WARN, format, args);
	}

	public void error(Object message) {
		log(Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	public void error(String format, Object... args) {
		log(Level.ERROR, format, args);
	}

	@Override
	public String getName() {
		return logger.getName();
	}

	@Override
	public void trace(String msg) {
		// The cast is needed because with a null cause both private log methods would match and
		// the call would not compile; it also picks the plain path, so "{}" in msg is logged as
		// written.
		log(Level.TRACE, (Object) msg, null);
	}

	@Override
	public void trace(String format, Object arg) {
		// Wrapping one argument in an array sends it down the format path; an argument whose
		// static type is Object but which holds a Throwable becomes the cause and is not put into
		// the text.
		log(Level.TRACE, format, new Object[] { arg });
	}

	@Override
	public void trace(String format, Object arg1, Object arg2) {
		log(Level.TRACE, format, new Object[] { arg1, arg2 });
	}

	@Override
	public void trace(String msg, Throwable t) {
		// A message with a cause takes the plain path, so placeholders in msg stay unchanged.
		log(Level.TRACE, msg, t);
	}

	@Override
	public boolean isTraceEnabled(Marker marker) {
		// Markers play no part in any level check or output.
		return isTraceEnabled();
	}

	@Override
	public void trace(Marker marker, String msg) {
		trace(msg);
	}

	@Override
	public void trace(Marker marker, String format, Object arg) {
		trace(format, arg);
	}

	@Override
	public void trace(Marker marker, String format, Object arg1, Object arg2) {
		trace(format, arg1, arg2);
	}

	@Override
	public void trace(Marker marker, String format, Object... arguments) {
		trace(format, arguments);
	}

	@Override
	public void trace(Marker marker, String msg, Throwable t) {
		trace(msg, t);
	}

	@Override
	public void debug(String msg) {
		log(Level.DEBUG, (Object) msg, null);
	}

	@Override
	public void debug(String format, Object arg) {
		log(Level.DEBUG, format, new Object[] { arg });
	}

	@Override
	public void debug(String format, Object arg1, Object arg2) {
		log(Level.DEBUG, format, new Object[] { arg1, arg2 });
	}

	@Override
	public void debug(String msg, Throwable t) {
		log(Level.DEBUG, msg, t);
	}

	@Override
	public boolean isDebugEnabled(Marker marker) {
		return isDebugEnabled();
	}

	@Override
	public void debug(Marker marker, String msg) {
		debug(msg);
	}

	@Override
	public void debug(Marker marker, String format, Object arg) {
		debug(format, arg);
	}

	@Override
	public void debug(Marker marker, String format, Object arg1, Object arg2) {
		debug(format, arg1, arg2);
	}

	@Override
	public void debug(Marker marker, String format, Object... arguments) {
		debug(format, arguments);
	}

	@Override
	public void debug(Marker marker, String msg, Throwable t) {
		debug(msg, t);
	}

	@Override
	public void info(String msg) {
		log(Level.INFO, (Object) msg, null);
	}

	@Override
	public void info(String format, Object arg) {
		log(Level.INFO, format, new Object[] { arg });
	}

	@Override
	public void info(String format, Object arg1, Object arg2) {
		log(Level.INFO, format, new Object[] { arg1, arg2 });
	}

	@Override
	public void info(String msg, Throwable t) {
		log(Level.INFO, msg, t);
	}

	@Override
	public boolean isInfoEnabled(Marker marker) {
		return isInfoEnabled();
	}

	@Override
	public void info(Marker marker, String msg) {
		info(msg);
	}

	@Override
	public void info(Marker marker, String format, Object arg) {
		info(format, arg);
	}

	@Override
	public void info(Marker marker, String format, Object arg1, Object arg2) {
		info(format, arg1, arg2);
	}

	@Override
	public void info(Marker marker, String format, Object... arguments) {
		info(format, arguments);
	}

	@Override
	public void info(Marker marker, String msg, Throwable t) {
		info(msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		// The WARN and ERROR checks use log4j's generic isEnabledFor with the level.
		return logger.isEnabledFor(Level.WARN);
	}

	@Override
	public void warn(String msg) {
		log(Level.WARN, (Object) msg, null);
	}

	@Override
	public void warn(String format, Object arg) {
		log(Level.WARN, format, new Object[] { arg });
	}

	@Override
	public void warn(String format, Object arg1, Object arg2) {
		log(Level.WARN, format, new Object[] { arg1, arg2 });
	}

	@Override
	public void warn(String msg, Throwable t) {
		log(Level.WARN, msg, t);
	}

	@Override
	public boolean isWarnEnabled(Marker marker) {
		return isWarnEnabled();
	}

	@Override
	public void warn(Marker marker, String msg) {
		warn(msg);
	}

	@Override
	public void warn(Marker marker, String format, Object arg) {
		warn(format, arg);
	}

	@Override
	public void warn(Marker marker, String format, Object arg1, Object arg2) {
		warn(format, arg1, arg2);
	}

	@Override
	public void warn(Marker marker, String format, Object... arguments) {
		warn(format, arguments);
	}

	@Override
	public void warn(Marker marker, String msg, Throwable t) {
		warn(msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	@Override
	public void error(String msg) {
		log(Level.ERROR, (Object) msg, null);
	}

	@Override
	public void error(String format, Object arg) {
		log(Level.ERROR, format, new Object[] { arg });
	}

	@Override
	public void error(String format, Object arg1, Object arg2) {
		log(Level.ERROR, format, new Object[] { arg1, arg2 });
	}

	@Override
	public void error(String msg, Throwable t) {
		log(Level.ERROR, msg, t);
	}

	@Override
	public boolean isErrorEnabled(Marker marker) {
		return isErrorEnabled();
	}

	@Override
	public void error(Marker marker, String msg) {
		error(msg);
	}

	@Override
	public void error(Marker marker, String format, Object arg) {
		error(format, arg);
	}

	@Override
	public void error(Marker marker, String format, Object arg1, Object arg2) {
		error(format, arg1, arg2);
	}

	@Override
	public void error(Marker marker, String format, Object... arguments) {
		error(format, arguments);
	}

	@Override
	public void error(Marker marker, String msg, Throwable t) {
		error(msg, t);
	}

	/**
	 * If the message itself is a Throwable and no cause was given, it becomes the cause and its
	 * toString the text, so error(ex) still logs the stack trace.
	 */
	private void log(Level level, Object message, Throwable t) {
		if (logger.isEnabledFor(level)) {
			if (t == null && message instanceof Throwable) {
				t = (Throwable) message;
				message = t.toString();
			}
			logger.log(FQCN, level, message, t);
		}
	}

	private void log(Level level, String format, Object[] args) {
		if (!logger.isEnabledFor(level)) {
			return;
		}
		Throwable t = null;
		// No array, or a null one, means no substitution; the format is logged as is.
		int count = args == null ? 0 : args.length;
		// Only the last argument can be the cause; a Throwable earlier in the array is substituted
		// as text.
		if (count > 0 && args[count - 1] instanceof Throwable) {
			t = (Throwable) args[count - 1];
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int argIndex = 0;
		int pos;
		// Stops at the end of the placeholders or of the arguments, whichever comes first: extra
		// placeholders stay literal and extra arguments are dropped.
		while (format != null && (pos = format.indexOf("{}", start)) >= 0 && argIndex < count) {
			// The trailing cause is never put into the text: "a {} b {}" with ("x", ex) gives "a x
			// b {}" with ex as the cause.
			if (args[argIndex] == t && argIndex == count - 1) {
				break;
			}
			// append(Object) prints a null argument as "null".
			sb.append(format, start, pos).append(args[argIndex++]);
			start = pos + 2;
		}
		// A null format logs the word "null" and no argument.
		sb.append(format == null ? "null" : format.substring(start));
		logger.log(FQCN, level, sb.toString(), t);
	}
}
