/*
 * Criterion for age strings: valid input is a String holding one age, a number followed by a
 * time-period code, or two such ages joined by '-'. The compiled pattern checks input, and
 * parseRangeValue turns a matching string into a RangeValue with two SingleValue limits whose
 * toString methods rebuild the text.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import com.renvorio.hap.pacs.data.AgeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionAS extends AbstractDicomSearchCriterion {

    /**
     * Groups 1 and 2 are the lower number and period code, group 3 the optional '-' part, groups 4
     * and 5 the upper number and code.
     */
    private static final Pattern QUERY_STRING_PATTERN = createQueryStringPattern();

    public DicomSearchCriterionAS(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    private static Pattern createQueryStringPattern() {
        String singleValuePattern = createSingleValuePattern();
        return Pattern.compile(singleValuePattern + "(-" + singleValuePattern + ")?");
    }

    private static String createSingleValuePattern() {
        StringBuilder pattern = new StringBuilder("([0-9]+)(");
        for (AgeUtil.TimePeriod period : AgeUtil.TimePeriod.values()) {
            pattern.append(period.dicom()).append('|');
        }
        // Each TimePeriod's dicom() code is appended with a trailing '|', so the final '|' is
        // overwritten with ')' to close the alternation group.
        pattern.setCharAt(pattern.length() - 1, ')');
        return pattern.toString();
    }

    public static RangeValue parseRangeValue(String value) {
        Matcher matcher = QUERY_STRING_PATTERN.matcher(value);
        // Returns null for any string that is not wholly one age or one range; a number too large
        // for a long makes parseLong throw NumberFormatException.
        if (!matcher.matches()) {
            return null;
        }
        SingleValue lowerLimit = new SingleValue(Long.parseLong(matcher.group(1)), AgeUtil.TimePeriod.get(matcher.group(2)));
        SingleValue upperLimit;
        if (matcher.group(3) == null) {
            upperLimit = lowerLimit;
        } else {
            upperLimit = new SingleValue(Long.parseLong(matcher.group(4)), AgeUtil.TimePeriod.get(matcher.group(5)));
        }
        return new RangeValue(lowerLimit, upperLimit);
    }

    public static class RangeValue {
        private final SingleValue lowerLimit;
        private final SingleValue upperLimit;

        public RangeValue(SingleValue lowerLimit, SingleValue upperLimit) {
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
        }

        public SingleValue getLowerLimit() {
            return lowerLimit;
        }

        public SingleValue getUpperLimit() {
            return upperLimit;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append(lowerLimit);
            // SingleValue does not override equals, so this is an identity test: a single parsed
            // age, whose two limits are one object, prints once, while an explicit range with
            // equal ends still prints both.
            if (!lowerLimit.equals(upperLimit)) {
                result.append('-');
                result.append(upperLimit);
            }
            return result.toString();
        }
    }

    public static class SingleValue {
        private final long timeValue;
        private final AgeUtil.TimePeriod timePeriod;

        public SingleValue(long timeValue, AgeUtil.TimePeriod timePeriod) {
            this.timeValue = timeValue;
            this.timePeriod = timePeriod;
        }

        public long getTimeValue() {
            return timeValue;
        }

        public AgeUtil.TimePeriod getTimePeriod() {
            return timePeriod;
        }

        @Override
        public String toString() {
            return timeValue + timePeriod.dicom();
        }
    }

    @Override
    public boolean isValid(Object input) {
        String s = (String) input;
        return QUERY_STRING_PATTERN.matcher(s).matches();
    }

    @Override
    public Class<?> getInputClass() {
        return String.class;
    }

    @Override
    public String format(Object input) {
        return input.toString();
    }

}
