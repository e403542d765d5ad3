package com.renvorio.pacs.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The logger of the program: every part logs through it. It hands on to log4j 1.2.
 * A message may hold <code>{}</code> placeholders that take the arguments in their order;
 * a last argument that is a {@link Throwable} is logged as the cause.
 */
public final class ALogger {

	private static final String FQCN = ALogger.class.getName();

	private final Logger logger;

	private ALogger(Logger logger) {
		this.logger = logger;
	}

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
		int count = args == null ? 0 : args.length;
		if (count > 0 && args[count - 1] instanceof Throwable) {
			t = (Throwable) args[count - 1];
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int argIndex = 0;
		int pos;
		while (format != null && (pos = format.indexOf("{}", start)) >= 0 && argIndex < count) {
			if (args[argIndex] == t && argIndex == count - 1) {
				break;
			}
			sb.append(format, start, pos).append(args[argIndex++]);
			start = pos + 2;
		}
		sb.append(format == null ? "null" : format.substring(start));
		logger.log(FQCN, level, sb.toString(), t);
	}
}
