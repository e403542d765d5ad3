/*
 * Checks the shared value helpers with fixed inputs and a fixed reference day. It covers how a
 * birth date becomes a DICOM age string, how that string is shortened for display, and how person
 * names are written and parsed. All of it runs through static calls, so the tests share no state.
 */
package com.renvorio.pacs.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.hap.pacs.data.AgeUtil.TimePeriod;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.PersonName.Component;
import org.junit.jupiter.api.Test;

/**
 * The shared value helpers the lists and the viewer show patient data with: the DICOM age
 * of a birth date (days, weeks, months, years), the age text without leading zeros, and person
 * names turned into "FAMILY, GIVEN MIDDLE" and back.
 */
class ValueHelpersTest {

	/**
	 * Builds midnight of the given day in the system time zone, so the day counts against the
	 * reference date do not shift by a time-of-day offset.
	 */
	private static Date date(int y, int m, int d) {
		return Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	@Test
	void givesTheAgeInTheUnitThatFitsAndFormatsIt() {
		LocalDate ref = LocalDate.of(2024, 3, 1);
		// From 2024-02-20 to 2024-03-01 is 10 days, since February 2024 has 29 days, so the age
		// stays in days.
		assertEquals("010D", com.renvorio.hap.pacs.data.AgeUtil.getAge(date(2024, 2, 20), ref));
		// Twenty days come out as 002W, so the days are counted in whole weeks: 20 / 7 rounds down
		// to 2.
		assertEquals("002W", com.renvorio.hap.pacs.data.AgeUtil.getAge(date(2024, 2, 10), ref));
		// One day short of two years gives 23 whole months rather than one year.
		assertEquals("023M", com.renvorio.hap.pacs.data.AgeUtil.getAge(date(2022, 3, 2), ref));
		assertEquals("042Y", com.renvorio.hap.pacs.data.AgeUtil.getAge(date(1981, 12, 24), ref));
		assertEquals(TimePeriod.Month, com.renvorio.hap.pacs.data.AgeUtil.TimePeriod.get("M"));
		assertNull(TimePeriod.get("X"));

		// Only the leading zeros go; the unit letter stays. The helper here is the one of this
		// package, not the one that builds the age.
		assertEquals("42Y", AgeUtil.formatPatientAge("042Y"));
		assertNull(AgeUtil.formatPatientAge(null));
	}

	@Test
	void turnsPersonNamesIntoTextAndBack() throws Exception {
		PersonName name = new PersonName("Smith^John^Paul");
		assertEquals("Smith, John Paul", PersonNameUtilities.personNameToHRReverseShort(name));
		assertEquals("Smith", PersonNameUtilities.personNameToHRReverseShort(new PersonName("Smith")));

		// The double space after the comma still parses into three components.
		PersonName parsed = PersonNameUtilities.parseFromReverseShort("Smith,  John Paul");
		assertEquals("Smith", parsed.get(Component.FamilyName));
		assertEquals("John", parsed.get(Component.GivenName));
		assertEquals("Paul", parsed.get(Component.MiddleName));
		// Without a comma, the first word is taken as the family name.
		assertEquals("Doe", PersonNameUtilities.parseFromReverseShort("Doe Jane").get(Component.FamilyName));
		// More than one comma cannot be split into family and given parts.
		assertThrows(java.text.ParseException.class, () -> PersonNameUtilities.parseFromReverseShort("A, B, C"));
	}
}
