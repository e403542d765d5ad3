package com.renvorio.pacs.listtext.lta.inputverifier;

import java.text.ParseException;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.lang3.time.FastDateFormat;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.util.DateUtils;

/**
 * A <code>{@link InputVerifier}</code> used in combination with a <code>{@link JTextField}</code> responsible for DICOM TM values.
 */
public class TimeInputVerifier extends InputVerifier implements IDateInputVerifier {

    /**
     * Passed to DateUtils.parseTM, which records in it how precise the parsed time was; being
     * static, it is shared by all instances.
     */
    private final static DatePrecision PERFECT_PRECISION = new DatePrecision();

    // display format - short
    private static FastDateFormat shortFormat = FastDateFormat.getTimeInstance(FastDateFormat.SHORT);

    /**
     * Converts from a <code>{@link java.util.Date}</code> to the appropriate formatted display string.
     * @param date
     *            the date to be formatted
     * @return the formatted string
     */
    @Override
    public String dateToFormatString(Date date) {
        // Formats in the default locale's short time style, so the display text depends on the
        // locale.
        return shortFormat.format(date);
    }

    /**
     * Converts from a <code>{@link java.util.Date}</code> to the appropriate DICOM string.
     * @param date
     *            the date to be converted
     * @return the DICOM string
     */
    @Override
    public String dateToDicomString(Date date) {
        // Null time zone: DateUtils uses its default zone.
        return DateUtils.formatTM(null, date);
    }

    /**
     * Converts from a DICOM string to the appropriate formatted display string.
     * @param dicomString
     *            a string in the DICOM/HL7 date format
     * @return a date string formatted appropriately for display and textfield input
     * @throws ParseException
     *             if the specified {@code string} not a correct DICOM/HL7 date string
     */
    @Override
    public String dicomStringToFormatString(String dicomString) throws ParseException {
        return dateToFormatString(dicomStringToDate(dicomString));
    }

    /**
     * Converts from a DICOM string to an appropriate <code>{@link java.util.Date}</code> object.
     * @param dicomString
     *            a valid dicom date string
     * @return the corresponding {@link java.util.Date} object
     */
    @Override
    public Date dicomStringToDate(String dicomString) throws ParseException {
        // The false flag asks DateUtils.parseTM for the start of the range rather than its end.
        return DateUtils.parseTM(null, dicomString, false, PERFECT_PRECISION);
    }

    /**
     * Converts from a display string to the appropriate DICOM string.
     * @param formatString
     *            a string in valid format for this type
     * @return the corresponding DICOM string
     * @throws ParseException
     *             if the specified {@code string} not formatted appropriately for this type
     */
    public String formatStringToDicomString(String formatString) throws ParseException {
        return dateToDicomString(formatStringToDate(formatString));
    }

    /**
     * Converts from a display string to an appropriate <code>{@link java.util.Date}</code> object.
     * @param formatString
     *            a string in valid format for this type
     * @return the corresponding {@link java.util.Date} object
     * @throws ParseException
     *             if the specified {@code string} not formatted appropriately for this type
     */
    @Override
    public Date formatStringToDate(String formatString) throws ParseException {
        // The parsed Date carries only the time of day; the date part comes from the epoch day in
        // the formatter's zone.
        return shortFormat.parse(formatString);
    }

    /**
     * The component must be a JTextField. Empty text fails to parse, so an empty field is
     * rejected.
     */
    @Override
    public boolean verify(JComponent c) {
        String input = ((JTextField) c).getText();
        try {
            Date date = formatStringToDate(input);
            dateToDicomString(date); // the parsed time must also be convertible to DICOM
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
