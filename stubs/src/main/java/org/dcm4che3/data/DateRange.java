/*
 * The project's replacement of org.dcm4che3.data.DateRange, written from the program's callers.
 * A DICOM range match value (start-end); either end may be open (null).
 */
package org.dcm4che3.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date start;
    private final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public final Date getStartDate() {
        return start;
    }

    public final Date getEndDate() {
        return end;
    }

    public boolean contains(Date when) {
        return !(start != null && start.after(when) || end != null && end.before(when));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateRange))
            return false;
        DateRange other = (DateRange) o;
        return Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
