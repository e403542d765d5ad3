/*
 * Converts dates between the locale's short date format, DICOM DA strings and Date objects, and
 * acts as a Swing verifier for date text fields. verify first accepts the locale short form, and
 * then falls back to an eight-digit yyyyMMdd entry. When the fallback matches, verify rewrites the
 * field into the short form, so the field text always ends in the locale format.
 */
package com.renvorio.pacs.listtext.lta.inputverifier;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.lang3.time.FastDateFormat;
import org.dcm4che3.util.DateUtils;

public class DateInputVerifier extends InputVerifier implements IDateInputVerifier {

	/**
	 * Static and shared by all instances; the short style follows the JVM's default locale.
	 */
	private static FastDateFormat shortFormat	= FastDateFormat.getDateInstance(DateFormat.SHORT);
	private static FastDateFormat quickFormat	= FastDateFormat.getInstance("yyyyMMdd");
		
	@Override
    public String dateToFormatString(Date element) {
		// A null date maps to null text instead of being formatted.
		if (element == null) return null;
		return shortFormat.format(element);
	}
	
	@Override
    public String dateToDicomString(Date element){
		return DateUtils.formatDA(null, element);
	}
	
	@Override
    public String dicomStringToFormatString(String element) throws ParseException{
		return dateToFormatString(dicomStringToDate(element));
	}
	
	@Override
    public Date dicomStringToDate(String element) throws ParseException{
		return DateUtils.parseDA(null, element, false);		
	}
	
	@Override
    public Date formatStringToDate(String element) throws ParseException{
		return shortFormat.parse(element);
	}

	@Override
	public boolean verify(JComponent component) {
		final String someDate =((JTextField)component).getText();
		try{			
			// The DICOM conversion result is discarded; the call only checks that the parsed date
			// can be formatted.
			dateToDicomString(formatStringToDate(someDate));
			return true;
		}catch (ParseException e){
			// fall back to the compact yyyyMMdd form and reformat the field
			try{
				final Date d = quickFormat.parse(someDate);
				((JTextField)component).setText(dateToFormatString(d));
				return true;
			}catch (ParseException ex){
				// The text matched neither format, so focus stays in the field.
				return false;
			}
		}		
	}
	
}
