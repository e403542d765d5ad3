/*
 * The project's replacement of org.dcm4che3.data.DatePrecision, written from the program's callers.
 * Filled in by the date parsers: the last calendar field a DA/DT/TM value gave, and whether a DT value
 * carried its own UTC offset.
 */
package org.dcm4che3.data;

import java.util.Calendar;

public class DatePrecision {

    public int lastField;
    public boolean includeTimezone;

    public DatePrecision() {
        this(Calendar.MILLISECOND, false);
    }

    public DatePrecision(int lastField) {
        this(lastField, false);
    }

    public DatePrecision(int lastField, boolean includeTimezone) {
        this.lastField = lastField;
        this.includeTimezone = includeTimezone;
    }
}
