package com.renvorio.pacs.listtext.lta.formatter;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * The base class for all formatters of this application.
 */
public abstract class AbstractFilterEntryCriterionFormatter extends JFormattedTextField.AbstractFormatter implements IStringToValueConverter<String> {

    /**
     * Null means no criterion check is applied, so any value that converts is accepted.
     */
    private final FilterEntryCriterion criterion;

    protected AbstractFilterEntryCriterionFormatter(FilterEntryCriterion criterion) {
        this.criterion = criterion;
    }

    @FunctionalInterface
    public static interface IFilterEntryCriterionFormatterConstructor {
        public AbstractFilterEntryCriterionFormatter createFormatter(FilterEntryCriterion criterion);
    }

    /**
     * Empty or null text maps to null, so a cleared field means "no value" rather than a parse
     * failure.
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        if (StringUtils.isEmpty(text)) {
            return null;
        }

        // The criterion's ParseException is not a RuntimeException, so it passes through the catch
        // below unchanged.
        try {
            Object value = stringToValueImpl(text);
            if (criterion == null || criterion.isValid(value)) {
                return value;
            } else {
                throw new ParseException("Invalid criterion value: " + value, 0);
            }
        } catch (RuntimeException e) {
            // Wraps conversion failures in ParseException so Swing treats them as invalid edits;
            // the original exception is kept as the cause.
            throw createParseException("Invalid text input: " + text, e);
        }
    }

    /**
     * Converts from <code>{@link String}</code> to the object representing a value of a <code>{@link FilterEntryCriterion}</code>.
     * @param text
     *            the text to be converted, not <code>null</code> or empty
     * @return the object representing the corresponding value for the <code>{@link FilterEntryCriterion}</code> of this {@link AbstractFilterEntryCriterionFormatter}
     * @throws RuntimeException
     *            whenever the text could not be converted to a corresponding value
     */
    protected abstract Object stringToValueImpl(String text);

    /**
     * Null maps to the empty string, the mirror of stringToValue mapping empty text to null.
     */
    @Override
    public String valueToString(Object value) throws ParseException {
        if (value == null) {
            return StringUtils.EMPTY;
        }

        try {
            return valueToStringImpl(value);
        } catch (RuntimeException e) {
            throw createParseException("Invalid input value: " + value, e);
        }
    }

    /**
     * ParseException has no cause constructor, so the cause is attached via initCause; the error
     * offset is always 0.
     */
    private ParseException createParseException(String msg, Throwable cause) {
        ParseException exception = new ParseException(msg, 0);
        exception.initCause(cause);
        return exception;
    }

    /**
     * Converts the value of a <code>{@link FilterEntryCriterion}</code> to its <code>{@link String}</code> representation.
     * @param value
     *            the value to be converted, never <code>null</code>
     * @return the <code>{@link String}</code> representation of the specified object for the <code>{@link FilterEntryCriterion}</code>
     * @throws RuntimeException
     *            whenever the specified object could not be converted to its <code>{@link String}</code> representation
     */
    protected abstract String valueToStringImpl(Object value);

    public abstract Object queryToValue(String[] queryString) throws ParseException;

    public abstract String[] valueToQuery(Object value) throws ParseException;
}
