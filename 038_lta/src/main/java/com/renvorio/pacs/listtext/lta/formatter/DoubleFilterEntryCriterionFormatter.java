/*
 * Converts criterion values between Double and text for the literal formatters, printing with
 * Double.toString and parsing with Double.valueOf.
 */
package com.renvorio.pacs.listtext.lta.formatter;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

/**
 * The <code>{@link AbstractLiteralFilterEntryCriterionFormatter}</code> for a <code>{@link Double}</code> value from/to a
 * <code>{@link String}</code>.
 */
public class DoubleFilterEntryCriterionFormatter extends AbstractLiteralFilterEntryCriterionFormatter {

    public DoubleFilterEntryCriterionFormatter(FilterEntryCriterion criterion) {
        super(criterion);
    }

    @Override
    protected String valueToStringImpl(Object d) {
        return d.toString();
    }

    @Override
    protected Double stringToValueImpl(String string) {
        // Input such as "1,5" throws NumberFormatException, which the inherited stringToValue
        // wraps into a ParseException.
        return Double.valueOf(string);
    }
}
