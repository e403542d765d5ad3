package com.renvorio.pacs.listtext.lta.filter.advanced;

/**
 * 
 * @category API
 *
 * A class implementing this interface is marked as not performing logical operations
 * on the search values of a filter. (i.e. boolean operators, like AND, OR, NOT, ...)
 */
public interface INonBooleanFilterEntryType {

}
