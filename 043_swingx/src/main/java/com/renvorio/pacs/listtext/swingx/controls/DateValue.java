/*
 * Holds one editor value in a date, an integer or a range slot, with a type tag naming which slot
 * is current. The setters check the matching allow flag before storing anything and then switch
 * the tag. getValue returns only the tagged slot, while older slots keep their last contents.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Date;

public class DateValue implements IDateValue {
	private Date dateValue;
	private int intValue;
	private MyDateRange rangeValue;
	
	private boolean allowEmptyInput;
	private boolean allowIntInput;
	private boolean allowRangeInput;

	private Types valueType;
	
	public DateValue(Date date, boolean allowEmptyInput, boolean allowIntInput, boolean allowRangeInput) {
		// Without empty input, a null date is replaced by the current time. For example,
		// DateValue(null, false, ...) starts at now.
		dateValue = (allowEmptyInput || date != null) ? date : new Date();
		this.allowEmptyInput = allowEmptyInput;
		this.allowIntInput = allowIntInput;
		this.allowRangeInput = allowRangeInput;
		valueType = Types.DATE;
	}
	
	/**
	 * Integer input is enabled and range input is disabled. The date slot stays null only when
	 * empty input is allowed.
	 */
	public DateValue(int intValue, boolean allowEmptyInput) {
		this(null, allowEmptyInput, true, false);
		this.intValue = intValue;
		valueType = Types.INTEGER;
	}
	
	public DateValue(Date date, boolean allowEmptyInput) {
		this(date, allowEmptyInput, false, false);
	}
	
	void setDate(Date date) throws IllegalArgumentException{
		if (!allowEmptyInput && date == null)
			throw new IllegalArgumentException("Setting the current date failed: Date is null!");
		dateValue = date;
		valueType = Types.DATE;
	}
	
	void setIntValue(int value) throws UnsupportedOperationException{
		if (!allowIntInput)
			throw new UnsupportedOperationException("Integer input is not allowed! You have to explicitly enable this feature!");
		intValue = value;
		valueType = Types.INTEGER;
	}
	
	void setRangeValue(MyDateRange value) throws UnsupportedOperationException {
		if (!allowRangeInput)
			throw new UnsupportedOperationException("Range input is not allowed! You have to explicitly enable this feature!");
		rangeValue = value;
		valueType = Types.RANGE;
	}

	@Override
	public Date getDate() {
		return dateValue;
	}

	@Override
	public int getIntValue() {
		return intValue;
	}

	@Override
	public MyDateRange getRangeValue() {
		return rangeValue;
	}
	
	public Object getValue() {
		Object retObj = null;
		switch (valueType){
		// The int is boxed, so callers receive an Integer.
		case INTEGER: retObj = intValue; break;
		case RANGE: retObj = rangeValue; break;
		default: retObj = dateValue; break;
		}
		return retObj;
	}

	@Override
	public Types getType() {
		return valueType;
	}

	@Override
	public boolean isIntValueAllowed() {
		return allowIntInput;
	}

	@Override
	public boolean isRangeValueAllowed() {
		return allowRangeInput;
	}

	@Override
	public boolean isEmptyInputAllowed() {
		return allowEmptyInput;
	}
	
	/**
	 * The field's formatter copies this flag when it is built, so changing it later affects only
	 * the setDate checks.
	 */
	public void setEmptyInputAllowed(boolean allowed) {
		allowEmptyInput = allowed;
	}
}
