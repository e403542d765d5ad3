package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.listtext.swingx.controls.plaf.DateBoxUI;

import java.awt.Component;
import java.util.Date;
import java.util.Map;

/**
 * Input box for a date (or, if allowed, a day offset or a date range): a text field with a button
 * opening a calendar. Changes fire "DATE_VALUE_CHANGED", "INT_VALUE_CHANGED" or
 * "RANGE_VALUE_CHANGED" and then "VALUE_CHANGED", each with old and new value; typing fires
 * "INPUT_CHANGED" with the text.
 */
@SuppressWarnings("serial")
public class DateBox extends AbstractComponent {

	public static final String DATE_VALUE_CHANGED_EVENT = DateFormattedField.DATE_VALUE_CHANGED_EVENT;
	public static final String INT_VALUE_CHANGED_EVENT = DateFormattedField.INT_VALUE_CHANGED_EVENT;
	public static final String RANGE_VALUE_CHANGED_EVENT = DateFormattedField.RANGE_VALUE_CHANGED_EVENT;
	public static final String VALUE_CHANGED_EVENT = DateFormattedField.VALUE_CHANGED_EVENT;
	public static final String INPUT_CHANGED_EVENT = DateFormattedField.INPUT_CHANGED_EVENT;

	private final DateValue value;

	private final boolean dateFormatEnabled;

	private final boolean timeFormatEnabled;

	/**
	 * A box for a date (no time) holding today.
	 */
	public DateBox() {
		// Holds the current time of day too; only the date is shown.
		this(new Date(), true, false);
	}

	public DateBox(Date date, boolean formatDate, boolean formatTime) {
		this(date, formatDate, formatTime, false);
	}

	public DateBox(Date date, boolean formatDate, boolean formatTime, boolean allowEmptyInput) {
		this(date, formatDate, formatTime, allowEmptyInput, false, false);
	}

	/**
	 * @param formatDate
	 *            whether the date is shown and typed
	 * @param formatTime
	 *            whether the time is shown and typed
	 * @param allowEmptyInput
	 *            whether the box may be empty (else an empty date becomes now)
	 * @param allowIntInput
	 *            whether day offsets such as "-7" are taken
	 * @param allowRangeInput
	 *            whether date ranges are taken
	 */
	public DateBox(Date date, boolean formatDate, boolean formatTime, boolean allowEmptyInput, boolean allowIntInput,
			boolean allowRangeInput) {
		this.value = new DateValue(date, allowEmptyInput, allowIntInput, allowRangeInput);
		this.dateFormatEnabled = formatDate;
		this.timeFormatEnabled = formatTime;
		// Fields are set first so the UI created here can already read them.
		initUI();
	}

	@Override
	public Class<?> getComponentUIClass() {
		return DateBoxUI.class;
	}

	@Override
	public String getUIClassID() {
		return "DateBoxUI"; //$NON-NLS-1$
	}

	@Override
	public void registerUIClassPaths(Map<String, String> uiClassPaths) {
		uiClassPaths.put(BASIC_UI, "com.renvorio.pacs.listtext.swingx.controls.plaf.basic.BasicDateBoxUI"); //$NON-NLS-1$
	}

	/**
	 * @return the value with the kinds of input the box takes
	 */
	public IDateValue getValue() {
		return value;
	}

	public boolean isDateFormatEnabled() {
		return dateFormatEnabled;
	}

	public boolean isTimeFormatEnabled() {
		return timeFormatEnabled;
	}

	public Date getDate() {
		return value.getDate();
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the date is null and the box must not be empty
	 */
	public void setDate(Date date) {
		// Old values are read before the change so both events carry old and new. The specific
		// event fires before VALUE_CHANGED. An event is skipped when its old and new values are
		// equal and not null.
		Date oldDate = value.getDate();
		Object oldValue = value.getValue();
		// If this throws, no event is fired.
		value.setDate(date);
		firePropertyChange(DATE_VALUE_CHANGED_EVENT, oldDate, date);
		firePropertyChange(VALUE_CHANGED_EVENT, oldValue, value.getValue());
	}

	/**
	 * @throws UnsupportedOperationException
	 *             if the box takes no day offsets
	 */
	public void setIntValue(int intValue) {
		int oldIntValue = value.getIntValue();
		Object oldValue = value.getValue();
		value.setIntValue(intValue);
		// The int overload fires only when the numbers differ.
		firePropertyChange(INT_VALUE_CHANGED_EVENT, oldIntValue, intValue);
		firePropertyChange(VALUE_CHANGED_EVENT, oldValue, value.getValue());
	}

	/**
	 * @throws UnsupportedOperationException
	 *             if the box takes no ranges
	 */
	public void setRangeValue(MyDateRange range) {
		MyDateRange oldRange = value.getRangeValue();
		Object oldValue = value.getValue();
		value.setRangeValue(range);
		firePropertyChange(RANGE_VALUE_CHANGED_EVENT, oldRange, range);
		firePropertyChange(VALUE_CHANGED_EVENT, oldValue, value.getValue());
	}

	/**
	 * Tells the listeners the text being typed (not yet a value).
	 */
	public void inputChanged(String text) {
		// The old value is null, so every text is fired, even the same text twice.
		firePropertyChange(INPUT_CHANGED_EVENT, null, text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Children do not follow the box's enabled state on their own, so the parts the UI added
		// are switched here too.
		for (Component child : getComponents()) {
			child.setEnabled(enabled);
		}
	}
}
