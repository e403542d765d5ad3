/*
 * Converts criterion values between Float and text for the literal formatters, printing with
 * Float.toString and parsing with Float.valueOf.
 */
package com.renvorio.pacs.listtext.lta.formatter;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

/**
 * The <code>{@link AbstractLiteralFilterEntryCriterionFormatter}</code> for a <code>{@link Float}</code> value from/to a
 * <code>{@link String}</code>.
 */
public class FloatFilterEntryCriterionFormatter extends AbstractLiteralFilterEntryCriterionFormatter {

    public FloatFilterEntryCriterionFormatter(FilterEntryCriterion criterion) {
        super(criterion);
    }

    @Override
    protected String valueToStringImpl(Object f) {
        return f.toString();
    }

    @Override
    protected Float stringToValueImpl(String string) {
        // Input such as "1,5" throws NumberFormatException, which the inherited stringToValue
        // wraps into a ParseException.
        return Float.valueOf(string);
    }
}
