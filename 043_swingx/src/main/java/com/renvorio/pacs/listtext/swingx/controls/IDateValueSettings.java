package com.renvorio.pacs.listtext.swingx.controls;

/**
 * Flags that decide which kinds of date input an editor accepts.
 */
public interface IDateValueSettings {
	/**
	 * @return whether relative dates are allowed, for instance "-7" to
	 *         specify "same date one week ago".
	 */
	boolean isIntValueAllowed();

	/**
	 * @return whether date ranges are allowed.
	 */
	boolean isRangeValueAllowed();

	/**
	 * @return whether empty input is allowed. If no, an user input has to be done
	 *         to perform a query on the current parameters.
	 */
	boolean isEmptyInputAllowed();
}
