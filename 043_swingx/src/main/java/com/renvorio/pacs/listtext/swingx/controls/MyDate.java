package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Calendar;
import java.util.Date;

/**
 * A date given by a word (an acronym such as "today"): its name and its offset in days from the
 * current day.
 */
public class MyDate {

	/**
	 * The word the user types.
	 */
	public final String name;

	/**
	 * Null means the word has no day offset, and toDate gives the current moment.
	 */
	private final Integer dayOffset;

	MyDate(String name, Integer dayOffset) {
		this.name = name;
		this.dayOffset = dayOffset;
	}

	/**
	 * @return the offset in days from today as the integer value of a date box, null if the word has
	 *         no integer form
	 */
	public Integer getIntegerRepresentation() {
		return dayOffset;
	}

	/**
	 * @return the date the word stands for, at the current time of day
	 */
	public Date toDate() {
		Calendar calendar = Calendar.getInstance();
		if (dayOffset != null) {
			// Adding days rolls over months and years; -1 on March 1 gives the last day of
			// February.
			calendar.add(Calendar.DAY_OF_MONTH, dayOffset.intValue());
		}
		return calendar.getTime();
	}

	@Override
	public String toString() {
		return name;
	}
}
