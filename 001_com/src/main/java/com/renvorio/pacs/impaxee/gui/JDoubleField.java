/*
 * Provides a right-aligned text field that holds a number as a Double, formatted by a
 * DecimalFormat with at most two fraction digits by default. The field listens to its own key
 * events and filters typed characters down to digits, one decimal separator, a leading minus when
 * signed, and two control characters. After each successful commitEdit it notifies registered
 * CommitEditListeners in the order they were added. Values can be set only through the Number
 * overload, because the Object overload always throws.
 */
package com.renvorio.pacs.impaxee.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

public class JDoubleField extends JFormattedTextField implements KeyListener {

	private final boolean isSigned;
	private final char decimalSeparator;
	private final Collection<CommitEditListener> listeners;

	public JDoubleField(Double value) {
		this(value, 0);
	}

	public JDoubleField(Double value, int columns) {
		this(value, true, columns);
	}

	public JDoubleField(Double value, boolean isSigned, int columns) {

		this(createDecimalFormat(), value, isSigned, columns);
	}

	public JDoubleField(final DecimalFormat format, final Double value, final boolean isSigned, final int columns) {
		super(format);
		// A Double argument resolves to the setValue(Number) overload, so this call does not reach
		// the throwing setValue(Object).
		setValue(value);
		setColumns(columns);
		setHorizontalAlignment(SwingConstants.TRAILING);

		addKeyListener(this);

		this.isSigned = isSigned;
		// The separator comes from the format's own symbols so key filtering matches what the
		// formatter parses.
		this.decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
		this.listeners = new ArrayList<>(1);
	}

	private static DecimalFormat createDecimalFormat() {
		final DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(2);

		return format;
	}

	public void addCommitEditListener(CommitEditListener listener) {

		this.listeners.add(listener);
	}

	@Override
	public Double getValue() {

		// Other Number types are widened to double; null or any non-number value yields null.
		Object value = super.getValue();
		if (value instanceof Double) {
			return (Double) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return null;
	}

	@Override
	public final void setValue(Object value) {

		throw new UnsupportedOperationException("Only double values are allowed.");
	}

	public final void setValue(Number value) {

		super.setValue(value);
	}

	@Override
	public void commitEdit() throws ParseException {

		// Listeners run only if the parent commit succeeds; a ParseException skips them and
		// propagates.
		super.commitEdit();

		for (CommitEditListener listener : this.listeners) {
			listener.notifyCommitEdit();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {

		final char keyChar = e.getKeyChar();
		// Checks run in order and the first match swallows the key: a disallowed char, a second
		// separator, any char at position 0 while a minus exists, a minus away from the start.
		if (!isAllowedChar(keyChar)) {
			e.consume();
		} else if (isDecimalSeparator(keyChar) && containsDecimalSeparator()) {
			e.consume();
		} else if (isCaretAtStart() && containsSign()) {
			e.consume();
		} else if (!isCaretAtStart() && isSign(keyChar)) {
			e.consume();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	private boolean isAllowedChar(char keyChar) {

		boolean allowed = Character.isDigit(keyChar);

		allowed |= keyChar == 8;
		allowed |= keyChar == 127;
		allowed |= this.isSigned && isSign(keyChar);
		allowed |= isDecimalSeparator(keyChar);

		return allowed;
	}

	private static boolean isSign(char keyChar) {

		return keyChar == '-';
	}

	private boolean isDecimalSeparator(char keyChar) {

		return keyChar == this.decimalSeparator;
	}

	private boolean isCaretAtStart() {

		return getCaretPosition() == 0;
	}

	private boolean containsDecimalSeparator() {

		return containsChar(this.decimalSeparator);
	}

	private boolean containsSign() {

		return containsChar('-');
	}

	private boolean containsChar(char c) {

		String text = getText();
		return text.indexOf(c) != -1;
	}

	public interface CommitEditListener {

		public void notifyCommitEdit();
	}
}
