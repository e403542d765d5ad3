package com.renvorio.pacs.listtext.lta.inputverifier;

import java.text.ParseException;
import java.util.Date;

/**
 * The interface for all date input verifiers of this application.
 */
public interface IDateInputVerifier {
    /**
     * Converts from a <code>{@link java.util.Date}</code> to the appropriate formatted display string.
     * @param date
     *            the date to be formatted
     * @return the formatted string
     */
    public String dateToFormatString(Date date);

    /**
     * Converts from a <code>{@link java.util.Date}</code> to the appropriate DICOM string.
     * @param date
     *            the date to be converted
     * @return the DICOM string
     */
    public String dateToDicomString(Date date);

    /**
     * Converts from a DICOM string to the appropriate formatted display string.
     * @param dicomString
     *            a string in the DICOM/HL7 date format
     * @return a date string formatted appropriately for display and textfield input
     * @throws ParseException
     *             if the specified {@code string} not a correct DICOM/HL7 date string
     */
    public String dicomStringToFormatString(String dicomString) throws ParseException;

    /**
     * Converts from a DICOM string to an appropriate <code>{@link java.util.Date}</code> object.
     * @param dicomString
     *            a valid dicom date string
     * @return the corresponding {@link java.util.Date} object
     * @throws ParseException
     *             if the specified {@code string} not a correct DICOM/HL7 date string
     */
    public Date dicomStringToDate(String dicomString) throws ParseException;

    /**
     * Converts from a display string to an appropriate <code>{@link java.util.Date}</code> object.
     * @param formatString
     *            a string in valid format for this type
     * @return the corresponding {@link java.util.Date} object
     * @throws ParseException
     *             if the specified {@code string} not formatted appropriately for this type
     */
    public Date formatStringToDate(String formatString) throws ParseException;
}
