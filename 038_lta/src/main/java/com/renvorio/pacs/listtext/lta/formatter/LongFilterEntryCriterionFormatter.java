/*
 * Converts criterion values between Long and text for the literal formatters, printing with
 * Long.toString and parsing with Long.valueOf.
 */
package com.renvorio.pacs.listtext.lta.formatter;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

/**
 * The <code>{@link AbstractLiteralFilterEntryCriterionFormatter}</code> for a <code>{@link Long}</code> value from/to a
 * <code>{@link String}</code>.
 */
public class LongFilterEntryCriterionFormatter extends AbstractLiteralFilterEntryCriterionFormatter {

    public LongFilterEntryCriterionFormatter(FilterEntryCriterion criterion) {
        super(criterion);
    }

    @Override
    protected String valueToStringImpl(Object l) {
        return l.toString();
    }

    @Override
    protected Long stringToValueImpl(String string) {
        // Decimal text such as "3.0" throws NumberFormatException, which the inherited
        // stringToValue wraps into a ParseException.
        return Long.valueOf(string);
    }
}
