package com.renvorio.pacs.listtext.lta.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.shared.dicom.Level;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;

/**
 * Day-time filter entries turned into the study date range of a query, relative to a fixed
 * reference date.
 */
class FilterEntryTypesTest {

	/**
	 * Noon on 10 March 2024. Date ranges are computed from this fixed point, not from the clock.
	 */
	private static final Date REFERENCE = new GregorianCalendar(2024, Calendar.MARCH, 10, 12, 0).getTime();

	private static Attributes query(IFilterEntryType type, String... searchStrings) {
		SimpleFilter filter = new SimpleFilter();
		filter.putModifierValue(FilterUtilities.ReferenceDate, REFERENCE);
		filter.addEntry(new SimpleFilterEntry(Level.Study, null, type, searchStrings));
		return filter.getAsDicomObject();
	}

	@Test
	void nDaysBeforeWithOnlyStartAndEndTimeSearchesTheReferenceDay() {
		// The date part of the start and end strings (20240101) is ignored; only their times
		// count, so the range is the reference day.
		assertEquals("20240310-20240310",
				query(FilterEntryTypes.instanceNDayTime, "20240101080000", "20240101100000").getString(Tag.StudyDate));
	}

	@Test
	void aDayCountGivenToOneEntryIsNotKeptForTheNext() {
		// A count of "3" reaches back three days: 10 − 3 = 7, giving 20240307. The entry type is a
		// shared static instance, so the next query without a count must fall back to the
		// reference day alone.
		assertEquals("20240307-20240310",
				query(FilterEntryTypes.instanceTodayTime, "20240101080000", "20240101100000", "3").getString(Tag.StudyDate));
		assertEquals("20240310-20240310",
				query(FilterEntryTypes.instanceTodayTime, "20240101080000", "20240101100000").getString(Tag.StudyDate));
	}
}
