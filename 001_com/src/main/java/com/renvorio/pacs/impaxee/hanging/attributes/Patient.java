package com.renvorio.pacs.impaxee.hanging.attributes;

/**
 * This class contains the patient-level-attributes.
 * @see AbstractAttributeFilterSubset
 */
public class Patient extends AbstractAttributeFilterSubset {

}
