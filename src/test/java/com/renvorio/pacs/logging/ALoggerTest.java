/*
 * Tests ALogger against log4j by attaching a capturing appender to the log4j logger of the same
 * name. Each test uses its own logger name, so the level and appender set for one do not reach the
 * other. Checks placeholder filling, a trailing Throwable taken as the cause, filtering by level,
 * and that the location recorded is the caller's.
 */
package com.renvorio.pacs.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class ALoggerTest {

	/**
	 * Collects every event it receives, in order, for the assertions.
	 */
	static class Capture extends AppenderSkeleton {
		final List<LoggingEvent> events = new ArrayList<>();

		protected void append(LoggingEvent event) {
			// the location is found from the stack, so only while the call runs
			event.getLocationInformation();
			events.add(event);
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	}

	/**
	 * The level set here decides which calls reach the appender; additivity off keeps events away
	 * from parent appenders.
	 */
	private static Capture capture(String name, Level level) {
		Logger logger = Logger.getLogger(name);
		logger.setLevel(level);
		logger.setAdditivity(false);
		Capture capture = new Capture();
		logger.addAppender(capture);
		return capture;
	}

	@Test
	void placeholdersTakeTheArgumentsAndATrailingThrowableIsTheCause() {
		Capture capture = capture("alogger.test.format", Level.DEBUG);
		ALogger log = ALogger.getLogger("alogger.test.format");
		IllegalStateException failure = new IllegalStateException("x");

		log.info("loaded {} of {} files", 3, 4);
		// One placeholder and two arguments: the extra trailing Throwable becomes the cause, not
		// text.
		log.warn("cannot read {}", "a.xml", failure);
		log.error("no placeholder", failure);
		log.debug("too few {} {}", "one");
		// TRACE is below the DEBUG level set above, so five calls give four events.
		log.trace("not logged {}", 1);

		assertEquals(4, capture.events.size());
		assertEquals("loaded 3 of 4 files", capture.events.get(0).getRenderedMessage());
		assertNull(capture.events.get(0).getThrowableInformation());
		assertEquals("cannot read a.xml", capture.events.get(1).getRenderedMessage());
		assertSame(failure, capture.events.get(1).getThrowableInformation().getThrowable());
		assertEquals(Level.WARN, capture.events.get(1).getLevel());
		assertSame(failure, capture.events.get(2).getThrowableInformation().getThrowable());
		// One argument for two placeholders leaves the second one as literal text.
		assertEquals("too few one {}", capture.events.get(3).getRenderedMessage());
	}

	@Test
	void worksAsAnSlf4jLoggerAndNamesTheCallersLocation() {
		Capture capture = capture("alogger.test.slf4j", Level.INFO);
		org.slf4j.Logger log = ALogger.getLogger("alogger.test.slf4j");
		log.info("value {}", 7);
		// DEBUG is below INFO here, so only the first call is captured.
		log.debug("hidden");

		assertEquals(1, capture.events.size());
		assertEquals("value 7", capture.events.get(0).getRenderedMessage());
		// The class recorded is the test, not ALogger, so the wrapper's own frames are skipped.
		assertEquals(ALoggerTest.class.getName(), capture.events.get(0).getLocationInformation().getClassName());
	}
}
