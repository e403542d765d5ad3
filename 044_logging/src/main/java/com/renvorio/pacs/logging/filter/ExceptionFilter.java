package com.renvorio.pacs.logging.filter;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This filter makes sure that a logging sequence which contains "Exception" information does not get filtered out in a
 * subsequent filter because of its LoggerName, Level or message pattern.
 * Otherwise the stacktrace of the exception will only appear in the logs if it is provided in the same message.
 *
 */
public class ExceptionFilter extends Filter {
	/**
	 * Static, so every instance of this filter shares one match window; a match seen by one
	 * appender's filter extends the window for all.
	 */
	private static long latestMatchTimestamp;
	private static Level latestMatchLevel;
	private static String latestMatchLoggerName;
	private long tolerance = 200;
	private String[] matchingPatterns = new String[]{
		".*Exception.*",
		".*Error.*",
		".*Failure.*",
		".*TrafoStackNotReady.*"
	};

	protected boolean isNewException(LoggingEvent event) {
		if (event.getThrowableInformation() != null) {
			return true;
		} else {
			String renderedMessage = event.getRenderedMessage();
			if (renderedMessage != null) {
				for (int i = 0; i < matchingPatterns.length; i++) {
					// String.matches needs the whole message to match, hence the leading and
					// trailing ".*".
					if (renderedMessage.matches(matchingPatterns[i])) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.log4j.spi.Filter#decide(org.apache.log4j.spi.LoggingEvent)
	 */
	public int decide(LoggingEvent event) {
		if (event.getThrowableInformation() != null) {
			return Filter.ACCEPT;
		} else if (isNewException(event)) {
			latestMatchTimestamp = event.timeStamp;
			latestMatchLevel = event.getLevel();
			latestMatchLoggerName = event.getLoggerName();
			return Filter.ACCEPT;
		} else {
			// A follow-up line is accepted only within tolerance milliseconds of the previous
			// accepted line with equal level and logger name. Example: tolerance 200, match at
			// 1000, next at 1150 is accepted and moves the window to 1150.
			if (event.timeStamp - latestMatchTimestamp < tolerance
					&& event.getLevel().equals(latestMatchLevel)
					&& event.getLoggerName().equals(latestMatchLoggerName)) {
				latestMatchTimestamp = event.timeStamp;
				return Filter.ACCEPT;
			} else {
				return Filter.NEUTRAL;
			}
		}
	}

	public void setTolerance(long tolerance) {
		this.tolerance = tolerance;
	}

	public long getTolerance() {
		return tolerance;
	}

	public void setMatchingPatterns(String matchingPatterns) {
		// Split on commas, so a pattern cannot itself contain a comma; a null argument throws.
		this.matchingPatterns = matchingPatterns.split(",");
	}

	public String[] getMatchingPatterns() {
		return matchingPatterns;
	}
}
