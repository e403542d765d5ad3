/*
 * Edits a single date-like value in a Swing formatted text field and reports every change as a
 * property change event. The value can be a date, an integer, a date range or an acronym string.
 * The internal formatter turns typed text into one of these, and the input listener watches the
 * field's "value" property and routes each kind to a matching update method. Each update method
 * stores the value in the shared DateValue and fires a type-specific event followed by the generic
 * VALUE_CHANGED event. Document edits separately fire INPUT_CHANGED with the raw text before
 * anything is committed.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DateFormattedField implements IDateEditor {
	private DateValue value;
	
	private JFormattedTextField textField;
	
	private DateFormat dateFormat;
	private DateFormat tooltipFormat;
	
	private PropertyChangeSupport pcSupport;
	
	public static final String 	DATE_VALUE_CHANGED_EVENT = "DATE_VALUE_CHANGED";
	public static final String  INT_VALUE_CHANGED_EVENT = "INT_VALUE_CHANGED";
	public static final String 	RANGE_VALUE_CHANGED_EVENT = "RANGE_VALUE_CHANGED";
	public static final String 	VALUE_CHANGED_EVENT = "VALUE_CHANGED";
	public static final String  INPUT_CHANGED_EVENT = "INPUT_CHANGED";
	
	/**
	 * The order matters: value must exist before the formatter, whose parser receives it. The
	 * initial setValue runs before the listeners are attached, so construction fires no events.
	 */
	public DateFormattedField(Date date, boolean formatDate, boolean formatTime, boolean allowEmptyInput, boolean allowIntInput, boolean allowRangeInput) {
		value = new DateValue(date, allowEmptyInput, allowIntInput, allowRangeInput);
		dateFormat = createFormat(formatDate, formatTime, true);
		tooltipFormat = createFormat(formatDate, formatTime, false);
		pcSupport = new PropertyChangeSupport(this);
		
		InputListener l = new InputListener();
	 
		textField = new JFormattedTextField(new InternalFormatter(dateFormat, value.isEmptyInputAllowed()));
		textField.addKeyListener(new myAction());
		textField.setValue(value.getDate());
		textField.setToolTipText(value.getDate() != null ? tooltipFormat.format(value.getDate()) : null);
		textField.addFocusListener(l);
		textField.addPropertyChangeListener(l);
		textField.getDocument().addDocumentListener(l);
	}
	
	public DateFormattedField(int value, boolean allowEmptyInput) {
		// The int is set through setIntValue after the text field has been built with a null
		// date, so the field shows the int and the change events fire.
		this(null, true, false, allowEmptyInput, true, false);
		setIntValue(value);
	}
	
	public DateFormattedField(Date date, boolean formatDate, boolean formatTime, boolean allowEmptyInput) {
		this(date, formatDate, formatTime, allowEmptyInput, false, false);
	}
	
	public DateFormattedField(Date date, boolean formatDate, boolean formatTime) {
		this(date, formatDate, formatTime, false);
	}
	
	public DateFormattedField(Date date) {
		this(date, true, false);
	}
	
	public DateFormattedField() {
		this(null);
	}
	
	@Override
	public Date getDate() {
		return value.getDate();
	}
	
	@Override
	public void setDate(Date date) throws IllegalArgumentException {
		// The field's "value" property change also reaches InputListener, which calls
		// updateDateValue. The explicit call below covers an unchanged field value; when the
		// values already match, it reports nothing new because PropertyChangeSupport drops equal
		// non-null pairs.
		if (!value.isEmptyInputAllowed() && date == null)
			throw new IllegalArgumentException("Setting the date attribute failed: Date is null!");
		
		textField.setValue(date);
		
		Object currentValue = textField.getValue();
		if (currentValue instanceof Date)
			textField.setToolTipText(tooltipFormat.format((Date)currentValue));
		else textField.setToolTipText(null);
		
		updateDateValue();
	}
	
	public void setIntValue(int value) throws UnsupportedOperationException{
		if (!this.value.isIntValueAllowed())
			throw new UnsupportedOperationException("Integer values not allowed! You have to explicitly enable this feature");
		// 0 and 1 are shown by their matching date acronym instead of the number
		if(value == 0 || value ==1)
			for(MyDate el : DateAcronyms.getAcronyms()){
				Integer intVal = el.getIntegerRepresentation();
				if(intVal != null && intVal == value){
					// Setting the String fires the listener. The listener detects the acronym's
					// integer and calls updateIntValue, and the explicit call below repeats it
					// with the same number.
					textField.setValue(el.name);
					textField.setToolTipText(null);
					// The acronym name is shown in the field, but the value stays the INTEGER
					// that was set.
					updateIntValue(value);
					return;
				}
			}
		else{
			textField.setValue(value);
			textField.setToolTipText(null);
			updateIntValue(value);
		}	
			
	}
	
	public void setRangeValue(MyDateRange range) throws UnsupportedOperationException {
		if (!value.isRangeValueAllowed())
			throw new UnsupportedOperationException("Date range values not allowed! You have to explicitly enable this feature");;
			
		textField.setValue(range);
		textField.setToolTipText(null);
		updateRangeValue(range);
	}
	
	public Object getValue() {
		return value.getValue();
	}
	
	public IDateValue.Types getType() {
		return value.getType();
	}
	
	@Override
	public JComponent getRootAWTComponent() {
		return textField;
	}

	public Color getBackground() {
		return textField.getBackground();
	}
	
	public void setBackground(Color c) {
		textField.setBackground(c);
	}

	/**
	 * Duplicates and null are ignored. PropertyChangeSupport would otherwise notify a listener
	 * once for each time it was added.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (l == null || isListener(l))
			return;
		pcSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (l == null || !isListener(l))
			return;
		pcSupport.removePropertyChangeListener(l);
	}
	
	private boolean isListener(PropertyChangeListener l) {
		return Arrays.asList(pcSupport.getPropertyChangeListeners()).contains(l);
	}
	
	/**
	 * The cast assumes the field holds a Date or null. A null reaches DateValue.setDate, which
	 * throws when empty input is not allowed.
	 */
	private void updateDateValue() {
		Object currentValue =  textField.getValue();
		Date oldDate = value.getDate();
		Object oldValue = getValue();
		
		value.setDate((Date)currentValue);
		
		fireDateChanged(oldDate, value.getDate());
		fireValueChanged(oldValue, getValue());
	}
	
	private void updateStringValue(){
		Object currentValue =  textField.getValue();
		Date oldDate = value.getDate();
		Object oldValue = getValue();
		
		// The acronym text is converted to a Date, so afterwards the type is DATE rather than a
		// string.
		value.setDate(currentValue != null ? DateAcronyms.detectDateToDate((String)currentValue) : null);
		
		fireDateChanged(oldDate, value.getDate());
		fireValueChanged(oldValue, getValue());
	}
	
	/**
	 * Passing null means the number is read from the field, and a null field value is stored as 0.
	 */
	private void updateIntValue(Integer currentValue) {
		if (currentValue == null)
			currentValue = (Integer)textField.getValue();
		
		int oldIntValue = value.getIntValue();
		Object oldValue = getValue();
		
		value.setIntValue((currentValue == null) ? 0 : currentValue.intValue());
		
		fireIntValueChanged(oldIntValue, value.getIntValue());
		fireValueChanged(oldValue, getValue());
	}
	
	/**
	 * A null argument means the range is read from the field, as in updateIntValue.
	 */
	private void updateRangeValue(MyDateRange currentRange) {
		if (currentRange == null)
			currentRange = (MyDateRange)textField.getValue();
		
		MyDateRange oldRangeValue = value.getRangeValue();
		Object oldValue = getValue();
		
		value.setRangeValue(currentRange);
		
		fireRangeValueChanged(oldRangeValue, value.getRangeValue());
		fireValueChanged(oldValue, getValue());
	}
	
	private void fireDateChanged(Date oldDate, Date newDate) {
		pcSupport.firePropertyChange(DATE_VALUE_CHANGED_EVENT, oldDate, newDate);
	}
	
	private void fireIntValueChanged(int oldValue, int newValue) {
		pcSupport.firePropertyChange(INT_VALUE_CHANGED_EVENT, oldValue, newValue);
	}
	
	private void fireRangeValueChanged(MyDateRange oldValue, MyDateRange newValue) {
		pcSupport.firePropertyChange(RANGE_VALUE_CHANGED_EVENT, oldValue, newValue);
	}
	
	private void fireValueChanged(Object oldValue, Object newValue) {
		pcSupport.firePropertyChange(VALUE_CHANGED_EVENT, oldValue, newValue);
	}
	
	/**
	 * For the field text (short requested), a date uses MEDIUM and a time uses SHORT. For
	 * tooltips, both use LONG. When neither date nor time is requested, a date-only format is
	 * used.
	 */
	private DateFormat createFormat(boolean formatDate, boolean formatTime, boolean isShortFormatRequested) {
		DateFormat format = null;
		int timeFormatID = DateFormat.SHORT;
		int dateFormatID = DateFormat.MEDIUM;
		
		if (!isShortFormatRequested) {
			dateFormatID = DateFormat.LONG;
			timeFormatID = DateFormat.LONG;
		}
			
		if (formatDate && formatTime)
			format = DateFormat.getDateTimeInstance(dateFormatID, timeFormatID);
		else if (!formatDate && formatTime)
			format = DateFormat.getTimeInstance(timeFormatID);
		else
			format = DateFormat.getDateInstance(dateFormatID);
		
		// Strict parsing rejects out-of-range fields, such as a month of 13, instead of rolling
		// them over.
		format.setLenient(false);
		
		return format;
	}
	/**
	 * Parsing goes to DateBoxDateParser, which shares this editor's DateValue. Formatting chooses
	 * the text by the runtime type of the value.
	 */
	private class InternalFormatter extends JFormattedTextField.AbstractFormatter {
		private final DateBoxDateParser parser;
		private DateFormat dateFormatToUse;
		private boolean allowEmptyInput;
		
		public InternalFormatter(DateFormat dateFormat, boolean allowEmptyInput) {
			parser = new DateBoxDateParser(value, dateFormat);
			dateFormatToUse = dateFormat;
			this.allowEmptyInput = allowEmptyInput;
		}
		
		@Override
		public Object stringToValue(String text) throws ParseException {
			return parser.stringToValue(text);
		}

		@Override
		public String valueToString(Object valueToBeFormatted) throws ParseException {
			String s;
			if (valueToBeFormatted == null) {
				// When empty input is not allowed, null is returned instead of empty text.
				if (allowEmptyInput)
					s = "";
				else s = null;
			} else if (valueToBeFormatted instanceof Integer)
				s = ((Integer)valueToBeFormatted).toString();
			else if (valueToBeFormatted instanceof String)
				s = (String)valueToBeFormatted;
			else if(valueToBeFormatted instanceof MyDateRange)
				s = (((MyDateRange)valueToBeFormatted).toString(dateFormatToUse)); 
			else s = dateFormatToUse.format(valueToBeFormatted);
			
			return s;
		}
	}
	/**
	 * Enter commits the typed text at once rather than waiting for focus loss. Text that does not
	 * parse is left in the field uncommitted, with no error shown.
	 */
	private class myAction extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
				try {
					textField.commitEdit();
				} catch (ParseException e1) {	
				}
		}
		
	}
	private class InputListener implements PropertyChangeListener, FocusListener, DocumentListener {
		@Override
		public void propertyChange(PropertyChangeEvent pcE) {
			// Only commits of the field's value are handled here. Raw typing is reported by the
			// document methods below.
			if ("value".equals(pcE.getPropertyName())) {
				Object currentValue = textField.getValue();
				if (currentValue != null && !(currentValue instanceof Date)) {
					if (currentValue instanceof Integer) {
						updateIntValue(null);
					} else if(currentValue instanceof MyDateRange) {
						updateRangeValue(null);
					} else if (currentValue instanceof String){
						// Acronyms with an integer representation are stored as integers. All
						// other acronyms are resolved to a date.
						MyDate myDate = DateAcronyms.detect((String)currentValue);
						if(myDate.getIntegerRepresentation() != null)
							updateIntValue(myDate.getIntegerRepresentation());
						else
							updateStringValue();
					}
				} else
					updateDateValue();
			}
		}

		@Override
		public void focusGained(FocusEvent focE) {
			// The selection is deferred to a later event, so it runs after the field's own focus
			// handling instead of being undone by it.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					textField.selectAll();
				}
			});
		}

		@Override
		public void focusLost(FocusEvent focE) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			inputChanged(textField.getText());
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			inputChanged(textField.getText());
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			inputChanged(textField.getText());
		}
		
		private void inputChanged(String text) {
			// The old value is a Boolean and the new value is a String, so they never compare
			// equal and the event fires on every edit.
			pcSupport.firePropertyChange(INPUT_CHANGED_EVENT, false, text);
		}
	}
}
