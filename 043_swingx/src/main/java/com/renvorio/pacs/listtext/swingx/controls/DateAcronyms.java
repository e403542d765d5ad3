package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The words a date box takes for a date: today, tomorrow and yesterday (localized).
 */
public class DateAcronyms {

	private static List<MyDate> acronyms;

	private DateAcronyms() {
	}

	/**
	 * Built once on first use and shared. synchronized keeps concurrent first calls from building
	 * it twice, and being unmodifiable keeps callers from changing it.
	 */
	public static synchronized List<MyDate> getAcronyms() {
		if (acronyms == null) {
			acronyms = Collections.unmodifiableList(Arrays.asList(
					new MyDate(Messages.getString("DateAcronyms.Today"), 0), //$NON-NLS-1$
					new MyDate(Messages.getString("DateAcronyms.Tomorrow"), 1), //$NON-NLS-1$
					new MyDate(Messages.getString("DateAcronyms.Yesterday"), -1))); //$NON-NLS-1$
		}
		return acronyms;
	}

	/**
	 * @return the acronym the text names (ignoring case and surrounding blanks), null if it names
	 *         none
	 */
	public static MyDate detect(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		for (MyDate acronym : getAcronyms()) {
			// The first equal name wins, in the order today, tomorrow, yesterday.
			if (acronym.name.equalsIgnoreCase(trimmed)) {
				return acronym;
			}
		}
		return null;
	}

	/**
	 * @return the date the acronym of the text stands for, null if the text names none
	 */
	public static Date detectDateToDate(String text) {
		MyDate acronym = detect(text);
		return acronym == null ? null : acronym.toDate();
	}
}
