/*
 * Fills a placeholder with a date read from the attributes under a long key, formatted as
 * day.month.year hour.minute.second.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dcm4che3.data.Attributes;

public class DateAttributesPattern extends AbstractAttributesPattern {

	private static final String DATE_PATTERN = "dd.MM.yyyy HH.mm.ss"; //$NON-NLS-1$

	/**
	 * For the display name only the upper 32 bits are used as the tag, e.g. 0x1234567800000001L
	 * names tag 0x12345678.
	 */
	private final long tag;

	public DateAttributesPattern(String baseName, long tag) {
		super(baseName);
		this.tag = tag;
	}

	@Override
	public String getName() {
		return DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag((int) (tag >>> 32));
	}

	@Override
	String getReplacementString(Attributes attrs, int frame) {
		Date date = attrs.getDate(tag);
		if (date == null)
			return null;
		// A fresh formatter on each call means no formatter state is shared between threads.
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}
}
