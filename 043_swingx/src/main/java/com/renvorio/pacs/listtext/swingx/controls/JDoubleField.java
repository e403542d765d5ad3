package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFormattedTextField;

/**
 * Formatted text field restricted to numbers, with keystroke filtering for digits, one decimal
 * separator and a leading minus sign.
 */
public class JDoubleField extends JFormattedTextField implements KeyListener {

    public interface CommitEditListener {
        void notifyCommitEdit();
    }

    private final boolean isSigned;
    private final char decimalSeparator;
    private final Collection<CommitEditListener> listeners;

    public JDoubleField(Double initialValue) {
        this(initialValue, 0);
    }

    public JDoubleField(Double initialValue, int columns) {
        this(initialValue, true/* =isSigned */, columns);
    }

    /**
     * Constructor which creates a good field for double values.
     * 
     * @param initialValue
     *            the initial value of this field
     * @param isSigned
     *            whether the user should be allowed to enter a minus sign or not
     */
    public JDoubleField(Double initialValue, boolean isSigned, int columns) {
        // Default format keeps at most two fraction digits, so 1.236 displays as 1.24.
        this(createDecimalFormat(), initialValue, isSigned, columns);
    }

    /**
     * Constructor which creates a good field for double values using a given
     * format.
     * 
     * @param format
     *            the decimal format to use
     * @param initialValue
     *            the initial value of this field
     * @param isSigned
     *            whether the user should be allowed to enter a minus sign or not
     * @param columns
     *            forwarded to {@link #setColumns(int)}
     */
    public JDoubleField(DecimalFormat format, Double initialValue, boolean isSigned, int columns) {
        // The format must be passed to super first; setValue and the separator lookup below depend
        // on it.
        super(format);
        // Binds to setValue(Number), because a Double argument selects that overload;
        // setValue(Object) would throw.
        setValue(initialValue);
        setColumns(columns);
        setHorizontalAlignment(TRAILING);
        addKeyListener(this);
        this.isSigned = isSigned;
        // Uses the format's locale separator, so a comma-separator format rejects a typed '.'.
        this.decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
        this.listeners = new ArrayList<CommitEditListener>(1);
    }

    private static DecimalFormat createDecimalFormat() {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        return format;
    }

    public void addCommitEditListener(CommitEditListener listener) {
        listeners.add(listener);
    }

    @Override
    public Double getValue() {
        // Any Number the formatter produced is widened to Double; a null or non-numeric value
        // gives null.
        Object value = super.getValue();
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return null;
    }

    @Override
    public final void setValue(Object value) {
        // Blocks values that are not Numbers; callers must use setValue(Number).
        throw new UnsupportedOperationException("Only double values are allowed.");
    }

    public final void setValue(Number value) {
        super.setValue(value);
    }

    @Override
    public void commitEdit() throws ParseException {
        // Listeners are notified only after a successful commit; a ParseException skips them.
        super.commitEdit();
        for (CommitEditListener listener : listeners) {
            listener.notifyCommitEdit();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Drops the keystroke if the character is not allowed, if it would be a second separator,
        // if it is typed in front of an existing sign, or if it is a minus sign away from the
        // start.
        if (!isAllowedChar(c) ||
                (isDecimalSeparator(c) && containsDecimalSeparator()) ||
                (isCaretAtStart() && containsSign()) ||
                (!isCaretAtStart() && isSign(c))) {
            e.consume();
        }
    }

    private boolean isAllowedChar(char c) {
        // Backspace and delete pass through so editing keys are not swallowed; a minus sign is
        // allowed only when the field is signed.
        return Character.isDigit(c) || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE || (isSigned && isSign(c)) ||
                isDecimalSeparator(c);
    }

    private static boolean isSign(char c) {
        return c == '-';
    }

    private boolean isDecimalSeparator(char c) {
        return c == decimalSeparator;
    }

    private boolean isCaretAtStart() {
        return getCaretPosition() == 0;
    }

    private boolean containsDecimalSeparator() {
        return containsChar(decimalSeparator);
    }

    private boolean containsSign() {
        return containsChar('-');
    }

    private boolean containsChar(char c) {
        // Checks the whole text, so a selected separator that is about to be replaced still
        // counts.
        return getText().indexOf(c) != -1;
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

}
