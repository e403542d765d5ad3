/*
 * Turns user filter entries into DICOM query matching keys for study and worklist searches. Each
 * filter kind is a shared singleton held in a public constant and listed in types. The text, name
 * and relative-date kinds extend AbstractFilterEntryType and build one matching value from the
 * entry's search strings in convertToDicom. The date-time, status and calling-AE kinds implement
 * modifyDataset instead and write attribute values straight into the query Attributes. Relative
 * date kinds read the reference date from the FilterModifiers and fall back to the current time,
 * so a fixed reference date makes their results repeatable.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.listtext.lta.filter.advanced.IClientSideFilterEntryType;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.DateUtils;

/**
 * Registry of the filter kinds. Each kind's getCode string is distinct among the 28 constants, but
 * toString labels are shared; for example four kinds use the FilterTypes.Is label.
 */
public class FilterEntryTypes {

    /**
     * Logger used by the ideographic and phonetic name searches to record each built search value.
     */
    private static final ALogger log = ALogger.getLogger(FilterEntryTypes.class);

    /**
     * Each instance is created once at class load and shared by all filters, so the kinds keep no
     * per-call state. NDayTime's day fields are assigned in the subclass constructors and only
     * read afterwards.
     */
    public static final IFilterEntryType instanceEquals = new Equals();

    public static final IFilterEntryType instanceEqualsIgnoreCase = new EqualsIgnoreCase();

    public static final IFilterEntryType instanceStartsWith = new StartsWith();

    public static final IFilterEntryType instanceEndsWith = new EndsWith();

    public static final IFilterEntryType instanceStartsWithIgnoreCase = new StartsWithIgnoreCase();

    public static final IFilterEntryType instanceEndsWithIgnoreCase = new EndsWithIgnoreCase();

    public static final IFilterEntryType instanceContains = new Contains();

    public static final IFilterEntryType instanceContainsIgnoreCase = new ContainsIgnoreCase();

    public static final IFilterEntryType instanceRange = new Range();

    public static final IFilterEntryType instanceNamed = new Named();

    public static final IFilterEntryType instanceToday = new Today();

    public static final IFilterEntryType instanceDaysOld = new DaysOld();

    public static final IFilterEntryType instancePhonetics = new Phonetics();

    public static final IFilterEntryType instanceIdeographics = new Ideographics();

    public static final IFilterEntryType instanceOlderThen = new MoreThenYearsOld();

    public static final IFilterEntryType instanceYoungerThen = new LessThenYearsOld();

    public static final IFilterEntryType instanceCodeEquals = new CodeEquals();

    public static final IFilterEntryType instanceCallingAETEquals = new CallingAETEquals();

    public static final IFilterEntryType instanceMultiEqualsIgnoreCase = new MultiEqualsIgnoreCase();

    public static final IFilterEntryType instanceDateTimeRange = new DateTimeRange();

    public static final IFilterEntryType instanceDicomStatusEquals = new DicomStatusEquals();

    public static final IFilterEntryType instanceYesterdayTodayTime = new YesterdayTodayTime();

    public static final IFilterEntryType instanceLastXHoursTime = new HoursOld();

    public static final IFilterEntryType instanceYesterdayTime = new YesterdayTime();

    public static final IFilterEntryType instanceTodayTime = new TodayTime();

    public static final IFilterEntryType instanceNDayTime = new NDayTime();

    public static final IFilterEntryType instanceUntilPreviousScheduledDate = new UntilPreviousScheduledDate();

    public static final IFilterEntryType instanceKeywordSearch = new KeywordSearch();

    /**
     * Holds all 28 instances declared above, in a different order from the declarations.
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<IFilterEntryType> types = Arrays
            .asList(new IFilterEntryType[] { instanceEquals, instanceStartsWith, instanceStartsWithIgnoreCase,
                    instanceEndsWith, instanceEndsWithIgnoreCase, instanceContains, instanceContainsIgnoreCase,
                    instanceRange, instanceNamed, instanceToday, instanceDaysOld, instanceIdeographics,
                    instancePhonetics, instanceOlderThen, instanceYoungerThen, instanceCodeEquals,
                    instanceMultiEqualsIgnoreCase, instanceDateTimeRange, instanceDicomStatusEquals,
                    instanceYesterdayTime, instanceYesterdayTodayTime, instanceLastXHoursTime, instanceTodayTime,
                    instanceEqualsIgnoreCase, instanceNDayTime, instanceUntilPreviousScheduledDate, instanceCallingAETEquals, instanceKeywordSearch });

    /**
     * The nine plain text kinds: exact, prefix, suffix and substring matches in both case modes,
     * plus person-name matching. It is read only by isInStandardStringGroup.
     */
    private static final List<IFilterEntryType> standardStringTypes = Arrays.asList(new IFilterEntryType[] {
            instanceNamed, instanceEquals, instanceEqualsIgnoreCase,
            instanceStartsWith, instanceStartsWithIgnoreCase,
            instanceEndsWith, instanceEndsWithIgnoreCase,
            instanceContains, instanceContainsIgnoreCase });

    /**
     * Membership goes through List.contains and so through equals. Passing a constant such as
     * instanceNamed returns true, while the range, date and status constants return false.
     */
    public static boolean isInStandardStringGroup(IFilterEntryType filterEntry) {
        return standardStringTypes.contains(filterEntry);
    }

    /**
     * Formats only the calendar day as a DICOM DA value, dropping the time of day; for example 10
     * March 2024 becomes 20240310. The zone argument is left null.
     */
    private static String dateToDicomDate(Date date) {
        return DateUtils.formatDA(null, date);
    }

    /**
     * Prefix match that uses the text as typed.
     */
    private static class StartsWith extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.StartsWith"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            // With no search text the bare wildcard matches every value, so an empty filter does
            // not narrow the query.
            if ((s == null) || (s.length == 0)) {
                return "*"; //$NON-NLS-1$
            }

            // Only the first search string is used: for "SMI" the key is SMI*, which matches SMITH
            // and SMIRNOV.
            return s[0] + '*';
        }

        @Override
		public String getCode() {
            return "starts_with";
        }
    }

    private static class StartsWithIgnoreCase extends AbstractFilterEntryType {

        @Override
		public String toString() {
            // Shares its label with StartsWith, so the two kinds are told apart by getCode, not by
            // toString.
            return Messages.getString("FilterTypes.StartsWith"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*"; //$NON-NLS-1$
            }

            // The text is upper-cased with the JVM default locale before the wildcard is added, so
            // "smi" gives SMI*.
            return s[0].toUpperCase(Locale.getDefault()) + '*';
        }

        @Override
		public String getCode() {
            return "starts_with_ignore_case";
        }
    }

    private static class EndsWith extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.EndsWith"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*"; //$NON-NLS-1$
            }

            // Only the first search string is used: for "SON" the key is *SON, which matches
            // JOHNSON.
            return '*' + s[0];
        }

        @Override
		public String getCode() {
            return "end_with";
        }
    }

    private static class EndsWithIgnoreCase extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.EndsWith"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*";
            }

            // The text is upper-cased with the default locale, so "son" gives *SON.
            return '*' + s[0].toUpperCase(Locale.getDefault());
        }

        @Override
		public String getCode() {
            return "end_with_ignore_case";
        }
    }

    /**
     * Substring match that uses the text as typed; it shares its label with ContainsIgnoreCase.
     */
    protected static class Contains extends AbstractFilterEntryType {

        @Override
        public String toString() {
            return Messages.getString("FilterTypes.Contains"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*";
            }
            // A lone "*" already matches everything, so it is returned as is instead of becoming
            // "***". Other text is wrapped, so "ab" gives *ab*.
            if (s[0].equals("*")) {
                return s[0];
            }

            return '*' + s[0] + '*';
        }

        @Override
        public String getCode() {
            return "contains";
        }
    }

    /**
     * Reuses the case-insensitive substring conversion and label of ContainsIgnoreCase. It differs
     * only in its code and in also implementing IClientSideFilterEntryType.
     */
    protected static class KeywordSearch extends ContainsIgnoreCase implements IClientSideFilterEntryType {

        @Override
        public String getCode() {

            return "keyword";
        }
    }

    protected static class ContainsIgnoreCase extends AbstractFilterEntryType {

        @Override
        public String toString() {
            return Messages.getString("FilterTypes.Contains"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*"; //$NON-NLS-1$
            }

            // Unlike Contains, there is no shortcut for a lone "*", so "*" becomes "***" while
            // "ab" gives *AB*.
            return '*' + s[0].toUpperCase(Locale.getDefault()) + '*';
        }

        @Override
        public String getCode() {
            return "contains_ignore_case";
        }
    }

    /**
     * Today only, between the two times of day taken from the search strings.
     */
    private static class TodayTime extends NDayTime {

        public TodayTime() {
            super();
            // dayEnd stays at its default of 0, so both ends of the date range are the reference
            // day.
            daysStart = 0;
        }

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Today"); //$NON-NLS-1$
        }

        @Override
        public String getCode() {
            return "today_time";
        }
    }

    private static class YesterdayTime extends NDayTime {

        public YesterdayTime() {
            super();
            // Both ends are one day before the reference date, so only yesterday is searched.
            daysStart = 1;
            dayEnd = 1;
        }

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Yesterday"); //$NON-NLS-1$
        }

        @Override
		public String getCode() {
            return "yesterday_time";
        }
    }

    private static class YesterdayTodayTime extends NDayTime {

        public YesterdayTodayTime() {
            // The start goes one day back while dayEnd keeps its default of 0 through the implicit
            // super(), so the range covers yesterday and today.
            daysStart = 1;
        }

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Yesterday-Today"); // $NON-NLS-1$
        }

        @Override
		public String getCode() {
            return "yesterday_today_time";
        }
    }

    /**
     * Searches the last N hours before the reference date, where N comes from the single search
     * string.
     */
    private static class HoursOld implements IFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.LastXHours"); //$NON-NLS-1$
        }

        /**
         * Modifies the dataset that the dicom search is executed.
         *
         * @param fe
         *            The {@link IFilterEntry} being converted
         * @param ds
         *            Dataset to store search data.
         * @param modifiers
         *            The current {@link FilterModifiers}
         */
        @Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
            String[] entries = fe.getSearchStrings();
            // Exactly one search string is trimmed and parsed as the hour count, so " 6 " gives 6.
            // Any other number of strings falls back to 1 hour, and non-numeric text throws
            // NumberFormatException.
            Integer lastHours = entries != null
                    && entries.length == 1
                    ? Integer.parseInt(entries[0].trim()) : new Integer(1);

            // A reference date in the modifiers fixes "now" so results can be repeated; without
            // one the current time is used.
            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            // Subtracting hours rolls back across midnight and month ends, which is what can put
            // the two ends on different days. Example on one day: reference 14:30 with 6 hours
            // gives 08:30, so StudyDate is a single day and StudyTime runs from 08:30 to 14:30.
            calendar.add(Calendar.HOUR_OF_DAY, -lastHours.intValue());

            String startDateString = DateUtils.formatDA(null, calendar.getTime());
            String endDateString = DateUtils.formatDA(null, today);
            String startTimeString = DateUtils.formatTM(null, calendar.getTime());
            String endTimeString = DateUtils.formatTM(null, today);

            // The date and time ranges are matched independently, so the time range is set only
            // when the window lies on one day. Example: reference 2024-03-10 01:00 with 3 hours
            // gives StudyDate 20240309-20240310 and no StudyTime, so both whole days are searched.
            FilterUtilities.putValue(startDateString + "-" + endDateString, Tag.StudyDate, ds);
            if (startDateString.equals(endDateString)) {
                FilterUtilities.putValue(startTimeString + "-" + endTimeString, Tag.StudyTime, ds);
            }

        }

        @Override
		public String getCode() {
            return "last_x_hours";
        }

        @Override
		public boolean supportsORMatch() {
            return false;
        }

    }

    /**
     * Searches from the previous demo date modifier up to the reference date.
     */
    private static class UntilPreviousScheduledDate implements IFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.UntilPreviousScheduledDate"); //$NON-NLS-1$
        }

        @Override
		public String getCode() {
            return "previous_scheduled_date";
        }

        @Override
		public boolean supportsORMatch() {
            return false;
        }

        /**
         * Modifies the dataset that the dicom search is executed.
         *
         * @param fe
         *            The {@link IFilterEntry} being converted
         * @param ds
         *            Dataset to store search data.
         * @param modifiers
         *            The current {@link FilterModifiers}
         */
        @Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
            // Both dates fall back to the current time. With neither modifier set, both ends are
            // the same moment, so the date range is one day and the time range collapses to that
            // instant.
            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }
            Date datePreviousDemo = modifiers != null
                    ? modifiers.getModifierValue(FilterUtilities.PreviousDemoDate)
                    : null;
            if (null == datePreviousDemo) {
                datePreviousDemo = new Date();
            }
            Calendar calPrevious = Calendar.getInstance();
            calPrevious.setTime(datePreviousDemo);
            Calendar calToday = Calendar.getInstance();

            calToday.setTime(today);
            TimeZone tz = null;
            // The calendars only wrap the dates. Formatting with a null zone splits each instant
            // into its DA date and TM time parts, and the ends are used in the given order without
            // sorting.
            String sdat1 = DateUtils.formatDA(tz, calPrevious.getTime());
            String sdat2 = DateUtils.formatDA(tz, calToday.getTime());
            String stime1 = DateUtils.formatTM(tz, calPrevious.getTime());
            String stime2 = DateUtils.formatTM(tz, calToday.getTime());

            FilterUtilities.putValue(sdat1 + "-" + sdat2, Tag.StudyDate, ds);
            // The time range is matched independently of the date range, so it is set only when
            // both ends lie on the same day; otherwise the whole days are searched.
            if (sdat1.equals(sdat2)) {
                FilterUtilities.putValue(stime1 + "-" + stime2, Tag.StudyTime, ds);
            }
        }

    }

    /**
     * Searches a span of days before the reference date, with a time-of-day window taken from the
     * first two search strings. Subclasses fix the span by setting daysStart and dayEnd in their
     * constructors.
     */
    private static class NDayTime implements IFilterEntryType {

        /**
         * Days before the reference date for the end of the range; 0 means the reference day
         * itself. It starts at 0 and subclasses assign plain ints, so it is not null.
         */
        protected Integer dayEnd = new Integer(0);

        /**
         * Days before the reference date for the start of the range. Null counts as 0 in
         * modifyDataset.
         */
        protected Integer daysStart = null;

        @Override
		public String toString() {
            return Messages.getString("FilterEntryTypes.NDaysBefore"); //$NON-NLS-1$
        }

        @Override
		public String getCode() {
            return "nday_time";
        }

        @Override
		public boolean supportsORMatch() {
            return false;
        }

        /**
         * Modifies the dataset that the dicom search is executed.
         *
         * @param fe
         *            The {@link IFilterEntry} being converted
         * @param ds
         *            Dataset to store search data.
         * @param modifiers
         *            The current {@link FilterModifiers}
         */
        @Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
            String[] s = fe.getSearchStrings();
            // A start time and an end time are required; with fewer search strings the dataset is
            // left untouched.
            if ((s == null) || (s.length <= 1)) {
                return;
            }
            int nDays = this.daysStart != null ? this.daysStart.intValue() : 0;
            // A third search string overrides the number of days before the reference date
            if (s.length == 3) {
                // A third search string overrides the day count for this call only; a non-numeric
                // value throws NumberFormatException.
                nDays = Integer.parseInt(s[2]);
            }

            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }

            TimeZone tz = null;
            Calendar cal1T = Calendar.getInstance();
            // Only the time of day of each parsed value is used later, because the dates come from
            // the reference date. Seconds are cleared so the window starts on a whole minute.
            cal1T.setTime(DateUtils.parseDT(tz, s[0], false, new DatePrecision()));
            cal1T.set(Calendar.SECOND, 0);
            cal1T.set(Calendar.MILLISECOND, 0);

            Calendar cal2T = Calendar.getInstance();
            cal2T.setTime(DateUtils.parseDT(tz, s[1], false, new DatePrecision()));
            // The end is pushed to the last millisecond of its minute, so an end of 17:00 still
            // includes a study at 17:00:45.
            cal2T.set(Calendar.SECOND, 59);
            cal2T.set(Calendar.MILLISECOND, 999);

            Calendar cal1D = Calendar.getInstance();
            // cal1D and cal2D both start from the reference date and are moved back by the start
            // and end day counts.
            cal1D.setTime(today);

            // daysStart is null by default in NDayTime, so a plain nday_time entry with exactly
            // two search strings uses zero days, as DaysOld does for missing input.
            if (nDays != 0) {
                cal1D.add(Calendar.DAY_OF_YEAR, -nDays);
            }

            Calendar cal2D = Calendar.getInstance();
            cal2D.setTime(today);

            if (this.dayEnd.intValue() != 0) {
                cal2D.add(Calendar.DAY_OF_YEAR, -this.dayEnd.intValue());
            }

            String sdat1 = DateUtils.formatDA(tz, cal1D.getTime());
            String sdat2 = DateUtils.formatDA(tz, cal2D.getTime());
            String stime1 = DateUtils.formatTM(tz, cal1T.getTime());
            String stime2 = DateUtils.formatTM(tz, cal2T.getTime());

            FilterUtilities.putValue(sdat1 + '-' + sdat2, Tag.StudyDate, ds);
            // Unlike the other ranges in this class, the time range is always written, so it
            // applies on every day of the date range. Example: YesterdayTime with 08:00 and 17:00
            // on reference 10 March 2024 gives StudyDate 20240309-20240309 and StudyTime from
            // 08:00:00.000 to 17:00:59.999.
            FilterUtilities.putValue(stime1 + '-' + stime2, Tag.StudyTime, ds);
        }
    }

    /**
     * Code equality whose matching value cannot come from convertToDicom.
     */
    private static class CodeEquals extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.CodeIs"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            // Always throws IllegalArgumentException, so code_equals entries must not reach this
            // conversion.
            throw new IllegalArgumentException("Not supported");
        }

        @Override
		public String getCode() {
            return "code_equals";
        }
    }

    private static class MultiEqualsIgnoreCase extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Is"); //$NON-NLS-1$
        }

        /**
         * Returns Object because the result is either the split String array or one joined String,
         * depending on OR matching.
         */
        @Override
		public Object convertToDicom(String[] s, FilterModifiers hints) {
            String[] arr = { "*" };
            if (s != null && s.length > 0) {
                // The first search string is upper-cased and split on commas without trimming, so
                // "ct, mr" gives CT and " MR" with its leading space. An empty string yields one
                // empty element, and "," yields none.
                arr = s[0].toUpperCase(Locale.getDefault()).split(",");
            }

            // When OR matching is off, or the split is empty, the array itself is returned
            // unjoined.
            if ((!isORMatchEnabled(hints)) || (arr.length == 0)) {
                return arr;
            }

            // With OR matching on, the values are joined by backslash, the DICOM separator between
            // multiple values, so CT and MR become CT\MR.
            StringBuilder sbuf = new StringBuilder();
            for (Iterator<String> it = Arrays.asList(arr).iterator(); it.hasNext();) {
                sbuf.append(it.next());
                if (it.hasNext()) {
                    sbuf.append("\\");
                }
            }
            return sbuf.toString();
        }

        @Override
		public boolean supportsORMatch() {
            return true;
        }

        @Override
		public String getCode() {
            return "multi_equals_ignore_case";
        }
    }

    /**
     * Equality on the calling AE title, written into a private archive attribute instead of a
     * converted key.
     */
    private static class CallingAETEquals extends Equals implements IClientSideFilterEntryType {

        /**
         * Modifies the dataset that the dicom search is executed.
         *
         * @param fe
         *            The {@link IFilterEntry} being converted
         * @param ds
         *            Dataset to store search data.
         * @param modifiers
         *            The current {@link FilterModifiers}
         */
        @Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
            // Only the first search string is used; a null or empty array throws here.
            String s = fe.getSearchStrings()[0];
            // private archive attribute holding the calling AE title
            String[] originalValues = ds.getStrings("dcm4che/archive", 4390932);
            // If the attribute already holds values from an earlier entry and OR matching is on,
            // the new title is appended so the query matches any of them. Otherwise the new title
            // replaces what was there.
            if ((originalValues != null) && (originalValues.length > 0) && isORMatchEnabled(modifiers)) {
                List<String> valueList = new ArrayList<>();
                valueList.addAll(Arrays.asList(originalValues));
                valueList.add(s);
                StringBuilder sb = new StringBuilder();
                for (Iterator<String> it = valueList.iterator(); it.hasNext();) {
                    sb.append(it.next());
                    if (it.hasNext()) {
                        sb.append("\\");
                    }
                }
                s = sb.toString();
            }
            // Example: an existing value AE1 and search AE2 with OR matching give AE1\AE2.
            ds.setString("dcm4che/archive", 4390932, VR.AE, s);
        }

        @Override
		public String getCode() {
            return "src_aet_equals";
        }
    }

    /**
     * Exact match; several search strings are combined as multiple values, which DICOM matches as
     * alternatives.
     */
    private static class Equals extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Is"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*"; //$NON-NLS-1$
            }
            // A single value is returned as typed, with any wildcards in it kept.
            if (s.length == 1) {
                return s[0];
            }
            // The starting capacity is only an estimate from the first string's length; the
            // builder grows as needed.
            StringBuilder sbuf = new StringBuilder(s[0].length() * s.length);
            for (int i = 0; i < s.length; i++) {
                sbuf.append(s[i]);
                sbuf.append('\\');
            }
            // A separator was added after every value, so the last one is removed: A, B and C give
            // A\B\C.
            sbuf.deleteCharAt(sbuf.length() - 1);

            return sbuf.toString();

        }

        @Override
		public boolean supportsORMatch() {
            return true;
        }

        @Override
		public String getCode() {
            return "equals";
        }
    }

    private static class EqualsIgnoreCase extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Is"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            if ((s == null) || (s.length == 0)) {
                return "*"; //$NON-NLS-1$
            }
            // Only the first search string is used, upper-cased with the default locale, so
            // "smith" gives SMITH.
            return s[0].toUpperCase(Locale.getDefault());
        }

        @Override
		public boolean supportsORMatch() {
            return true;
        }

        @Override
		public String getCode() {
            return "equalsIgnoreCase";
        }
    }

    /**
     * Range match whose ends are put in ascending order when both parse as DICOM DT values.
     */
    private static class Range extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.InRange"); //$NON-NLS-1$
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            // A range needs two ends; with fewer, the bare wildcard matches everything.
            if ((s == null) || (s.length <= 1)) {
                return "*"; //$NON-NLS-1$
            }

            try {
                TimeZone tz = null;
                Date dat1 = DateUtils.parseDT(tz, s[0], false, new DatePrecision());
                Date dat2 = DateUtils.parseDT(tz, s[1], false, new DatePrecision());
                // If the first end is not before the second, they are swapped, so 20240310 and
                // 20240301 give 20240301-20240310. Equal ends give the same string either way.
                if (dat1.before(dat2)) {
                    return getSearchString(s[0], s[1]);
                } else {
                    return getSearchString(s[1], s[0]);
                }

            } catch (Exception e) {
                // Any failure while parsing, including text that is not a date, keeps the ends in
                // the given order, so ranges of other values are still built.
                return getSearchString(s[0], s[1]);
            }
        }

        /**
         * A null end is left empty, which gives an open range such as -20240310 or 20240301-.
         */
        private static String getSearchString(String fromDate, String toDate) {
            StringBuilder criterion = new StringBuilder();
            if (fromDate != null) {
                criterion.append(fromDate);
            }
            criterion.append('-');
            if (toDate != null) {
                criterion.append(toDate);
            }
            return criterion.toString();
        }

        @Override
		public String getCode() {
            return "range";
        }
    }

    /**
     * Date-time range on one date and time attribute pair: study date and time by default, or the
     * start or end date and time of a performed procedure step. Parsing errors are not caught here
     * and reach the caller.
     */
    private static class DateTimeRange implements IFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.DateTimeRange"); //$NON-NLS-1$
        }

        @Override
		public boolean supportsORMatch() {
            return false;
        }

        @Override
        public String getCode() {
            return "date_time_range";
        }

        /**
         * Modifies the dataset that the dicom search is executed.
         *
         * @param fe
         *            The {@link IFilterEntry} being converted
         * @param ds
         *            Dataset to store search data.
         * @param modifiers
         *            The current {@link FilterModifiers}
         */
        @Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
            String[] s = fe.getSearchStrings();
            if ((s == null) || (s.length <= 1)) {
                return;
            }
            TimeZone tz = null;
            Date dat1 = DateUtils.parseDT(tz, s[0], false, new DatePrecision());
            Date dat2 = DateUtils.parseDT(tz, s[1], false, new DatePrecision());

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(dat1);
            // Start seconds are cleared and the end is pushed to the end of its minute, so ends
            // given to the minute are inclusive.
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dat2);
            cal2.set(Calendar.SECOND, 59);
            cal2.set(Calendar.MILLISECOND, 999);

            String sdat1 = DateUtils.formatDA(tz, cal1.getTime());
            String sdat2 = DateUtils.formatDA(tz, cal2.getTime());
            String stime1 = DateUtils.formatTM(tz, cal1.getTime());
            String stime2 = DateUtils.formatTM(tz, cal2.getTime());

            int dateTag = Tag.StudyDate;
            int timeTag = Tag.StudyTime;
            // The criterion's tag picks the attribute pair, and any other tag maps to StudyDate
            // and StudyTime. Example: 20240310 08:00 to 20240310 17:00 writes both ranges, while
            // 20240309 to 20240310 writes only the date range.
            if (fe.getCriterion().getTag() == Tag.PerformedProcedureStepStartTime) {
                dateTag = Tag.PerformedProcedureStepStartDate;
                timeTag = Tag.PerformedProcedureStepStartTime;
            } else if (fe.getCriterion().getTag() == Tag.PerformedProcedureStepEndTime) {
                dateTag = Tag.PerformedProcedureStepEndDate;
                timeTag = Tag.PerformedProcedureStepEndTime;
            }

            FilterUtilities.putValue(sdat1 + '-' + sdat2, dateTag, ds);
            // The time range is matched independently of the date range, so it is set only when
            // both ends lie on the same day; otherwise the whole days are searched.
            if (sdat1.equals(sdat2)) {
                FilterUtilities.putValue(stime1 + '-' + stime2, timeTag, ds);
            }
        }

    }

    /**
     * Matches a study status by writing the value into StudyStatusID rather than through
     * convertToDicom.
     */
    private static class DicomStatusEquals implements IClientSideFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Is"); //$NON-NLS-1$
        }

        @Override
		public boolean supportsORMatch() {
            return false;
        }

        /**
         * Modifies the dataset that the dicom search is executed.
         *
         * @param fe
         *            The {@link IFilterEntry} being converted
         * @param ds
         *            Dataset to store search data.
         * @param modifiers
         *            The current {@link FilterModifiers}
         */
        @Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {

            // Reads the first search string; a null or empty array throws here. The unreported
            // check ignores case.
            String s = fe.getSearchStrings()[0];
            if ((s == null) || (s.length() <= 0)
                    || (s.equalsIgnoreCase(FilterSelectionSets.StudyStatusSelectionSet.UNREPORTED_ITEM.getValue()))) {
                // Do nothing if the dicom status is empty or "unreported" which
                // is not a valid dicom status.
                return;
            }
            // The status is written unchanged and replaces any earlier StudyStatusID value in the
            // dataset.
            ds.setString(Tag.StudyStatusID, VR.CS, fe.getSearchStrings()[0]);
        }

        @Override
		public String getCode() {
            return "dicom_status_equals";
        }
    }

    /**
     * Matches only the reference day; the search strings are ignored.
     */
    private static class Today extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Today"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers modifiers) {
            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }
            // On reference date 10 March 2024 the key is the single value 20240310.
            return dateToDicomDate(today);
        }

        @Override
		public String getCode() {
            return "today";
        }
    }

    /**
     * Range from N days before the reference date up to the reference date.
     */
    private static class DaysOld extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.MaximumDaysOld"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers modifiers) {
            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(today);

            // Missing input means 0 days, so the range is just the reference day; non-numeric text
            // throws NumberFormatException.
            Integer days = s == null || s.length == 0 ? 0 : Integer.parseInt(s[0]);
            // Subtracting days rolls over month and year ends: 12 days before 10 March 2024 gives
            // 20240227-20240310.
            cal.add(Calendar.DAY_OF_MONTH, -days.intValue());

            return dateToDicomDate(cal.getTime()) + '-' + dateToDicomDate(today);
        }

        @Override
		public String getCode() {
            return "days_old";
        }
    }

    private static class MoreThenYearsOld extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.OlderThen"); //$NON-NLS-1$
        }

        // Range from the year 1800 up to the given number of years before the reference date
        @Override
        public String convertToDicom(String[] s, FilterModifiers modifiers) {
            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }

            // Missing input means 0 years, so the range ends on the reference day itself.
            Integer years = s == null || s.length == 0 ? 0 : Integer.parseInt(s[0]);

            Calendar end = Calendar.getInstance();
            end.setTime(today);
            end.add(Calendar.YEAR, -years.intValue());

            Calendar start = Calendar.getInstance();
            start.setTime(today);
            // Only the year is replaced, so the start keeps the reference month and day: reference
            // 10 March 2024 with 18 gives 18000310-20060310.
            start.set(Calendar.YEAR, 1800);

            return dateToDicomDate(start.getTime()) + '-' + dateToDicomDate(end.getTime());
        }

        @Override
		public String getCode() {
            return "min_years_old";
        }
    }

    /**
     * Range from N years before the reference date up to that date.
     */
    private static class LessThenYearsOld extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.YoungerThen"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers modifiers) {
            Date today = modifiers != null ? modifiers.getModifierValue(FilterUtilities.ReferenceDate) : null;

            if (null == today) {
                today = new Date();
            }
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(today);

            Integer days = s == null || s.length == 0 ? 0 : Integer.parseInt(s[0]);
            // "5" on 10 March 2024 gives 20190310-20240310. Going one year back from 29 February
            // 2024 gives 28 February 2023.
            cal.add(Calendar.YEAR, -days.intValue());

            return dateToDicomDate(cal.getTime()) + '-' + dateToDicomDate(today);
        }

        @Override
		public String getCode() {
            return "max_years_old";
        }
    }

    /**
     * Person-name match on family and given name parts.
     */
    protected static class Named extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.IsCalled"); //$NON-NLS-1$
        }

        /**
         * Builds a DICOM person name key: each part gets a trailing wildcard, and the parts are
         * joined by '^', the separator between family and given name.
         */
        private String createFilter(String[] s) {
            if ((s == null) || (s.length == 0)) {
                return "*";
            }

            // The wildcards are appended into the caller's array itself, so this call changes the
            // passed search strings.
            if ((s[0] != null) && (!s[0].endsWith("*"))) {
                s[0] += "*";
            }
            if ((s.length > 1) && (s[1] != null) && (!s[1].endsWith("*"))) {
                s[1] += "*";
            }

            // SMITH gives SMITH*, and SMITH with JOHN gives SMITH*^JOHN*. SMITH with an empty or
            // "*" given name gives SMITH*. An empty family name has already become "*", so "" with
            // JOHN gives *^JOHN*.
            if (s.length == 1) {
                return s[0];
            } else if ((s.length == 2) && (s[1] != null) && (s[1].equals("*"))) {
                return s[0];
            } else if (s.length >= 2) {
                if ((s[1] == null) || (s[1].length() == 0)) {
                    return s[0];
                } else if (s[0].length() == 0) {
                    return s[1];
                } else {
                    return s[0] + '^' + s[1];
                }
            }

            return "*";
        }

        @Override
		public String convertToDicom(String[] s, FilterModifiers hints) {
            return createFilter(s);
        }

        @Override
		public String getCode() {
            return "named";
        }

        @Override
		public boolean supportsORMatch() {
            return true;
        }
    }

    /**
     * Name search in the ideographic component group of a person name.
     */
    protected static class Ideographics extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Ideographics"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers hints) {
            String search = null;
            // '=' separates the alphabetic, ideographic and phonetic groups of a DICOM person
            // name, so "*=" leaves the alphabetic group open and matches the ideographic one. Two
            // strings become its family and given parts, and an empty array returns null.
            if (s.length == 1) {
                search = "*=" + s[0];
            }
            if (s.length >= 2) {
                search = "*=" + s[0] + "^" + s[1];
            }
            // Each search is logged at info level together with the built value.
            log.info("Ideographics search for:" + search);
            return search;
        }

        @Override
		public String getCode() {
            return "ideographics";
        }
    }

    protected static class Phonetics extends AbstractFilterEntryType {

        @Override
		public String toString() {
            return Messages.getString("FilterTypes.Phonetics"); //$NON-NLS-1$
        }

        @Override
        public String convertToDicom(String[] s, FilterModifiers hints) {
            String search = null;
            if (s.length == 1) {
                // Two leading "*=" leave the alphabetic and ideographic groups open, so the text
                // matches the phonetic group. As with Ideographics, an empty array returns null.
                search = "*=*=" + s[0];
            }
            if (s.length >= 2) {
                search = "*=*=" + s[0] + "^" + s[1];
            }
            log.info("Phonetics search for:" + search);
            return search;
        }

        @Override
		public String getCode() {
            return "phonetics";
        }
    }
}
