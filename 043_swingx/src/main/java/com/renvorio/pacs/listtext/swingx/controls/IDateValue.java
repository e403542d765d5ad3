package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Date;

/**
 * A date search value that holds exactly one of three kinds, chosen by getType().
 */
public interface IDateValue extends IDateValueSettings {
	/**
	 * The possible types of the object.
	 */
	enum Types {
		/**
		 * Only exact dates are allowed. The value can be received with
		 * {@link IDateValue#getDate()}.
		 */
		DATE,
		/**
		 * Only dates offsets are allowed, meaning the date should be computed
		 * relative to the current date while the final input is done. For
		 * instance, a date with the offset -3 is the date three days before
		 * the day the user input was done.
		 * 
		 * If the interpretation should be done by the implementation is up to
		 * the implementation itself. For instance, it might decide that
		 * {@link IDateValue#getDate()} should return the date of 3 days ago,
		 * or do business day computations to exclude weekends and public
		 * holidays.
		 * 
		 * Anyway, only {@link IDateValue#getIntValue()} should be used for this
		 * kind.
		 */
		INTEGER,
		/**
		 * Only {@link MyDateRange}s are allowed. They can be received with
		 * {@link IDateValue#getRangeValue()}.
		 */
		RANGE
	};

	/**
	 * @return the absolute date as specified in the specification.
	 */
	Date getDate();

	/**
	 * @return the type of the search value. This method should not return null.
	 */
	Types getType();

	/**
	 * @return the relative date as specified in the specification. Might be
	 *         negative.
	 */
	int getIntValue();

	/**
	 * @return the range value.
	 */
	MyDateRange getRangeValue();
}
