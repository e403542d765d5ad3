package com.renvorio.pacs.listtext.lta.formatter;

import java.text.ParseException;

/**
 * An interface that enables converter objects to convert strings to values of filter criteria.
 *
 * @param <T>
 *            the concrete type of the string-representation of values
 */
@FunctionalInterface
public interface IStringToValueConverter<T> {
    /**
     * Takes a string-representation of a criterion's value and converts it to the appropriate value-representation of that criterion.
     *
     * @param inputValue
     *            the string-representation of the value of the criterion this converter is responsible for
     * @return the value-representation of the criterion this converter is responsible for
     * @throws ParseException
     *             if the string representation could not be converted to the value
     */
    Object stringToValue(T inputValue) throws ParseException;
}
