package com.renvorio.pacs.listtext.lta.formatter;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;

import java.text.ParseException;

/**
 * <code>{@link AbstractLiteralFilterEntryCriterionFormatter}</code> is the base class for all formatters which are converting
 * literal values from <code>{@link String}</code> to the value of a <code>{@link FilterEntryCriterion}</code> and vice versa.
 */
abstract class AbstractLiteralFilterEntryCriterionFormatter extends AbstractFilterEntryCriterionFormatter {
    protected AbstractLiteralFilterEntryCriterionFormatter(FilterEntryCriterion criterion) {
        super(criterion);
    }

    /**
     * Only the first element is used; an empty array throws ArrayIndexOutOfBoundsException, which
     * is not wrapped here.
     */
    @Override
    public Object queryToValue(String[] queryString) throws ParseException {
        if (queryString == null) {
            return null;
        }
        return stringToValue(queryString[0]);
    }

    /**
     * Always returns a single-element array; a null value yields an array holding the empty
     * string.
     */
    @Override
    public String[] valueToQuery(Object value) throws ParseException {
        return new String[] { valueToString(value) };
    }
}
