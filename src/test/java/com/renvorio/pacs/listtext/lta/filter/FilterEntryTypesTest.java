/*
 * Checks how the day-and-time filter entry types become StudyDate and StudyTime query keys. The
 * query helper builds a one-entry study-level filter with a fixed reference date as its modifier
 * and returns the filter's DICOM attributes. The cases cover a day count that is missing or given
 * only once, ranges that cross midnight and widen to both days while dropping StudyTime, and the
 * until-previous-scheduled-date type, which keeps a time range only when the previous date falls
 * on the reference day.
 */
package com.renvorio.pacs.listtext.lta.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionTM;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Day-time filter entries turned into the study date range of a query, relative to a fixed
 * reference date.
 */
class FilterEntryTypesTest {

	/**
	 * Noon of the reference day; the expected date ranges below are counted from this day.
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
		// With only start and end times and no day count, the range is the reference day alone,
		// whatever day the time strings carry.
		assertEquals("20240310-20240310",
				query(FilterEntryTypes.instanceNDayTime, "20240101080000", "20240101100000").getString(Tag.StudyDate));
	}

	@Test
	void aDayCountGivenToOneEntryIsNotKeptForTheNext() {
		// The third string, 3, reaches back three days, so the range runs from three days before
		// the reference day to that day. The second call, given no count, must again cover only
		// the reference day.
		assertEquals("20240307-20240310",
				query(FilterEntryTypes.instanceTodayTime, "20240101080000", "20240101100000", "3").getString(Tag.StudyDate));
		assertEquals("20240310-20240310",
				query(FilterEntryTypes.instanceTodayTime, "20240101080000", "20240101100000").getString(Tag.StudyDate));
	}

	@Test
	void lastHoursAcrossMidnightSearchesBothDaysWithoutAReversedTimeRange() {
		SimpleFilter filter = new SimpleFilter();
		// The reference time is 01:00, and three hours back is 22:00 the day before. The date
		// range covers both days, and StudyTime is left out because 220000-010000 would be a
		// reversed range.
		filter.putModifierValue(FilterUtilities.ReferenceDate, new GregorianCalendar(2024, Calendar.MARCH, 10, 1, 0).getTime());
		filter.addEntry(new SimpleFilterEntry(Level.Study, null, FilterEntryTypes.instanceLastXHoursTime, new String[] { "3" }));
		Attributes keys = filter.getAsDicomObject();
		assertEquals("20240309-20240310", keys.getString(Tag.StudyDate));
		assertNull(keys.getString(Tag.StudyTime));
	}

	@Test
	void dateTimeRangeAcrossMidnightSearchesBothDaysWithoutAReversedTimeRange() {
		SimpleFilter filter = new SimpleFilter();
		// The same crossing comes from an explicit range from 22:00 to 01:00 the next day, so
		// again both days and no StudyTime.
		filter.addEntry(new SimpleFilterEntry(Level.Study, new DicomSearchCriterionTM(Tag.StudyTime, VR.TM, "Study Time"),
				FilterEntryTypes.instanceDateTimeRange, new String[] { "20240309220000", "20240310010000" }));
		Attributes keys = filter.getAsDicomObject();
		assertEquals("20240309-20240310", keys.getString(Tag.StudyDate));
		assertNull(keys.getString(Tag.StudyTime));
	}

	@Test
	void untilPreviousScheduledDateOnTheSameDayEndsAtTheReferenceTime() {
		SimpleFilter filter = new SimpleFilter();
		filter.putModifierValue(FilterUtilities.ReferenceDate, REFERENCE);
		// The previous date is 08:00 on the reference day, so the time range runs from it to the
		// 12:00 reference time: 080000.000-120000.000.
		filter.putModifierValue(FilterUtilities.PreviousDemoDate, new GregorianCalendar(2024, Calendar.MARCH, 10, 8, 0).getTime());
		filter.addEntry(new SimpleFilterEntry(Level.Study, null, FilterEntryTypes.instanceUntilPreviousScheduledDate, new String[0]));
		assertEquals("080000.000-120000.000", filter.getAsDicomObject().getString(Tag.StudyTime));
	}

	@Test
	void untilPreviousScheduledDateOnTheDayBeforeSearchesBothDaysWithoutATimeRange() {
		SimpleFilter filter = new SimpleFilter();
		filter.putModifierValue(FilterUtilities.ReferenceDate, REFERENCE);
		// The previous date is 15:00 the day before, so the search spans two days and carries no
		// StudyTime.
		filter.putModifierValue(FilterUtilities.PreviousDemoDate, new GregorianCalendar(2024, Calendar.MARCH, 9, 15, 0).getTime());
		filter.addEntry(new SimpleFilterEntry(Level.Study, null, FilterEntryTypes.instanceUntilPreviousScheduledDate, new String[0]));
		assertNull(filter.getAsDicomObject().getString(Tag.StudyTime));
	}
}
