package com.renvorio.pacs.base.util;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Ease the job of working with dates.
 */
public class DateTimeUtils {

	private static final ALogger log = ALogger.getLogger(DateTimeUtils.class);

	/**
	 * shorthand date format
	 */
	private static final FastDateFormat shortDate = FastDateFormat.getDateInstance(DateFormat.SHORT);

	/**
	 * medium date format
	 */
	private static final FastDateFormat mediumDate = FastDateFormat.getDateInstance(DateFormat.MEDIUM);

	/**
	 * longer date format
	 */
	private static final FastDateFormat longDate = FastDateFormat.getDateInstance(DateFormat.LONG);

	/**
	 * shorthand time format
	 */
	private static final FastDateFormat shortTime = FastDateFormat.getTimeInstance(DateFormat.SHORT);

	/**
	 * medium time format
	 */
	private static final FastDateFormat mediumTime = FastDateFormat.getTimeInstance(DateFormat.MEDIUM);

	/**
	 * medium date and short time format
	 */
	private static final FastDateFormat mediumDateShortTime = FastDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.SHORT);

	/**
	 * medium date and medium time format
	 */
	private static final FastDateFormat mediumDateMediumTime = FastDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.MEDIUM);
	
	/**
	 * Separator placed between the two ends of a formatted date range.
	 */
	private static final String TO_STRING = " - ";

	/* ************************* Date & Time Conversion *************************** */

	/**
	 * converts a date to a short human string
	 * 
	 * @param date
	 * @return short human string representing a date
	 */
	public static String date2ShortString(final Date date) {
		return shortDate.format(date);
	}

	/**
	 * converts a date to a longer human string
	 * 
	 * @param date
	 * @return long human string representing a date
	 */
	public static String date2LongString(final Date date) {
		return longDate.format(date);
	}

	/**
	 * converts a date to a human string
	 * 
	 * @param date
	 * @return human string representing a date
	 */
	public static String date2String(final Date date) {
		return mediumDate.format(date);
	}

	/**
	 * converts time to human string
	 * 
	 * @param time
	 * @return human string representing a time
	 */
	public static String time2String(final Date time) {
		return shortTime.format(time);
	}

	/**
	 * converts time to longer human string
	 * 
	 * @param time
	 * @return longer human string representing a time
	 */
	public static String time2LongerString(final Date time) {
		return mediumTime.format(time);
	}

	/**
	 * Converts a date and time to a short human string
	 * 
	 * @param dateTime
	 * @return short human string
	 */
	public static String dateTime2String(final Date dateTime) {
		return mediumDateShortTime.format(dateTime);
	}

	/**
	 * Converts a date and time to a longer human string
	 * 
	 * @param dateTime
	 * @return longer human string
	 */
	public static String dateTime2LongerString(final Date dateTime) {
		return mediumDateMediumTime.format(dateTime);
	}

	/**
	 * Converts a human string to a date
	 * 
	 * @param date
	 *            String to convert
	 * @return Parsed date
	 * @throws ParseException
	 *             if there are errors while parsing
	 */
	public static Date string2Date(final String date) throws ParseException {
		// Parsing uses the default-locale medium date pattern, so the input must match what
		// date2String produces.
		return mediumDate.parse(date);
	}

	/**
	 * Converts a human string to a date
	 * 
	 * @param date
	 *            String to convert
	 * @return Parsed date
	 * @throws ParseException
	 *             if there are errors while parsing
	 */
	static Date string2DateTime(final String date) throws ParseException {
		return mediumDateMediumTime.parse(date);
	}

	/**
	 * parses a short human date string to a date
	 * 
	 * @param date
	 *            Date to convert
	 * @return Parsed date
	 * @throws ParseException
	 *             if there are errors while parsing
	 */
	static Date stringShortFormat2Date(final String date) throws ParseException {
		return shortDate.parse(date);
	}

	/**
	 * Converts a human string to a time
	 * 
	 * @param time
	 *            String to convert
	 * @return Parsed time
	 * @throws ParseException
	 *             if there are errors while parsing
	 */
	public static Date string2Time(final String time) throws ParseException {
		return shortTime.parse(time);
	}

	/**
	 * Converts a human string to a time
	 * 
	 * @param time
	 *            String to convert
	 * @return Parsed time
	 * @throws ParseException
	 *             if there are errors while parsing
	 */
	static Date stringMediumFormat2Time(final String time) throws ParseException {
		return mediumTime.parse(time);
	}

	/**
	 * Sets a time on an existing calendar
	 * 
	 * @param c
	 *            Calendar to set time on
	 * @param hourOfDay
	 *            hour of day
	 * @param minute
	 *            minute
	 * @param second
	 *            second
	 * @param millis
	 *            milliseconds
	 */
	private static void setCalendarTime(final Calendar c, final int hourOfDay, final int minute, final int second,
			final int millis) {
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millis);
	}

	/**
	 * @param date
	 * @return {@link Date} value where {@link Date} part set to 1970-01-01
	 * @throws AssertionError
	 *             when date is null
	 */
	public static Date setDateTo01011970(final Date date) {
		// The null check runs only with assertions enabled; otherwise a null date fails inside
		// Calendar.setTime.
		assert date != null : "How should set time when passed date is null?";
		Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		// Only year, month and day are overwritten, so the time of day, including milliseconds, is
		// kept for time-only comparisons.
		c.set(Calendar.YEAR, 1970);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * @param date
	 * @return new {@link Date} value with same date as <tt>date</tt> but with time set to 00:00:00:0000
	 * @throws AssertionError
	 *             when date is null
	 */
	public static Date setTimeTo0000(final Date date) {
		assert date != null : "How should set time when passed date is null?";
		Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		setCalendarTime(c, 0, 0, 0, 0);
		return c.getTime();
	}

	/**
	 * @param date
	 * @param minutes
	 * @return {@link Date} with minutes added to date.
	 * @throws AssertionError
	 *             when date is null.
	 */
	public static Date addMinutes(final Date date, final int minutes) {
		assert date != null : "How should I add " + minutes + " minutes when date is null?";
		Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		// Calendar.add rolls over into hours, days and months, and follows daylight saving changes
		// in the default time zone.
		c.add(Calendar.MINUTE, minutes);
		return c.getTime();
	}

	/**
	 * @param date
	 * @param days
	 * @return {@link Date} with days added to date.
	 * @throws AssertionError
	 *             when date is null.
	 */
	public static Date addDays(final Date date, final int days) {
		assert date != null : "How should I add " + days + " days when date is null?";
		Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		// Adds calendar days, not 24-hour blocks, so the wall-clock time stays the same across a
		// daylight saving change.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * @param date
	 * @param weeks
	 * @return {@link Date} with weeks added to date.
	 * @throws AssertionError
	 *             when date is null.
	 */
	public static Date addWeeks(final Date date, final int weeks) {
		assert date != null : "How should I add " + weeks + " weeks when date is null?";
		Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.WEEK_OF_YEAR, weeks);
		return c.getTime();
	}

	/**
	 * Orders studies by their study date and time, the newest first; studies without a date come
	 * last.
	 */
	public static Comparator<IDataInfo> getStudyComparator() {
		return STUDY_COMPARATOR;
	}

	private static final Comparator<IDataInfo> STUDY_COMPARATOR = new Comparator<IDataInfo>() {
		@Override
		public int compare(IDataInfo study1, IDataInfo study2) {
			return CompareUtils.compareAdvanced(getStudyDateTime(study2.getAttributes()),
					getStudyDateTime(study1.getAttributes()));
		}
	};

	public static Date getStudyDateTime(final IStudy study) {
		return DateTimeUtils.getStudyDateTime(study.getAttributes());
	}

	public static Date getStudyDateTime(final Attributes dataset) {
		return getDateTime(dataset, Tag.StudyDateAndTime);
	}
	
	/**
	 * Any parse failure is logged and turned into null, so callers must handle a missing date.
	 */
	private static Date getDateTime(final Attributes dataset, long dateTag) {
		try {
			return Dcm4cheUtils.getDateTime(dateTag, dataset);
		} catch (Exception e) {
            DateTimeUtils.log.info("Could not parse date", e);
			return null;
		}
	}
	
	public static String getSeriesOrStudyDateTime(final Attributes dataset) {
		// With a single dataset, series date/time is used whenever it has both SeriesDate and
		// SeriesTime.
		return getSeriesOrStudyDateTimes(dataset)[0];
	}

	public static String getSeriesOrStudyDateTime(final Attributes dataset1, final Attributes dataset2,
			final BiFunction<String, String, String> joiner) {
		String[] result = getSeriesOrStudyDateTimes(dataset1, dataset2);
		// The joiner receives both strings, and both come from the same tag kind, series or study,
		// so they are comparable.
		return joiner.apply(result[0], result[1]);
	}

	private static String[] getSeriesOrStudyDateTimes(final Attributes... datasets) {
		// series date/time is used only if all datasets provide it
		final long dateTag = Arrays.stream(datasets).allMatch(DateTimeUtils::hasSeriesDateAndTime)
				? Tag.SeriesDateAndTime : Tag.StudyDateAndTime;
		// A null date from getDateTime is passed to the formatter unchanged.
		return Arrays.stream(datasets).map(dataset -> getDateTime(dataset, dateTag))
				.map(DateTimeUtils::formatSeriesOrStudyDateTime).toArray(String[]::new);
	}

	private static boolean hasSeriesDateAndTime(final Attributes dataset) {
		return dataset.containsValue(Tag.SeriesDate) && dataset.containsValue(Tag.SeriesTime);
	}

	private static String formatSeriesOrStudyDateTime(final Date date) {
		if (date == null) {
			return "";
		}
		// Date is medium format and time is medium, so seconds are shown, e.g. the date followed
		// by 14:05:30.
		return date2String(date) + " " + time2LongerString(date);
	}

	/**
	 * @param oldestDate the oldest Date.
	 * @param latestDate the latest Date.
	 * @return a user friendly String containing the given dates. If
	 *         {@code oldestDate} and {@code latestDate} are identical or occur at the same
	 *         instant (this includes on the same day for {{@link #formatShortDateRange(Date, Date)}},
	 *         only one of the dates is formatted.
	 */
	public static String formatShortDateRange(final Date oldestDate, final Date latestDate) {
		return formatDateTimeRange(oldestDate, latestDate, true);
	}

	/**
	 * @param oldestDate the oldest Date.
	 * @param latestDate the latest Date.
	 * @return a user friendly String containing the given dates. If
	 *         {@code oldestDate} and {@code latestDate} are identical, only one
	 *         of the dates is formatted.
	 */
	public static String formatDateTimeRange(final Date oldestDate, final Date latestDate) {
		return formatDateTimeRange(oldestDate, latestDate, false);
	}

	private static String formatDateTimeRange(final Date oldestDate, final Date latestDate,
			final boolean isTimeIgnored) {
		// Milliseconds are cleared so that two instants differing only below one second count as
		// the same time.
		final Calendar oldestCalendar = convertToCalendarIgnoringMillis(oldestDate);
		final Calendar latestCalendar = convertToCalendarIgnoringMillis(latestDate);

		final boolean isSameDay = DateUtils.isSameDay(oldestCalendar, latestCalendar);
		// In short mode any two dates on the same day count as equal, so only one date is printed.
		final boolean isSameTime = isSameDay && (isTimeIgnored || DateUtils.isSameInstant(oldestCalendar, latestCalendar));

		Function<Date, String> dateFormatter = DateTimeUtils::dateTime2String;
		if (isTimeIgnored) {
			dateFormatter = DateTimeUtils::date2ShortString;
		}

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(dateFormatter.apply(oldestDate));
		if (!isSameTime) {
			stringBuilder.append(TO_STRING);
			if (isSameDay) {
				// On the same day only the end time is appended, e.g. "start date and time -
				// 15:30", avoiding a repeated date.
				stringBuilder.append(DateTimeUtils.time2String(latestDate));
			} else {
				stringBuilder.append(dateFormatter.apply(latestDate));
			}
		}
		return stringBuilder.toString();
	}

	private static Calendar convertToCalendarIgnoringMillis(final Date date) {
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * @param date1
	 * @param date2
	 * @return the older date, i.e. the smaller {@link Date} value
	 * @throws AssertionError
	 *             when at least one date is null
	 */
	public static Date older(final Date date1, final Date date2) {
		assert date1 != null && date2 != null : "How to return the older one when one is null, or both are null?";
		// On equal dates the first argument is returned.
		return date1.compareTo(date2) <= 0 ? date1 : date2;
	}

	/**
	 * Set the time of <tt>time</tt> to <tt>date</tt>
	 * 
	 * @param date
	 *            date object with correct year, month and day. date must not be null.
	 * @param time
	 *            time object with correct hour and minute information. time must not be null.
	 * @return date with year, month and day from date and hour and minute from time.
	 * @throws AssertionError
	 *             when date or time is null
	 */
	public static Date setTimeFrom(final Date date, final Date time) {
		assert date != null && time != null : "How should I work with dates when one is null, or both are null?";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar ctime = Calendar.getInstance();
		ctime.setTime(time);
		// Seconds and milliseconds are copied as well, not only hour and minute.
		cal.set(Calendar.HOUR_OF_DAY, ctime.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, ctime.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, ctime.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, ctime.get(Calendar.MILLISECOND));
		return cal.getTime();
	}

	/**
	 * Compare the time parts of the dates. Date part is set to 1970-01-01
	 * 
	 * @param date1
	 * @param date2
	 * @throws AssertionError
	 *             when at least one date is null.
	 */
	public static boolean youngerByTimeOnly(final Date date1, final Date date2) {
		assert date1 != null && date2 != null : "How should I compare dates when one is null, or both are null?";
		// True when date1's time of day is later than date2's, whatever their dates are.
		return setDateTo01011970(date1).compareTo(setDateTo01011970(date2)) > 0;
	}

	/**
	 * Compare the date parts of the dates. Time part is set to 00:00
	 * 
	 * @param date1
	 * @param date2
	 * @throws AssertionError
	 *             when at least one date is null.
	 */
	public static boolean youngerByDateOnly(final Date date1, final Date date2) {
		assert date1 != null && date2 != null : "How should I compare dates when one is null, or both are null?";
		// True only when date1 falls on a later calendar day than date2.
		return setTimeTo0000(date1).compareTo(setTimeTo0000(date2)) > 0;
	}

	/**
	 * Returns null when date is null and date unchanged when time is null; otherwise the time of
	 * day of time combined with the day of date.
	 */
	public static Date toDateTime(final Date date, final Date time) {
		if (date == null) {
			return null;
		}
		if (time == null) {
			return date;
		}
		
		Calendar d = new GregorianCalendar();
		d.setTime(date);
		Calendar t = new GregorianCalendar();
		t.setTime(time);
		// The day fields are copied into the time calendar, so the result keeps time's hours down
		// to the milliseconds.
		t.set(Calendar.YEAR, d.get(Calendar.YEAR));
		t.set(Calendar.MONTH, d.get(Calendar.MONTH));
		t.set(Calendar.DAY_OF_MONTH, d.get(Calendar.DAY_OF_MONTH));
		return t.getTime();
	}
	
	public static Date now() {
		return new Date();
	}
}
