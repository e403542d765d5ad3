/*
 * Passes String criterion values through unchanged in both directions, so only the criterion check
 * in the base class can reject input.
 */
package com.renvorio.pacs.listtext.lta.formatter;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

/**
 * The <code>{@link AbstractLiteralFilterEntryCriterionFormatter}</code> for a <code>{@link String}</code> value (noop).
 */
public class StringFilterEntryCriterionFormatter extends AbstractLiteralFilterEntryCriterionFormatter {

    public StringFilterEntryCriterionFormatter(FilterEntryCriterion criterion) {
        super(criterion);
    }

    @Override
    protected String stringToValueImpl(String text) {
        // Only non-empty text reaches here, because the inherited stringToValue returns null for
        // empty text first.
        return text;
    }

    @Override
    protected String valueToStringImpl(Object value) {
        return value.toString();
    }
}
