package com.renvorio.pacs.impaxee.hanging.attributes;

/**
 * This class contains the series-level-attributes.
 * @see AbstractAttributeFilterSubset
 */
public class Series extends AbstractAttributeFilterSubset {

}
