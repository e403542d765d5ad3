package com.renvorio.hap.pacs.data;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class AgeUtil
{

    private final static int DICOM_NUMBER_LENGTH = 3;

    final static String formatNumber(long value)
    {
        // Capacity of three fits the usual result; longer numbers are kept whole, so 1234 stays
        // "1234" rather than being cut.
        StringBuilder builder = new StringBuilder(DICOM_NUMBER_LENGTH);
        builder.append(value);
        // Pads on the left to three digits: 5 becomes "005", so Age(5, Day) prints "005D".
        while (builder.length() < DICOM_NUMBER_LENGTH)
            builder.insert(0, '0');
        return builder.toString();
    }

    /**
     * Age as a value with a {@link TimePeriod} unit; {@link #toString()} gives the DICOM age string.
     *
     * @see com.renvorio.hap.pacs.data.AgeUtil.TimePeriod
     */
    public static class Age
    {
        private final long value;
        private final TimePeriod unit;

        Age(long value, TimePeriod unit)
        {
            this.value = value;
            this.unit = unit;
        }

        public long getValue()
        {
            return value;
        }

        public TimePeriod getUnit()
        {
            return unit;
        }

        @Override
        public String toString()
        {
            return formatNumber(value) + unit.dicomString;
        }
    }

    /**
     *  <ul>
     *  <li>TimePeriod.Day = D (Days)</li>
     *  <li>TimePeriod.Week = W (Week)</li>
     *  <li>TimePeriod.Month = M (Month)</li>
     *  <li>TimePeriod.Year = Y (Year)</li>
     *  </ul>
     */
    public static enum TimePeriod
    {
        Day("D"), Week("W"), Month("M"), Year("Y");

        private String dicomString;

        TimePeriod(String code)
        {
            dicomString = code;
        }

        public String dicom()
        {
            return dicomString;
        }

        /**
         * @return the period of the DICOM age unit, or null for an unknown one
         */
        public static TimePeriod get(String code)
        {
            for (TimePeriod period : values())
            {
                if (period.dicomString.equals(code))
                {
                    return period;
                }
            }
            return null;
        }

    }


    /**
     * Calculate the age <br>
     *
     * @param dob {@link java.util.Date} date of birth
     * @return The age as DICOM age string
     */
    public static String getCurrentAge(Date dob)
    {
        return getAge(dob, LocalDate.now());
    }

    /**
     * Calculate the age <br>
     *
     * @param dob                  {@link java.util.Date} date of birth
     * @param calculationReference {@link java.time.LocalDate} for the calculation reference date
     * @return The age as DICOM age string
     */
    public static String getAge(Date dob, LocalDate calculationReference)
    {
        return calculateAge(dob, calculationReference).toString();
    }

    public static String getAge(Date dob, Date calculationReference)
    {
        // Both Date arguments go through the system default zone, so the day boundaries match the
        // dob conversion in calculateAge.
        LocalDate localDate = calculationReference.toInstant() //
                .atZone(ZoneId.systemDefault()) //
                .toLocalDate();
        return getAge(dob, localDate);
    }

    /**
     * Calculate the age as {@link AgeUtil.Age} <br>
     *
     * @param dob       {@link java.util.Date} date of birth
     * @param reference {@link java.time.LocalDate} for the calculation reference date
     * @return an {@link AgeUtil.Age} representation of the calculated age
     */
    public static Age calculateAge(Date dob, LocalDate reference)
    {
        LocalDate birthDate = dob.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Thresholds: up to 13 days in days, up to 12 weeks in weeks, up to 23 months in months,
        // otherwise years.
        return calculateAge(birthDate, reference, 13, 12, 23);
    }

    /**
     * Uses days up to daysMax, then weeks up to weekMax, then months up to monthMax, otherwise years.
     */
    public static Age calculateAge(LocalDate dob, LocalDate reference, long daysMax, long weekMax, long monthMax)
    {
        // A dob after the reference gives a negative count, which passes the day test and is
        // returned as a negative day age.
        long dayDiff = ChronoUnit.DAYS.between(dob, reference);
        if (dayDiff <= daysMax)
            return new Age(dayDiff, TimePeriod.Day);

        // Whole weeks, truncated: 20 days gives 2 weeks. Only reached when dayDiff > daysMax.
        long weekDiff = dayDiff / 7L;
        if (weekDiff <= weekMax)
            return new Age(weekDiff, TimePeriod.Week);

        // Period counts calendar months, so month lengths are respected; 2020-01-31 to 2020-02-29
        // is 0 months, 29 days.
        Period age = Period.between(dob, reference);

        long monthDiff = age.toTotalMonths();
        if (monthDiff <= monthMax)
            return new Age(monthDiff, TimePeriod.Month);

        // Years are truncated, so 23 months is "023M" and 24 months is "002Y".
        long ageInYear = age.getYears();
        return new Age(ageInYear, TimePeriod.Year);
    }

}
