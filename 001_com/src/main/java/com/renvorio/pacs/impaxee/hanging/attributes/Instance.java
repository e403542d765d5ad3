package com.renvorio.pacs.impaxee.hanging.attributes;

/**
 * This class contains the instance-level-attributes.
 * @see AbstractAttributeFilterSubset
 */
public class Instance extends AbstractAttributeFilterSubset {

}
