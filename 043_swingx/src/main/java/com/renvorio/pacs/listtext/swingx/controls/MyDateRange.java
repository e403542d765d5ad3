package com.renvorio.pacs.listtext.swingx.controls;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * A range of dates from a first to a last date; either end may be open (null).
 */
public class MyDateRange {

	/**
	 * Separates the two dates in the text form.
	 */
	public static final String SEPARATOR = " - "; //$NON-NLS-1$

	private final Date from;
	private final Date to;

	public MyDateRange(Date from, Date to) {
		this.from = from;
		this.to = to;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	/**
	 * @return "from - to" with the dates in the given format; an open end is empty
	 */
	public String toString(DateFormat format) {
		// An open end leaves its side empty, so a range with only a start ends with the separator.
		return (from != null ? format.format(from) : "") + SEPARATOR + (to != null ? format.format(to) : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		// Uses the medium date style of the default locale.
		return toString(DateFormat.getDateInstance(DateFormat.MEDIUM));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MyDateRange)) {
			return false;
		}
		MyDateRange other = (MyDateRange) obj;
		// A null end equals only another null end.
		return Objects.equals(from, other.from) && Objects.equals(to, other.to);
	}

	@Override
	public int hashCode() {
		return Objects.hash(from, to);
	}
}
