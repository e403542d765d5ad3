/*
 * Inserts a tag's integer string reformatted with the DecimalFormat pattern given at construction.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.dcm4che3.data.Attributes;

public class IntAttributesPattern extends AbstractTagAttributesPattern {

	/**
	 * One formatter per thread, because DecimalFormat instances are not safe for concurrent use.
	 */
	private final ThreadLocal<NumberFormat> numberFormat;

	public IntAttributesPattern(String baseName, int tag, final String format) {
		super(baseName, tag);
		this.numberFormat = new ThreadLocal<NumberFormat>() {
			@Override
			protected NumberFormat initialValue() {
				return new DecimalFormat(format);
			}
		};
	}

	@Override
	String getReplacementString(Attributes attrs, int frame) {
		String str = attrs.getString(tag);
		if (str == null)
			return null;
		// With format "0000", "7" becomes "0007"; text such as "12.5" or "abc" makes parseInt
		// throw, and the raw string is returned unchanged.
		try {
			str = numberFormat.get().format(Integer.parseInt(str));
		} catch (Exception e) {
			// keep the unformatted value
		}
		return str;
	}

}
