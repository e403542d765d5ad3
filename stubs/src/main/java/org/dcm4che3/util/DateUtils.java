/*
 * The project's replacement of org.dcm4che3.util.DateUtils, written from the program's callers.
 * Parses and formats the DICOM DA (YYYYMMDD), TM (HHMMSS.FFFFFF) and DT (YYYYMMDDHHMMSS.FFFFFF&ZZXX)
 * value formats of PS3.5 table 6.2-1; a null time zone means the JVM's default.
 */
package org.dcm4che3.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.dcm4che3.data.DatePrecision;

public class DateUtils {

    private DateUtils() {
    }

    private static Calendar cal(TimeZone tz) {
        Calendar c = new GregorianCalendar(tz != null ? tz : TimeZone.getDefault());
        c.setLenient(false);
        c.clear();
        return c;
    }

    private static int num(String s, int from, int to) {
        if (to > s.length())
            throw new IllegalArgumentException(s);
        for (int i = from; i < to; i++)
            if (s.charAt(i) < '0' || s.charAt(i) > '9')
                throw new IllegalArgumentException(s);
        return Integer.parseInt(s.substring(from, to));
    }

    /** Also reads the ACR-NEMA form YYYY.MM.DD. */
    public static Date parseDA(TimeZone tz, String s) {
        return parseDA(tz, s, false);
    }

    public static Date parseDA(TimeZone tz, String s, boolean ceil) {
        s = s.trim();
        if (s.length() == 10 && s.charAt(4) == '.' && s.charAt(7) == '.')
            s = s.substring(0, 4) + s.substring(5, 7) + s.substring(8);
        if (s.length() != 8)
            throw new IllegalArgumentException(s);
        Calendar c = cal(tz);
        c.set(num(s, 0, 4), num(s, 4, 6) - 1, num(s, 6, 8));
        if (ceil) {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
        }
        return c.getTime();
    }

    /** Time of day on 1 January 1970; also reads the ACR-NEMA form HH:MM:SS. */
    public static Date parseTM(TimeZone tz, String s, DatePrecision precision) {
        return parseTM(tz, s, false, precision);
    }

    public static Date parseTM(TimeZone tz, String s, boolean ceil, DatePrecision precision) {
        Calendar c = cal(tz);
        c.set(1970, Calendar.JANUARY, 1);
        parseTime(c, s.trim().replace(":", ""), 0, ceil, precision);
        return c.getTime();
    }

    private static void parseTime(Calendar c, String s, int pos, boolean ceil, DatePrecision precision) {
        int[] fields = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
        int last = Calendar.YEAR;
        for (int f : fields) {
            if (pos >= s.length())
                break;
            c.set(f, num(s, pos, pos + 2));
            pos += 2;
            last = f;
        }
        if (last == Calendar.SECOND && pos < s.length() && s.charAt(pos) == '.') {
            int end = pos + 1;
            while (end < s.length() && Character.isDigit(s.charAt(end)))
                end++;
            String frac = s.substring(pos + 1, end);
            if (!frac.isEmpty()) {
                c.set(Calendar.MILLISECOND, Integer.parseInt((frac + "000").substring(0, 3)));
                last = Calendar.MILLISECOND;
            }
            pos = end;
        }
        if (pos < s.length())
            throw new IllegalArgumentException(s);
        if (precision != null)
            precision.lastField = last == Calendar.YEAR ? Calendar.HOUR_OF_DAY : last;
        if (ceil)
            ceil(c, last);
    }

    private static void ceil(Calendar c, int last) {
        int[] order = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                Calendar.SECOND, Calendar.MILLISECOND };
        boolean after = false;
        for (int f : order) {
            if (after)
                c.set(f, c.getActualMaximum(f));
            if (f == last)
                after = true;
        }
    }

    public static Date parseDT(TimeZone tz, String s, DatePrecision precision) {
        return parseDT(tz, s, false, precision);
    }

    public static Date parseDT(TimeZone tz, String s, boolean ceil, DatePrecision precision) {
        s = s.trim();
        boolean withTz = false;
        int sign = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
        if (sign > 0 && s.length() - sign == 5) {
            int off = num(s, sign + 1, sign + 3) * 3600000 + num(s, sign + 3, sign + 5) * 60000;
            tz = new java.util.SimpleTimeZone(s.charAt(sign) == '-' ? -off : off, s.substring(sign));
            s = s.substring(0, sign);
            withTz = true;
        }
        Calendar c = cal(tz);
        int last = Calendar.YEAR;
        c.set(Calendar.YEAR, num(s, 0, 4));
        if (s.length() >= 6) {
            c.set(Calendar.MONTH, num(s, 4, 6) - 1);
            last = Calendar.MONTH;
        }
        if (s.length() >= 8) {
            c.set(Calendar.DAY_OF_MONTH, num(s, 6, 8));
            last = Calendar.DAY_OF_MONTH;
        }
        if (s.length() == 5 || s.length() == 7)
            throw new IllegalArgumentException(s);
        DatePrecision p = precision != null ? precision : new DatePrecision();
        if (s.length() > 8) {
            parseTime(c, s, 8, false, p);
            last = p.lastField;
        }
        if (ceil)
            ceil(c, last);
        p.lastField = last;
        p.includeTimezone = withTz;
        return c.getTime();
    }

    private static String pad(int v, int n) {
        StringBuilder sb = new StringBuilder(Integer.toString(v));
        while (sb.length() < n)
            sb.insert(0, '0');
        return sb.toString();
    }

    private static Calendar calOf(TimeZone tz, Date date) {
        Calendar c = new GregorianCalendar(tz != null ? tz : TimeZone.getDefault());
        c.setTime(date);
        return c;
    }

    public static String formatDA(TimeZone tz, Date date) {
        Calendar c = calOf(tz, date);
        return pad(c.get(Calendar.YEAR), 4) + pad(c.get(Calendar.MONTH) + 1, 2) + pad(c.get(Calendar.DAY_OF_MONTH), 2);
    }

    public static String formatTM(TimeZone tz, Date date) {
        return formatTM(tz, date, new DatePrecision());
    }

    public static String formatTM(TimeZone tz, Date date, DatePrecision precision) {
        Calendar c = calOf(tz, date);
        StringBuilder sb = new StringBuilder(pad(c.get(Calendar.HOUR_OF_DAY), 2));
        int last = precision != null ? precision.lastField : Calendar.MILLISECOND;
        if (last != Calendar.HOUR_OF_DAY) {
            sb.append(pad(c.get(Calendar.MINUTE), 2));
            if (last != Calendar.MINUTE) {
                sb.append(pad(c.get(Calendar.SECOND), 2));
                if (last != Calendar.SECOND)
                    sb.append('.').append(pad(c.get(Calendar.MILLISECOND), 3));
            }
        }
        return sb.toString();
    }

    public static String formatDT(TimeZone tz, Date date) {
        return formatDT(tz, date, new DatePrecision());
    }

    public static String formatDT(TimeZone tz, Date date, DatePrecision precision) {
        String s = formatDA(tz, date) + formatTM(tz, date, precision);
        if (precision != null && precision.includeTimezone) {
            int off = (tz != null ? tz : TimeZone.getDefault()).getOffset(date.getTime()) / 60000;
            s += (off < 0 ? "-" : "+") + pad(Math.abs(off) / 60, 2) + pad(Math.abs(off) % 60, 2);
        }
        return s;
    }
}
