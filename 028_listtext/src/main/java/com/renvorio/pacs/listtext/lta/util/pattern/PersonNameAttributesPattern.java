/*
 * Parses the tag's string as a DICOM person name and inserts the form
 * PersonNameUtilities.personNameToHRReverseShort yields, still subject to the parent's character
 * replacement.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.base.util.PersonNameUtilities;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;

public class PersonNameAttributesPattern extends StringAttributesPattern {

	public PersonNameAttributesPattern(String baseName, int tag) {
		super(baseName, tag);
	}

	/**
	 * The parent calls this only after containsValue succeeded, so a string is present here.
	 */
	@Override
	String getValue(Attributes attrs) {
		String personNameS = super.getValue(attrs);
		PersonName pn = new PersonName(personNameS);
		return PersonNameUtilities.personNameToHRReverseShort(pn);
	}

}
