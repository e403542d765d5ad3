package com.renvorio.pacs.listtext.swingx.controls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Turns the text of a date field into its value, as far as the settings of the value allow: null
 * for an empty text, the name of a date acronym, an Integer day offset ("-7"), a {@link MyDateRange}
 * ("date - date") or a date in the field's format.
 */
class DateBoxDateParser {

	/**
	 * At most six digits, so the value always fits an int.
	 */
	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d{1,6}"); //$NON-NLS-1$

	private final IDateValueSettings settings;

	private final DateFormat format;

	DateBoxDateParser(IDateValueSettings settings, DateFormat format) {
		this.settings = settings;
		this.format = format;
	}

	Object stringToValue(String text) throws ParseException {
		// Null text is treated as empty.
		String trimmed = text == null ? "" : text.trim(); //$NON-NLS-1$
		if (trimmed.isEmpty()) {
			if (settings.isEmptyInputAllowed()) {
				return null;
			}
			throw new ParseException("Empty input is not allowed", 0); //$NON-NLS-1$
		}
		MyDate acronym = DateAcronyms.detect(trimmed);
		if (acronym != null) {
			// Returned as the acronym's name string, not as a date.
			return acronym.name;
		}
		// Checked before ranges and dates, so text matching the pattern is always an offset while
		// offsets are allowed.
		if (settings.isIntValueAllowed() && INTEGER.matcher(trimmed).matches()) {
			return Integer.valueOf(trimmed.startsWith("+") ? trimmed.substring(1) : trimmed); //$NON-NLS-1$
		}
		if (settings.isRangeValueAllowed()) {
			int separator = (" " + trimmed + " ").indexOf(MyDateRange.SEPARATOR); //$NON-NLS-1$ //$NON-NLS-2$
			if (separator >= 0) {
				// the blanks added around the text let an open end ("- date", "date -") match
				String padded = " " + trimmed + " "; //$NON-NLS-1$ //$NON-NLS-2$
				Date from = parseDateOrOpen(padded.substring(0, separator));
				Date to = parseDateOrOpen(padded.substring(separator + MyDateRange.SEPARATOR.length()));
				// One open end is allowed, but not both.
				if (from == null && to == null) {
					throw new ParseException("Empty date range", separator); //$NON-NLS-1$
				}
				return new MyDateRange(from, to);
			}
		}
		return parseDate(trimmed);
	}

	private Date parseDateOrOpen(String text) throws ParseException {
		String trimmed = text.trim();
		return trimmed.isEmpty() ? null : parseDate(trimmed);
	}

	/**
	 * The whole text must be a date of the format.
	 */
	private Date parseDate(String text) throws ParseException {
		ParsePosition position = new ParsePosition(0);
		// With a ParsePosition the parse does not throw and may stop early. The index check
		// rejects a date followed by other text.
		Date date = format.parse(text, position);
		if (date == null || position.getIndex() != text.length()) {
			throw new ParseException("Not a date: " + text, //$NON-NLS-1$
					position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
		}
		return date;
	}
}
