/*
 * Date-and-time counterpart of the date verifier. It converts between the locale's short date-time
 * format, DICOM DT strings and Date objects. verify accepts only the short date-time form, with no
 * compact fallback, and when a FilterEntryCriterion is supplied, that criterion decides the result
 * for a parseable value.
 */
package com.renvorio.pacs.listtext.lta.inputverifier;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.lang3.time.FastDateFormat;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.util.DateUtils;

public class DateTimeInputVerifier extends InputVerifier implements IDateInputVerifier {

    /**
     * Passed to every parseDT call as the precision holder; as a static it is shared by all
     * instances.
     */
    private final static DatePrecision PERFECT_PRECISION = new DatePrecision();    
    
	/**
	 * Optional extra rule; null means any parseable date-time is accepted.
	 */
	private FilterEntryCriterion fec = null;
	private static FastDateFormat shortFormat	= FastDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);	

	public DateTimeInputVerifier(FilterEntryCriterion fec) {
		this.fec = fec;		
	}

	@Override
	public String dateToFormatString(Date element) {
        // Unlike the date-only verifier, there is no null check before formatting.
        return shortFormat.format(element);
	}

	@Override
	public String dateToDicomString(Date element) {
		return DateUtils.formatDT(null, element);
	}

	@Override
	public String dicomStringToFormatString(String element)	throws ParseException {		
		return dateToFormatString(dicomStringToDate(element));
	}

	@Override
	public Date dicomStringToDate(String element) throws ParseException {
        return DateUtils.parseDT(null, element, false, PERFECT_PRECISION);
	}

	/**
	 * Convenience chain from the display text to a DICOM DT string; it is not part of the
	 * interface.
	 */
	public String formatStringToDicomString(String element)	throws ParseException {		
		return dateToDicomString(formatStringToDate(element));
	}

	@Override
	public Date formatStringToDate(String element) throws ParseException {
		return shortFormat.parse(element);
	}

	@Override
	public boolean verify(JComponent component) {
		final String someDate = ((JTextField)component).getText();
		try{
			final Date d = formatStringToDate(someDate);
			// Only confirms that the parsed value can be rendered as DICOM DT; the string is
			// discarded.
			dateToDicomString(d);
			if (fec != null){
				// A parseable value can still be rejected here by the filter's own validity rule.
				return fec.isValid(d);
			}
			return true;
		}catch (ParseException e){
			return false;
		}
	}
}
