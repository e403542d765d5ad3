package com.renvorio.pacs.base.util;

import com.renvorio.pacs.base.Messages;

import java.time.LocalDate;
import java.util.Date;

/**
 * Provides functionality related to ages of patients.
 */
public class AgeUtil {

	/**
	 * Formats a patients age by removing leading zeros.
	 * 
	 * @param age
	 *            The age to format.
	 * @return When the age has leading zeros, the age without those
	 *         leading zeros, otherwise the unmodified age, {@code null} is
	 *         returned unmodified, too.
	 */
	public static final String formatPatientAge(String age) {
		if (age != null) {
			// Strips every leading zero, so "007Y" becomes "7Y" and "000" becomes an empty string.
			while (age.startsWith("0")) {
				age = age.substring(1);
			}
		}
		return age;
	}

	/**
	 * Returns a localized, user friendly string representation of the age
	 * relative to {@link LocalDate#now()}.
	 * 
	 * @param birthdate
	 *            The birthdate to use.
	 * @return The localized string representation of the age.
	 * @see #getAgeLocalized(Date, LocalDate)
	 */
	public static String getCurrentAgeLocalized(Date birthdate) {
		return getAgeLocalized(birthdate, LocalDate.now());
	}

	/**
	 * Returns a localized, user friendly string representation of the age
	 * relative to the given date.
	 * 
	 * @param birthdate
	 *            The birthdate to use.
	 * @param when
	 *            The date to calculate the age for, typically
	 *            {@link LocalDate#now()}.
	 * @return The localized string representation of the age.
	 * @see #getCurrentAgeLocalized(Date)
	 */
	public static String getAgeLocalized(Date birthdate, LocalDate when) {
		// Value and unit come from the data layer's calculation; this class only adds the
		// localized unit suffix.
		com.renvorio.hap.pacs.data.AgeUtil.Age age = com.renvorio.hap.pacs.data.AgeUtil.calculateAge(birthdate, when);
		// Number and abbreviation are joined without a space, for example 7 plus the abbreviation
		// for years.
		return age.getValue() + formatTimePeriodAbbreviation(age.getUnit());
	}

	/**
	 * Formats a time period as an abbreviation according to {@link Messages}.
	 * Be aware that not all languages supply the same quality in terms of
	 * relatively short and extra short representations. Too long string
	 * representations may break the layout of the user interface and lead to
	 * cropped text.
	 * 
	 * @param period
	 *            The unit to format.
	 */
	public static String formatTimePeriodAbbreviation(com.renvorio.hap.pacs.data.AgeUtil.TimePeriod period) {
		// The message key is built from the enum constant name, so renaming a TimePeriod constant
		// needs a matching resource entry.
		return Messages.getString("TimePeriod.Abbreviation." + period.name());
	}

	/**
	 * Formats a time period according to {@link Messages}.
	 * 
	 * @param period
	 *            The unit to format.
	 */
	public static String formatTimePeriod(com.renvorio.hap.pacs.data.AgeUtil.TimePeriod period) {
		// Same key scheme as the abbreviation, with the "Name" prefix instead.
		return Messages.getString("TimePeriod.Name." + period.name());
	}

}
