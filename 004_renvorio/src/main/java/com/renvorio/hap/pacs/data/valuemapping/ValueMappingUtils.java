package com.renvorio.hap.pacs.data.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public class ValueMappingUtils {

	private static final double DEFAULT_DELTA = 1e-6;

	private ValueMappingUtils() {
		// no instances
	}

	/**
	 * Absolute tolerance of 1e-6, regardless of the size of the values compared.
	 */
	static boolean isEqual(double d1, double d2) {
		return Math.abs(d1 - d2) <= DEFAULT_DELTA;
	}

	// The upper 32 bits hold the date tag, the lower 32 bits the time tag.
    public static boolean containsDateAndTime(long tags, Attributes dataset) {
		int dateTag = (int)(tags >>> 32);
		int timeTag = (int)(tags);
		return dataset.containsValue(dateTag) && dataset.containsValue(timeTag);
	}

	/**
	 * Returns null unless both the date and the time value are present.
	 */
	public static Date getDateAndTime(long tags, Attributes dataset) {
		if (containsDateAndTime(tags, dataset)) {
			return dataset.getDate(tags);
		}
		return null;
	}

}
