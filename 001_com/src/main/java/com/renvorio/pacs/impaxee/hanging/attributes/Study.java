package com.renvorio.pacs.impaxee.hanging.attributes;

/**
 * This class contains the study-level-attributes.
 * @see AbstractAttributeFilterSubset
 */
public class Study extends AbstractAttributeFilterSubset {

}
